// Stand-in, in this project's stubs/, for Universal Image Loader's DisplayImageOptions as the app
// calls it under its published name; the same options as the obfuscated com.b.a.b.c_2.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.b.a.b.c_2;

/** Display options for {@link ImageLoader}; build with {@link Builder}. */
public class DisplayImageOptions extends c_2 {

    private DisplayImageOptions(c_2.a_2 builder) {
        super(builder);
    }

    /** Builder, handing each setting to a {@link c_2.a_2}. */
    public static class Builder {
        private final c_2.a_2 inner = new c_2.a_2();

        /** Bitmap config to decode to. */
        public Builder bitmapConfig(Bitmap.Config config) {
            inner.a(config);
            return this;
        }

        /** Reset the view before loading. */
        public Builder a(boolean reset) {
            inner.a(reset);
            return this;
        }

        /** Keep the decoded bitmap in the memory cache. */
        public Builder b(boolean cache) {
            inner.b(cache);
            return this;
        }

        /** Rotate JPEGs as their EXIF orientation says. */
        public Builder c(boolean exif) {
            inner.c(exif);
            return this;
        }

        /** Decode at full size, ignoring the target size. */
        public Builder d(boolean full) {
            inner.d(full);
            return this;
        }

        /** Image shown for an empty or null uri. */
        public Builder b(int resId) {
            inner.b(resId);
            return this;
        }

        /** Image shown when loading fails. */
        public Builder c(int resId) {
            inner.c(resId);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(inner);
        }
    }
}
