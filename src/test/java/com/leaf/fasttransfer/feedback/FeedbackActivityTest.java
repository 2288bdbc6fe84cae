/*
 * Robolectric tests that drive the feedback screen through its text box and send button, with a
 * local FeedbackReceiver that captures what the app posts so the body can be read as JSON. Network
 * availability is faked before each send by setting the active NetworkInfo on the shadow
 * ConnectivityManager. The tests check four things. Typed text reaches the receiver, and a
 * thank-you toast and finishing follow once the main looper is advanced. Empty text or no network
 * only shows a toast. Tearing the activity down before that delayed step runs causes no failure.
 */
package com.leaf.fasttransfer.feedback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.leaf.fasttransfer.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.FeedbackReceiver;
import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackReceiver receiver;
    private ActivityController<FeedbackActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The receiver is started before the activity is built and stopped in tearDown, so it is
        // listening for the whole test.
        receiver = FeedbackReceiver.start();
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        try {
            // One test destroys the activity itself, so a second destroy is skipped; the finally
            // stops the receiver even if destroy throws.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void sendsTypedTextThenThanksAndCloses() throws Exception {
        setNetwork(true);
        send("Works well, thanks");
        // The post does not arrive synchronously with the click, so this polls every 20 ms for up
        // to five seconds before asserting.
        for (long end = System.currentTimeMillis() + 5000; receiver.received().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(1, receiver.received().size());
        assertEquals("Works well, thanks", new JSONObject(receiver.received().get(0)).getString("feedback"));

        // The post has arrived but the activity is not yet finishing; the toast and close happen
        // only after the main looper is advanced by one second.
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(text(R.string.feedback_thank), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() throws Exception {
        setNetwork(true);
        send("");
        assertEquals(text(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        setNetwork(false);
        send("offline feedback");
        assertEquals(text(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        // The real sleep gives any background send time to reach the receiver, and advancing the
        // looper runs any delayed step, so both negative checks below are meaningful.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(receiver.received().isEmpty());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void leavingBeforeTheThankYouIsSafe() {
        setNetwork(true);
        send("sent, then back pressed");
        // The activity is torn down before the looper advances; the later idleFor then runs any
        // pending delayed work against the destroyed activity, and the test passes if nothing
        // throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Types the text into the R.id.sug field, clicks send, then idles so the click's main-thread
     * work has run before the caller asserts.
     */
    private void send(String text) {
        FeedbackActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.sug)).setText(text);
        activity.findViewById(R.id.send).performClick();
        TestSupport.idle();
    }

    private static void setNetwork(boolean connected) {
        // Detailed state and state both follow the flag; the Wi-Fi type, subtype 0 and
        // available=true are the same in both cases.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The app's ConnectivityManager now reports this as the active network.
        connectivity().setActiveNetworkInfo(info);
    }

    private static org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Reads the string from the app's resources so assertions compare with exactly the text the
     * app shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
