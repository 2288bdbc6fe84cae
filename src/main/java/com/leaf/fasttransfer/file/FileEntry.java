package com.leaf.fasttransfer.file;

import com.leaf.fasttransfer.service.FileItem;

/**
 * A file that FileScanner.scan found on disk, shown like a transfer record.
 */
public class FileEntry extends FileItem {
}
