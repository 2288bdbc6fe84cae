package com.leaf.fasttransfer.receive;

import android.os.Bundle;

import com.leaf.fasttransfer.base.BaseActivity;

/**
 * Shows the transfer records of one source in RevFragment, which reads "type_source" from the
 * intent's extras and sets the title.
 */
public class RevActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        showFragment(RevFragment.class, extras != null ? extras : new Bundle(), RevFragment.class.getName(), false);
    }
}
