package com.leaf.fasttransfer.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.f.c;

/**
 * Shows an image file, or a frame of a video file, in an ImageView through the app's image
 * loader, with a placeholder while it loads or when it fails.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(ImageView view, final String path, int placeholder, final ImageLoadCallback callback) {
        c_2 options = new c_2.a_2().a(placeholder).b(placeholder).c(placeholder).a(true).b(true).a();
        d_2.a().a("file://" + path, view, options, new c() {
            @Override
            public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
                if (callback != null) {
                    callback.onLoadFailed(path);
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }
        }, null, null);
    }
}
