/*
 * A single shared instance wraps the Universal Image Loader that LeafApplication initializes.
 * display builds the options for one call, turns the path into a file Uri and forwards the
 * library's finish events to the optional ImageLoadCallback.
 */
package com.leaf.fasttransfer.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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
        // One placeholder covers loading, an empty Uri and failure; resetViewBeforeLoading clears
        // a reused view's old image first, and the memory cache lets the same path show again
        // without a new decode.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).resetViewBeforeLoading(true)
                .cacheInMemory(true).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage("file://" + path, view, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // callback may be null, in which case only the view is updated.
                if (callback != null) {
                    callback.onLoadFailed(path);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }
        });
    }
}
