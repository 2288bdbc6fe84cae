package com.leaf.fasttransfer.util;

/**
 * Keys of the app's preferences.
 */
public class PrefKeys {
    /** Whether the image viewer shows images zoomed. */
    public static final String IMAGE_ZOOM_TYPE = "image_zoom_type";
}
