package com.leaf.fasttransfer.image;

import android.graphics.Bitmap;

/**
 * Told on the main thread how an ImageLoader.display call ended.
 */
public interface ImageLoadCallback {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(String path);
}
