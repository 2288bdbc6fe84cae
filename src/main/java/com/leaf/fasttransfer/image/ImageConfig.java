package com.leaf.fasttransfer.image;

/**
 * Carries the image tab's listeners: FileActivity's back key reaches the registered
 * BackPressListener, and a folder tap in GalleryFragment reaches the BucketClickListener.
 */
public class ImageConfig {

    public interface BackPressListener {
        /** Returns true when the back press was handled. */
        boolean onBackPressed();
    }

    public interface BucketClickListener {
        void onBucketClick(String bucketName, int bucketId);
    }

    private static final ImageConfig INSTANCE = new ImageConfig();

    private BackPressListener backPressListener;
    private BucketClickListener bucketClickListener;

    public static ImageConfig getInstance() {
        return INSTANCE;
    }

    public void registerBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    public void unregisterBackPressListener() {
        backPressListener = null;
    }

    public void registerBucketClickListener(BucketClickListener listener) {
        bucketClickListener = listener;
    }

    public void unregisterBucketClickListener() {
        bucketClickListener = null;
    }

    public void notifyBucketClick(String bucketName, int bucketId) {
        if (bucketClickListener != null) {
            bucketClickListener.onBucketClick(bucketName, bucketId);
        }
    }

    /** Returns true when a registered listener handled the back press. */
    public boolean handleBack() {
        return backPressListener != null && backPressListener.onBackPressed();
    }
}
