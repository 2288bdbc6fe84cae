/*
 * Tests how the privacy activity chooses between the online page and the bundled asset page. The
 * activity first loads the online address. Three seconds later, the test expects it to switch to
 * the bundled file if little progress has been reported, and to switch at once if loading fails.
 * The WebView is taken as the first child of the content layout, and the tests call the shadow's
 * recorded WebViewClient and WebChromeClient directly to fake page events.
 */
package com.leaf.fasttransfer.privacy;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leaf.fasttransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private static final String ONLINE = "http://www.app-site.example/super_share_privacy.html";
    private static final String BUNDLED = "file:///android_asset/super_share_privacy.html";

    @Test
    public void fallsBackToBundledPageUnlessHalfLoaded() throws Exception {
        // Progress 10 is expected to trigger the fallback, while 50 keeps the online page; opening
        // the asset shows the fallback target exists and is not empty.
        assertEquals(BUNDLED, urlAfterThreeSeconds(10));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("super_share_privacy.html")) {
            assertTrue(in.read() != -1);
        }
        assertEquals(ONLINE, urlAfterThreeSeconds(50));
    }

    @Test
    public void aFailedOnlineLoadShowsTheBundledPageAtOnce() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        TestSupport.idle();
        WebView web = (WebView) ((ViewGroup) controller.get().findViewById(R.id.content_layout)).getChildAt(0);
        // A host lookup error, even when followed by full progress, must leave the bundled page
        // loaded without any three-second wait.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", ONLINE);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(BUNDLED, shadowOf(web).getLastLoadedUrl());
        controller.destroy();
    }

    /** Opens the page, reports the given progress, and returns the url loaded 3 s later. */
    private static String urlAfterThreeSeconds(int progress) {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        try {
            TestSupport.idle();
            ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.content_layout);
            WebView web = (WebView) content.getChildAt(0);
            // Before anything is reported, the online address must be the one loaded.
            assertEquals(ONLINE, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
            // Moves the main looper's clock forward by exactly three seconds, running any delayed
            // check the activity posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            return shadowOf(web).getLastLoadedUrl();
        } finally {
            controller.destroy();
        }
    }
}
