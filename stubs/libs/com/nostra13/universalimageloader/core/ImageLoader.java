// Stand-in, in this project's stubs/, for Universal Image Loader's ImageLoader as the app calls it
// under its published name; it hands on to the same loader, the obfuscated com.b.a.b.d_2.
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.b.a.b.d_2;

/** Published-name front for the single loader {@link d_2}. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Shows {@code uri} (a {@code file://} uri) in {@code view}. */
    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        d_2.a().a(uri, view, options);
    }
}
