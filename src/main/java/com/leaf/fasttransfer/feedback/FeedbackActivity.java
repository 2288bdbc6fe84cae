/*
 * Opens the feedback screen: it sets the title and shows FeedbackFragment, passing along the
 * launching intent's extras.
 */
package com.leaf.fasttransfer.feedback;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.fasttransfer.base.BaseActivity;

import supershare.file.transfer.R;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The result is a non-null bundle in every case: the intent's extras, or an empty bundle
        // when there is no intent or it carries no extras.
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
        } else {
            bundle = new Bundle();
        }

        setTitle(getString(R.string.feedback));
        showFragment(FeedbackFragment.class, bundle, FeedbackFragment.class.getName(), false);
    }
}
