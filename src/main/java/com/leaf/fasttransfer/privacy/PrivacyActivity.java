/*
 * Hosts the privacy policy screen: it sets the window title and adds a PrivacyFragment, passing on
 * the launching intent's extras.
 */
package com.leaf.fasttransfer.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.fasttransfer.base.BaseActivity;

import supershare.file.transfer.R;

public class PrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The fragment always gets a non-null bundle: the intent's extras when present, or an
        // empty one when the intent or its extras are missing.
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
        } else {
            extras = new Bundle();
        }
        setTitle(getString(R.string.privacy_policy));
        addFragment(PrivacyFragment.class, extras, PrivacyFragment.class.getName(), false);
    }
}
