package com.leaf.fasttransfer.image;

import android.text.TextUtils;

/**
 * One image from MediaStore. Two items are equal when they name the same path.
 */
public class ImageItem {
    public String title;
    public String displayName;
    public String path;
    public long size;
    public int mediaType;
    public String bucketName;
    public int bucketId;
    public String name;
    public int id;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
