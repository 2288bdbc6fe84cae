/*
 * Hosts the send-file screen: it sets the title and shows ViewPageFragment with the launching
 * intent's extras. It also intercepts the back key so an image page can handle it first.
 */
package com.leaf.fasttransfer.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.leaf.fasttransfer.base.BaseActivity;
import com.leaf.fasttransfer.base.ViewPageFragment;
import com.leaf.fasttransfer.image.ImageConfig;
import com.leaf.fasttransfer.image.ImageFragment;

import supershare.file.transfer.R;

public class FileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        setPageTitle();
        showFragment(ViewPageFragment.class, bundle, ViewPageFragment.class.getName(), false);
    }

    private void setPageTitle() {
        setTitle(R.string.send_file);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the pager's current page is an ImageFragment and
        // ImageConfig.handleBack returns true. In every other case, including other keys or
        // another fragment in content_frame, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null && fragment instanceof ViewPageFragment) {
                ViewPageFragment viewPageFragment = (ViewPageFragment) fragment;
                if (viewPageFragment != null) {
                    Fragment curFragment = viewPageFragment.getCurrentFragment();
                    if ((curFragment instanceof ImageFragment) && ImageConfig.getInstance().handleBack()) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
