package com.leaf.fasttransfer.service;

import android.text.TextUtils;

/**
 * One transfer record, or one file picked for sending.
 * <p>
 * type: 0 image, 1 video, 2 music, 3 document, 4 pdf, 11 zip. status: 0 shared by the phone,
 * 1 received from the computer. Two items are equal when they name the same path.
 */
public class FileItem {
    public String name;
    public String path;
    public int type;
    public int status;
    public String thumbnail;
    public int id;
    public long recordId;
    public String extraPath;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && TextUtils.equals(path, ((FileItem) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FileItem{name=" + name + ", path=" + path + ", type=" + type + ", status=" + status
                + ", thumbnail=" + thumbnail + ", recordId=" + recordId + "}";
    }
}
