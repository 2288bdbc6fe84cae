/*
 * Full-screen activity that plays one video. It copies the launching intent's extras, stores the
 * intent's data URI under "data_url", and passes the bundle to PlayFragment via showFragment.
 */
package com.leaf.fasttransfer.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import supershare.file.transfer.R;

/**
 * <p/>
 * 根据URL播放视频文件
 */
public class PlayActivity extends BaseNoActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        Bundle bundle;
        String url = intent.getDataString();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            bundle = extras != null ? extras : new Bundle();
            bundle.putString("data_url", url);
        } else {
            bundle = new Bundle();
        }
        // The title is set before the fragment is shown. PlayFragment reads "video_url" first and
        // falls back to "data_url".
        setTitle(getString(R.string.play));
        showFragment(PlayFragment.class, bundle, PlayFragment.class.getName(), false);
    }
}
