/*
 * Full-screen activity that shows one image. It copies the launching intent's extras, adds the
 * intent's data URI under "data_url", and hands that bundle to ImageDetailsFragment through
 * showFragment.
 */
package com.leaf.fasttransfer.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import supershare.file.transfer.R;

/**
 * <p/>
 * 根据URL显示一张图片
 */
public class DisplayImageActivity extends BaseNoActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        Bundle bundle;
        String url = intent.getDataString();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            bundle = extras != null ? extras : new Bundle();
            // ImageDetailsFragment reads "image_url" first and uses this key only when that one is
            // empty.
            bundle.putString("data_url", url);
        } else {
            bundle = new Bundle();
        }
        setTitle(getString(R.string.image));
        showFragment(ImageDetailsFragment.class, bundle,
                ImageDetailsFragment.class.getName(), false);
    }
}
