/*
 * Robolectric test of the latest-files list on HomeActivity. File records pointing at temporary
 * files are inserted with FileDao, and the row names are read back until they match. The test
 * checks that only status-0 records appear, newest first and at most five. Tapping an image row
 * opens DisplayImageActivity with the file's path, and tapping the title opens RevActivity.
 * Posting a FileChangedEvent on the default EventBus makes the list reload.
 */
package com.leaf.fasttransfer.main;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.play.DisplayImageActivity;
import com.leaf.fasttransfer.receive.RevActivity;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void latestListShowsTheNewestFiveSharedFiles() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Six text records with status 0, so one more than the list can show.
            record(0, "f" + i + ".txt", 3);
        }
        File image = record(0, "pic.png", 0);
        // A status-1 record, absent from every expected list.
        record(1, "upload.txt", 3);
        TestSupport.useLoopbackWifi();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        ViewGroup latest = (ViewGroup) activity.findViewById(R.id.rev_layout);
        // Five rows, newest first: pic.png, then f6 down to f3; f1, f2 and upload.txt are left
        // out.
        awaitRows(latest, Arrays.asList("pic.png", "f6.txt", "f5.txt", "f4.txt", "f3.txt"));

        latest.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), opened.getComponent().getClassName());
        // The image viewer receives the file path in its "image_url" extra.
        assertEquals(image.getPath(), opened.getStringExtra("image_url"));

        activity.findViewById(R.id.latest_title_layout).performClick();
        assertEquals(RevActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        record(0, "new.txt", 3);
        EventBus.getDefault().post(new FileChangedEvent());
        // After the event, new.txt heads the list and f3.txt drops off the end.
        awaitRows(latest, Arrays.asList("new.txt", "pic.png", "f6.txt", "f5.txt", "f4.txt"));
        controller.destroy();
    }

    private File record(int status, String name, int type) throws Exception {
        File file = folder.newFile(name);
        FileItem item = new FileItem();
        item.path = file.getPath();
        item.status = status;
        item.type = type;
        FileDao.insert(item);
        // Pauses 3 ms after each insert; the expected lists rely on insertion order, newest first.
        Thread.sleep(3);
        return file;
    }

    private static void awaitRows(ViewGroup latest, List<String> expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // The first check compares an empty list, so rows are always read at least once. Each
        // failed comparison sleeps 20 ms, and after five seconds the test fails showing the names
        // last read.
        for (long end = System.currentTimeMillis() + 5000; !names.equals(expected); Thread.sleep(20)) {
            assertTrue("rows " + names, System.currentTimeMillis() < end);
            TestSupport.idle();
            names.clear();
            for (int i = 0; i < latest.getChildCount(); i++) {
                names.add(((TextView) latest.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
        }
    }
}
