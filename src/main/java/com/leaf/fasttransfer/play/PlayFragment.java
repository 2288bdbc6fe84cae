/*
 * Plays one video in a VideoView from a URL in the fragment arguments. The view is looked up in
 * onCreateView, and playback begins in onActivityCreated, which the framework calls after it, so
 * videoView is set by the time loadVideo runs. A non-empty "video_url" argument takes precedence
 * over "data_url".
 */
package com.leaf.fasttransfer.play;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.leaf.fasttransfer.base.BaseFragment;

import supershare.file.transfer.R;

public class PlayFragment extends BaseFragment {

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVideo();
    }

    private void initViews(View root) {
        videoView = (VideoView) root.findViewById(R.id.video_view);
    }

    private void loadVideo() {
        Bundle arguments = getArguments();
        // uri stays null and nothing plays when there are no arguments or both keys are empty.
        // Unlike the image screen, the activity is not closed in that case.
        Uri uri = null;
        if (arguments != null) {
            String videoUrl = arguments.getString("video_url");
            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = arguments.getString("data_url");
            }
            Log.d("DownloadingFragment",
                    "videoUrl :" + videoUrl);

            if (!TextUtils.isEmpty(videoUrl)) {
                // The string is parsed as given. There is no conversion between a bare path and a
                // file: URI here, unlike the image screen.
                uri = Uri.parse(videoUrl);

                // A new MediaController supplies play, pause and seek controls for the VideoView.
                // start is called right away, so playback begins once the video is prepared.
                videoView.setMediaController(new MediaController(getActivity()));
                videoView.setVideoURI(uri);
                videoView.start();
                videoView.requestFocus();
            }
        }
    }
}
