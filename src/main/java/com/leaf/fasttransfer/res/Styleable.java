package com.leaf.fasttransfer.res;

import supershare.file.transfer.R;

/**
 * Styleable attribute arrays read by index. CircularProgressBar holds, from index 1, color,
 * colors, stroke width, min sweep angle, max sweep angle, sweep speed and rotation speed.
 */
public final class Styleable {
    public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;
}
