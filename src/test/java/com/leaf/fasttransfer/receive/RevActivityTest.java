/*
 * Exercises the list of shared or received files. The list is filled by inserting FileItem records
 * through FileDao for real files in a temporary folder. start() opens the activity for a
 * "type_source" extra and waits until both the adapter and the laid-out rows reach the expected
 * count. row() finds a row by its name text, and tap() clicks it and returns the intent that was
 * started, if any. The tests cover the title and empty view for each source, opening each file
 * type, selecting, sharing and confirmed deletion, and deleting after the list fragment is rebuilt
 * from the back stack.
 */
package com.leaf.fasttransfer.receive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.play.DisplayImageActivity;
import com.leaf.fasttransfer.play.PlayActivity;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;
import com.leaf.fasttransfer.widget.dialog.CircularProgressBar;
import com.leaf.fasttransfer.widget.dialog.DeleteFilesDialog;
import com.leaf.fasttransfer.widget.dialog.LoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RevActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listShowsItsSourceAndTapOpensImageVideoAndDocument() throws Exception {
        // All three records get status 0; their types 0, 1 and 3 decide how a tap opens them, as
        // the asserts below show.
        File image = record(0, "pic.png", 0);
        File video = record(0, "clip.mp4", 1);
        File doc = record(0, "notes.txt", 3);

        // Source 1 is expected to show none of these status 0 records, so only the empty view
        // appears.
        ActivityController<RevActivity> uploads = start(1, 0);
        assertEquals("Files from computer", uploads.get().getTitle().toString());
        assertEquals(View.VISIBLE, uploads.get().findViewById(R.id.empty_layout).getVisibility());
        uploads.destroy();

        ActivityController<RevActivity> controller = start(0, 3);
        Activity activity = controller.get();
        assertEquals("Shared files", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        View row = row(activity, "notes.txt");
        // Each file holds the three bytes of "abc", shown with the same formatter the test uses.
        assertEquals(Formatter.formatFileSize(activity, doc.length()),
                ((TextView) row.findViewById(R.id.size)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // getCreatedFromResId reveals which resource the icon drawable was built from; a .txt row
        // gets the text thumbnail.
        assertEquals(R.mipmap.thumb_text_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Intent opened = tap(activity, "pic.png");
        assertEquals(DisplayImageActivity.class.getName(), opened.getComponent().getClassName());
        // Images and videos open inside the app with the plain path as an extra; other files go
        // out as ACTION_VIEW with a file Uri and a MIME type, text/plain for .txt.
        assertEquals(image.getPath(), opened.getStringExtra("image_url"));
        opened = tap(activity, "clip.mp4");
        assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.getPath(), opened.getStringExtra("video_url"));
        opened = tap(activity, "notes.txt");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(doc), opened.getData());
        assertEquals("text/plain", opened.getType());
        controller.destroy();
    }

    @Test
    public void selectedFilesAreSharedAndDeletedAfterConfirming() throws Exception {
        File a = record(1, "a.txt", 3);
        File b = record(1, "b.txt", 3);
        File c = record(1, "c.txt", 3);
        ActivityController<RevActivity> controller = start(1, 3);
        Activity activity = controller.get();
        View bar = activity.findViewById(R.id.operation_layout);

        // The first click selects a and shows the bar, the second deselects it and hides the bar,
        // and the third selects it again.
        row(activity, "a.txt").findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(activity, "a.txt").findViewById(R.id.checkbox).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        row(activity, "a.txt").findViewById(R.id.checkbox).performClick();
        // Once something is selected, tapping a row selects it as well; nothing is started, so
        // tap() returns null.
        assertNull(tap(activity, "b.txt")); // selects instead of opening

        activity.findViewById(R.id.operation_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The streams are compared as sets, so their order is not checked; only a and b are
        // selected.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))),
                new HashSet<>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));

        activity.findViewById(R.id.operation_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteFilesDialog);
        // The count in the message is 2, for a and b.
        assertEquals("Delete these 2 files?",
                ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
        confirm.findViewById(R.id.dialog_cancel).performClick();
        // Cancelling must close the dialog, keep both files, and leave all three records returned
        // by loadFiles(1, -1).
        TestSupport.idle();
        assertFalse(confirm.isShowing());
        assertTrue(a.exists() && b.exists());
        assertEquals(3, FileListLoader.loadFiles(1, -1).size());

        Changes changes = new Changes();
        // Changes counts FileChangedEvent posts on the default EventBus; the finally block
        // unregisters it, so a failure cannot leave it on the shared bus for later tests.
        EventBus.getDefault().register(changes);
        try {
            activity.findViewById(R.id.operation_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // After confirming, a LoadingDialog holding a CircularProgressBar must be showing
            // while deletion runs, and gone once the adapter drops to one row.
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            assertTrue(contains(loading.getWindow().getDecorView(), CircularProgressBar.class));
            ListView list = (ListView) activity.findViewById(R.id.rev_list);
            await(() -> list.getAdapter().getCount() == 1);
            assertFalse(loading.isShowing());
            assertFalse(a.exists() || b.exists());
            assertTrue(c.exists());
            assertEquals(1, FileListLoader.loadFiles(1, -1).size());
            assertEquals(c.getPath(), FileListLoader.loadFiles(1, -1).get(0).path);
            assertEquals(View.GONE, bar.getVisibility());
            // A single event is expected for the whole batch of two deletions, not one per file.
            assertEquals(1, changes.count);
        } finally {
            EventBus.getDefault().unregister(changes);
        }
        controller.destroy();
    }

    @Test
    public void aListViewMadeAgainFromTheBackStackStillDeletes() throws Exception {
        File a = record(1, "a.txt", 3);
        ActivityController<RevActivity> controller = start(1, 1);
        RevActivity activity = controller.get();
        // Replacing with an empty fragment and adding it to the back stack, then popping it at
        // once, rebuilds the list's view; this checks that the rebuilt view is still wired to
        // select and delete.
        activity.replaceFragment(new Fragment(), "other", true);
        TestSupport.idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        ListView list = (ListView) activity.findViewById(R.id.rev_list);
        // Waits for the rebuilt list's single row to be laid out before clicking it.
        await(() -> list.getChildCount() == 1);

        row(activity, "a.txt").findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertFalse(a.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.operation_layout).getVisibility());
        controller.destroy();
    }

    /**
     * The class and its onEvent method are public so that EventBus can find the handler by name
     * and invoke it by reflection.
     */
    public static class Changes {
        int count;

        public void onEvent(FileChangedEvent event) {
            count++;
        }
    }

    private File record(int status, String name, int type) throws Exception {
        // Writes "abc" so each file is non-empty, then inserts a record with its path, status and
        // type; the file is returned for later existence checks.
        File file = folder.newFile(name);
        Files.write(file.toPath(), "abc".getBytes());
        FileItem item = new FileItem();
        item.path = file.getPath();
        item.status = status;
        item.type = type;
        FileDao.insert(item);
        return file;
    }

    private static ActivityController<RevActivity> start(int typeSource, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RevActivity.class)
                .putExtra("type_source", typeSource);
        ActivityController<RevActivity> controller = Robolectric.buildActivity(RevActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.rev_list);
        // Both counts are awaited because the adapter can be filled before its rows are laid out;
        // with zero rows, the empty view must also be visible, so that a list which has not loaded
        // yet does not pass.
        await(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows
                && (rows > 0 || controller.get().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE));
        return controller;
    }

    /** Taps the row; returns what it started, or null. */
    private static Intent tap(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.rev_list);
        View row = row(activity, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.rev_list);
        // Only rows that are currently laid out are searched; a missing name fails with an
        // AssertionError that names it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean contains(View view, Class<?> type) {
        // A depth-first search that stops at the first view of the given type; a view that is not
        // a ViewGroup only checks itself.
        boolean found = type.isInstance(view);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = contains(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s of wall-clock time, idling pending work between checks,
        // and fails with "timed out" once the deadline passes.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSupport.idle();
        }
    }
}
