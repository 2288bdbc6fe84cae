/*
 * Reads the screen's pixel size from the application's display metrics, so callers need no
 * Activity or window of their own.
 */
package com.leaf.fasttransfer.util;

import android.util.DisplayMetrics;

import com.leaf.fasttransfer.base.LeafApplication;

public class DisplayUtils {

    /** The screen's {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = LeafApplication.getInstance().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
