/*
 * Checks the home screen's navigation drawer end to end under Robolectric. The toolbar's home
 * button opens the drawer, each of the three list entries starts its screen and closes the drawer,
 * and Back closes an open drawer first and finishes the activity only on the next press. settle
 * stands in for animation frames, so every open or close has ended before the drawer's state is
 * asserted.
 */
package com.leaf.fasttransfer.base;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.feedback.FeedbackActivity;
import com.leaf.fasttransfer.main.HomeActivity;
import com.leaf.fasttransfer.privacy.PrivacyActivity;
import com.leaf.fasttransfer.receive.RevActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    @Test
    public void homeButtonOpensDrawerAndEntriesOpenTheirScreensAndBackClosesDrawerFirst() {
        // Installed before setup, so any Wi-Fi lookup made while the activity is created sees the
        // loopback address.
        TestSupport.useLoopbackWifi();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            HomeActivity activity = controller.get();
            TestSupport.idle();
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            ListView list = (ListView) activity.findViewById(R.id.drawer_list);
            // The drawer list's order must match this array: entry i is expected to open
            // screens[i].
            Class<?>[] screens = {RevActivity.class, FeedbackActivity.class, PrivacyActivity.class};
            assertEquals(screens.length, list.getAdapter().getCount());
            for (int i = 0; i < screens.length; i++) {
                // The drawer is reopened in each round because picking an entry closes it.
                assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
                // The home item must open the drawer and not finish the activity.
                assertFalse(activity.isFinishing());
                settle(drawer);
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));

                shadowOf(list).performItemClick(i);
                settle(drawer);
                // getNextStartedActivity takes the started intents in order, so each round sees
                // only the screen its own click started.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                if (i == 0) {
                    // 0 is returned when the extra is missing, so the first entry fails unless it
                    // passes 1.
                    assertEquals(1, started.getIntExtra("type_source", 0));
                }
                assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            }

            Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
            // The arrow icon shows that the drawer toggle is wired to the toolbar.
            assertTrue(bar.getNavigationIcon() instanceof DrawerArrowDrawable);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle(drawer);
            // This Back only closes the drawer opened just above, and the activity must keep
            // running.
            activity.onBackPressed();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertFalse(activity.isFinishing());
            // With the drawer closed, a second Back finishes the activity.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Destroying the activity in finally releases it even when an assertion fails.
            controller.destroy();
        }
    }

    /** Ends the drawer's slide: Robolectric draws no frames, so computeScroll is called here. */
    private static void settle(DrawerLayout drawer) {
        // A second of simulated time lets the drawer's scheduled steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // computeScroll moves the drawer's scroller to its end state.
        drawer.computeScroll();
        TestSupport.idle();
    }
}
