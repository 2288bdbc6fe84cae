package com.leaf.fasttransfer.file;

import android.text.TextUtils;

/**
 * One document row of DocumentFragment. Two items are equal when they name the same path.
 */
public class FileItem {
    public String title;
    public String path;
    public long size;
    public long modifiedTime;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && TextUtils.equals(path, ((FileItem) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
