/*
 * Checks SimpleDialog's two buttons, and DialogHelper.showDialog, on a bare Activity built by
 * Robolectric. A shared counter stands in for the dialog callback, so it shows whether OK ran the
 * callback and cancel did not. TestSupport.idle follows each show and each click, so that queued
 * main-thread work runs before any state is read.
 */
package com.leaf.fasttransfer.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity and a counter
     * starting at 0.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger runs = new AtomicInteger();
    /**
     * Each run of the callback adds one to runs.
     */
    private final Runnable callback = runs::incrementAndGet;

    @Test
    public void okRunsCallbackAndCancelOnlyCloses() {
        SimpleDialog cancelled = show(new SimpleDialog(activity, "Title", "Message", callback));
        assertEquals("Message", ((TextView) cancelled.findViewById(R.id.message)).getText().toString());
        cancelled.findViewById(R.id.cancel_bnt).performClick();
        TestSupport.idle();
        assertFalse(cancelled.isShowing());
        assertEquals(0, runs.get());

        // This second dialog uses the same callback, so its OK click should take the count from 0
        // to 1.
        SimpleDialog confirmed = show(new SimpleDialog(activity, "Title", "Message", callback));
        confirmed.findViewById(R.id.ok_bnt).performClick();
        TestSupport.idle();
        assertFalse(confirmed.isShowing());
        assertEquals(1, runs.get());
    }

    @Test
    public void dialogHelperShowsHtmlMessageAndOkRunsCallback() {
        DialogHelper.showDialog(activity, "Disconnected", "Open <b>Wi-Fi</b>", callback);
        TestSupport.idle();
        // showDialog hands back no dialog, so the test takes the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectionDialog);
        assertTrue(dialog.isShowing());
        // The <b> tags are read as HTML, which leaves the plain text "Open Wi-Fi".
        assertEquals("Open Wi-Fi", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.ok_bnt).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, runs.get());
    }

    /**
     * Shows the dialog, lets it settle, asserts that it is showing, then returns it so a test can
     * build and show it in one expression.
     */
    private static SimpleDialog show(SimpleDialog dialog) {
        dialog.show();
        TestSupport.idle();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
