package com.leaf.fasttransfer.util;

import android.content.Intent;
import android.provider.Settings;

import com.leaf.fasttransfer.base.LeafApplication;

/**
 * Opens the Wi-Fi settings, and keeps the state that the transfer page's next poll reads: 1 means
 * the shared files changed, so the page reloads.
 */
public class NetworkHelper {

    private static volatile int state;

    public static void openNetworkSettings() {
        LeafApplication.getInstance().startActivity(
                new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
}
