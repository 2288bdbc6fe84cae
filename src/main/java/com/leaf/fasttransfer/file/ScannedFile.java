package com.leaf.fasttransfer.file;

import android.text.TextUtils;

/**
 * One music or video row found by FileScanner. Two files are equal when they name the same path.
 */
public class ScannedFile {
    public String name;
    public String path;
    public String artist;
    /** Album art of a music file, as a content Uri string. */
    public String thumbUri;
    public long size;
    /** Milliseconds. */
    public long duration;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        return o instanceof ScannedFile && TextUtils.equals(path, ((ScannedFile) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
