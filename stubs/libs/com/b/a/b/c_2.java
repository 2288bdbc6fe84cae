// Stand-in, in this project's stubs/, for Universal Image Loader's display options as the app
// calls them under the name com.b.a.b.c_2, with the builder a_2.
package com.b.a.b;

import android.graphics.Bitmap;

/** Immutable display options for the loader {@link d_2}; build with {@link a_2}. */
public class c_2 {
    final int loadingRes;
    final int emptyRes;
    final int failRes;
    final boolean resetBeforeLoading;
    final boolean cacheInMemory;
    final boolean considerExif;
    final boolean fullSize;
    final Bitmap.Config config;

    protected c_2(a_2 builder) {
        loadingRes = builder.loadingRes;
        emptyRes = builder.emptyRes;
        failRes = builder.failRes;
        resetBeforeLoading = builder.resetBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        considerExif = builder.considerExif;
        fullSize = builder.fullSize;
        config = builder.config;
    }

    /** Builder; resource ids of 0 mean "no image". */
    public static class a_2 {
        private int loadingRes;
        private int emptyRes;
        private int failRes;
        private boolean resetBeforeLoading;
        private boolean cacheInMemory;
        private boolean considerExif;
        private boolean fullSize;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        /** Placeholder shown while loading. */
        public a_2 a(int resId) {
            loadingRes = resId;
            return this;
        }

        /** Image shown for an empty or null uri. */
        public a_2 b(int resId) {
            emptyRes = resId;
            return this;
        }

        /** Image shown when loading fails. */
        public a_2 c(int resId) {
            failRes = resId;
            return this;
        }

        /** Reset the view (to the loading placeholder, or to nothing) before loading. */
        public a_2 a(boolean reset) {
            resetBeforeLoading = reset;
            return this;
        }

        /** Keep the decoded bitmap in the memory cache. */
        public a_2 b(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        /** Rotate JPEGs as their EXIF orientation says. */
        public a_2 c(boolean exif) {
            considerExif = exif;
            return this;
        }

        /** Decode at full size, ignoring the target size. */
        public a_2 d(boolean full) {
            fullSize = full;
            return this;
        }

        /** Bitmap config to decode to. */
        public a_2 a(Bitmap.Config bitmapConfig) {
            config = bitmapConfig;
            return this;
        }

        /** Builds the options. */
        public c_2 a() {
            return new c_2(this);
        }
    }
}
