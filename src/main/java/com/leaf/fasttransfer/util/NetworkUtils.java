/*
 * Answers whether a network is connected by asking the system connectivity service through the
 * application context, so any caller can check it without an Activity.
 */
package com.leaf.fasttransfer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leaf.fasttransfer.base.LeafApplication;

public class NetworkUtils {

    /** True when the system reports a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) LeafApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline instead of throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
