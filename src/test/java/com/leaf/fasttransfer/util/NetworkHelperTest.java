/*
 * Checks that clicking the home screen's wan_layout row starts the system Wi-Fi settings screen,
 * after TestSupport.useLoopbackWifi has set up Wi-Fi.
 */
package com.leaf.fasttransfer.util;

import android.content.Intent;
import android.provider.Settings;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    @Test
    public void wifiLineOpensWifiSettings() {
        // This is called before building HomeActivity, because setup() runs its lifecycle straight
        // away.
        TestSupport.useLoopbackWifi();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            TestSupport.idle();
            controller.get().findViewById(R.id.wan_layout).performClick();
            // The application shadow keeps the intent that the click passed to startActivity.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        } finally {
            // Destroying in finally releases the activity even when the assertion fails.
            controller.destroy();
        }
    }
}
