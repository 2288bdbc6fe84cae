/*
 * Opens the home screen: sets the subtitle as the title, logs a home event and shows HomeFragment
 * with the launching intent's extras.
 */
package com.leaf.fasttransfer.main;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.leaf.fasttransfer.base.BaseDrawerActivity;

import supershare.file.transfer.R;

/**
 * 首页
 *
 */
public class HomeActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The empty Bundle is used only when there is no intent; getExtras can still return null,
        // so HomeFragment may get null arguments.
        Bundle data = new Bundle();
        if (intent != null) {
            data = intent.getExtras();
        }

        setTitle(getString(R.string.app_name_subtitle));

        trackHomeScreen();

        showFragment(HomeFragment.class, data, HomeFragment.class.getName(), false);
    }

    /**
     * Track HomeScreen
     */
    public void trackHomeScreen() {
        // Each onCreate, including recreation, logs a "homeactivity" event through the Facebook
        // App Events logger.
        AppEventsLogger.newLogger(this).logEvent("homeactivity");
    }


}
