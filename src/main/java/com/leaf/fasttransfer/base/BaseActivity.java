package com.leaf.fasttransfer.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.leaf.fasttransfer.play.BaseNoActionActivity;

import supershare.file.transfer.R;

/**
 * Base of the screens with an action bar (their theme gives it). It hosts one fragment at a time
 * in R.id.content_frame, as BaseNoActionActivity does, and its home button closes the screen.
 */
public class BaseActivity extends BaseNoActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Like showFragment, but adds the fragment on top of what content_frame holds.
     */
    public void addFragment(Class<? extends Fragment> clazz, Bundle bundle, String tag, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(this, clazz.getName(), bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }
}
