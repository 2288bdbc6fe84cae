package com.leaf.fasttransfer.widget.dialog;

import android.app.Activity;

public class DialogHelper {

    /**
     * Shows a ConnectionDialog: the title, the HTML message and one button that runs the
     * callback (which may be null) before it closes.
     */
    public static void showDialog(Activity activity, String title, String html, Runnable callback) {
        new ConnectionDialog(activity, title, html, callback).show();
    }
}
