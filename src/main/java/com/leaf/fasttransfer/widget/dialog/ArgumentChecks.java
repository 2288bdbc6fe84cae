/*
 * Static guards that let a builder reject a bad setting before it stores it, each throwing with a
 * message that quotes the rejected value.
 */
package com.leaf.fasttransfer.widget.dialog;

/**
 * Checks of the values given to CircularProgressDrawable.Builder; a bad value throws
 * IllegalArgumentException.
 */
class ArgumentChecks {

    static void checkColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("You must provide at least 1 color");
        }
    }

    static void checkAngle(int angle) {
        // Both ends pass: 0 and 360 are accepted, and -1 or 361 throws.
        if (angle < 0 || angle > 360) {
            throw new IllegalArgumentException(String.format("Illegal angle %d: must be >=0 and <= 360", angle));
        }
    }

    static void checkPositiveValue(float value, String name) {
        // Zero is rejected along with negatives, so 0f throws.
        if (value <= 0) {
            throw new IllegalArgumentException(String.format("%s %f must be positive", name, value));
        }
    }

    static void checkSpeed(float speed) {
        checkPositiveValue(speed, "Speed");
    }
}
