package com.leaf.fasttransfer.service;

import com.leaf.fasttransfer.db.FileDao;

import java.io.File;
import java.util.List;

/**
 * Reads the transfer records. Status 0: files the phone shared; status 1: files received from the
 * computer.
 */
public class FileListLoader {

    /**
     * The records of one status, newest first; limit -1 gives all of them.
     */
    public static List<FileItem> loadFiles(int status, int limit) {
        return FileDao.query(status, limit);
    }

    /** Files the phone shared, for the page's left column. */
    public static List<FileItem> getFiles() {
        return loadFiles(0, -1);
    }

    /** Files received from the computer, for the page's right column. */
    public static List<FileItem> getOtherFiles() {
        return loadFiles(1, -1);
    }

    /**
     * Forgets the records whose file is gone, so a fresh load or scan starts from the files that
     * exist.
     */
    public static void reset() {
        for (int status = 0; status <= 1; status++) {
            for (FileItem item : loadFiles(status, -1)) {
                if (item.path == null || !new File(item.path).exists()) {
                    FileDao.deleteRecord(item.path, String.valueOf(item.recordId));
                }
            }
        }
    }
}
