package com.leaf.fasttransfer.image;

/**
 * One image folder (MediaStore bucket). Buckets sort by name.
 */
public class ImageBucket implements Comparable<ImageBucket> {
    public String bucketName;
    public int bucketId;
    public int count;
    public long totalSize;
    public String coverPath;

    @Override
    public int compareTo(ImageBucket other) {
        return String.valueOf(bucketName).compareToIgnoreCase(String.valueOf(other.bucketName));
    }
}
