/*
 * Checks which address the video activity gives its VideoView: the "video_url" extra as given,
 * otherwise the intent's data Uri as a string, and nothing when neither is set. play() builds and
 * starts each activity, takes the VideoView's shadow, then destroys the activity; the shadow keeps
 * what was recorded, so the assertions can still read it.
 */
package com.leaf.fasttransfer.play;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void playerIsGivenTheVideoAddressFromExtraOrData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // Each case copies the base intent, so extras and data from one case never leak into the
        // next.
        ShadowVideoView video = play(new Intent(intent).putExtra("video_url", "/sdcard/clip.mp4"));
        assertEquals("/sdcard/clip.mp4", video.getVideoURIString());
        // START shows the player was also told to begin playing, not only handed the address.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video = play(new Intent(intent).setData(Uri.parse("file:///sdcard/other.mp4")));
        assertEquals("file:///sdcard/other.mp4", video.getVideoURIString());

        // The bare intent carries neither the extra nor data, so no address is recorded.
        assertNull(play(intent).getVideoURIString());
    }

    private static ShadowVideoView play(Intent intent) {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.video_view));
        controller.destroy();
        return video;
    }
}
