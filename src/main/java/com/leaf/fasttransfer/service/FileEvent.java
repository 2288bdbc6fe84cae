package com.leaf.fasttransfer.service;

/**
 * Posted by the pickers when a file is checked (selected true) or unchecked. id identifies the
 * file, so the unchecking event carries the id of the checking one.
 */
public class FileEvent {
    public boolean selected;
    public int id;
    public FileItem fileItem;
}
