/*
 * Robolectric tests of the file picker screen. A fake media store provider registered under the
 * "media" authority is filled with images, audio, video and documents that point at real files.
 * FileActivity is then started, and its four tabs, lists, checkboxes and send and zip-send buttons
 * are driven. What the app recorded as sent is read back with FileListLoader.loadFiles. Connection
 * state is set directly through ConnectState, except in one test where it comes from a request to
 * a HomeActivity's local server. Lists fill asynchronously, so lookups go through list and
 * waitFor, which idle the main looper between checks and fail after five seconds.
 */
package com.leaf.fasttransfer.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.image.GalleryFragment;
import com.leaf.fasttransfer.image.ImagesBucketFragment;
import com.leaf.fasttransfer.main.HomeActivity;
import com.leaf.fasttransfer.receiver.ConnectState;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;
import com.leaf.fasttransfer.util.FormatUtils;
import com.leaf.fasttransfer.util.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import host.MediaStoreProvider;
import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    /**
     * The three content URIs that media() inserts rows into; FILES is the "external" volume.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<FileActivity> controller;
    private FileActivity activity;

    @Before
    public void setUp() {
        // Routes MediaStore URIs to the fake provider, so queries made by the app and inserts made
        // by the test meet in the same place.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Connection and network state are set through static calls, so each test resets them to
        // disconnected rather than inherit them from a previous test.
        ConnectState.setConnected(false);
        NetworkHelper.setState(0);
    }

    @Test
    public void tabsListTheMediaStoreAndAFolderTapShowsItsGridUntilBack() throws Exception {
        fillStore();
        start(null);
        String[] titles = {"IMAGE", "MUSIC", "VIDEO", "DOCUMENTS"};
        // Tab titles in order; the indices 0 to 3 used by tab() below follow this order.
        for (int i = 0; i < 4; i++) assertEquals(titles[i], ((TextView) tab(i)).getText().toString());
        click(tab(2));
        assertTrue(tab(2).isSelected());
        assertFalse(tab(0).isSelected());

        // The video tab is selected, yet every list can still be checked: page() finds any added
        // fragment that has a view, not only the visible one.
        View folder = list(GalleryFragment.class, R.id.listview, 1).getChildAt(0);
        assertEquals("Camera", text(folder, R.id.bucket_name));
        // a.png and b.png share bucket 7, giving one Camera folder of two; c.png's bucket has no
        // file on disk and shows no row, since the list holds exactly one.
        assertEquals("2", text(folder, R.id.bucket_count));
        // a.png and b.png are encoded from identical blank bitmaps, so the folder size is twice
        // one file's length.
        long size = new File(context.getExternalFilesDir("media"), "a.png").length() * 2;
        assertEquals(FormatUtils.formatFileSize(context, size), text(folder, R.id.bucket_size));
        View song = list(MusicFragment.class, R.id.music_list, 1).getChildAt(0);
        assertEquals("Song", text(song, R.id.name));
        assertEquals("Singer", text(song, R.id.artist));
        View clip = list(VideoFragment.class, R.id.video_list, 1).getChildAt(0);
        assertEquals("Clip", text(clip, R.id.name));
        // The clip's duration of 65000 ms is shown as 1:05.
        assertEquals("1:05", text(clip, R.id.duration));
        assertEquals(FormatUtils.formatFileSize(context, 10), text(clip, R.id.size));
        // DocumentFragment reuses the music_list id; only notes.txt is listed, although photo.jpg
        // with an image MIME type is also in the files table.
        assertEquals("notes.txt", text(list(DocumentFragment.class, R.id.music_list, 1).getChildAt(0), R.id.name));

        click(tab(0));
        openFolder();
        // b.png was inserted with date_modified 2 against a.png's 1 and comes first, so the grid
        // lists the newest image first.
        assertEquals("b", text(list(ImagesBucketFragment.class, R.id.image_gridview, 2).getChildAt(0), R.id.file_name));
        // The first back closes the folder grid back to the gallery list, and only the second back
        // finishes the activity.
        back();
        list(GalleryFragment.class, R.id.listview, 1);
        assertNull(page(ImagesBucketFragment.class));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkingMovesTheCountAndSendWithoutConnectionShowsTheDialog() throws Exception {
        fillStore();
        start(null);
        View bar = activity.findViewById(R.id.send_layout);
        TextView send = (TextView) activity.findViewById(R.id.send);
        // Checking one song shows the send bar, and the count on the send button covers picks
        // across all tabs.
        check(MusicFragment.class, R.id.music_list);
        assertTrue(list(MusicFragment.class, R.id.music_list, 1).getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Send (1)", send.getText().toString());
        click(tab(2));
        check(VideoFragment.class, R.id.video_list);
        assertEquals("Send (2)", send.getText().toString());
        // A second tap on the same video unchecks it and the count drops back.
        check(VideoFragment.class, R.id.video_list);
        assertFalse(list(VideoFragment.class, R.id.video_list, 1).getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertEquals("Send (1)", send.getText().toString());

        // setUp left the app disconnected, so send opens a "Disconnected" dialog whose message
        // includes the device model, and nothing is recorded as sent.
        click(send);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Disconnected", text(dialog, R.id.title));
        assertTrue(text(dialog, R.id.message).contains(Build.MODEL));
        assertTrue(FileListLoader.loadFiles(0, -1).isEmpty());

        // Unchecking the last picked item hides the send bar again.
        click(tab(1));
        check(MusicFragment.class, R.id.music_list);
        assertEquals(View.GONE, bar.getVisibility());
        activity.finish();
    }

    @Test
    public void sendWhileConnectedRecordsThePickedFilesAndCloses() throws Exception {
        fillStore();
        // With loopback Wi-Fi, HomeActivity's server is reachable at ConnectState.getBaseUrl().
        TestSupport.useLoopbackWifi();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        String poll = ConnectState.getBaseUrl() + "/ajax";
        // One request to /ajax; the test then waits until ConnectState reports connected before
        // sending.
        TestSupport.request(poll, null, null);
        waitFor(ConnectState::isConnected);
        click(home.get().findViewById(R.id.send));
        // The picker is started with the exact intent HomeActivity sent from its send button.
        start(shadowOf(home.get()).getNextStartedActivity());

        openFolder();
        list(ImagesBucketFragment.class, R.id.image_gridview, 2);
        // Picks the first grid image, b.png, which is the newest, plus the first song.
        check(ImagesBucketFragment.class, R.id.image_gridview);
        check(MusicFragment.class, R.id.music_list);
        click(activity.findViewById(R.id.send));
        waitFor(activity::isFinishing);
        assertEquals("Files sent", ShadowToast.getTextOfLatestToast());

        List<FileItem> sent = FileListLoader.loadFiles(0, -1);
        assertEquals(2, sent.size());
        // The order of the two records is not fixed, so each is chosen by its type: 0 for the
        // picture and 2 for the song.
        FileItem picture = sent.get(sent.get(0).type == 0 ? 0 : 1);
        FileItem song = sent.get(sent.get(0).type == 2 ? 0 : 1);
        assertEquals("b.png", picture.name);
        // The thumbnail is written under the app's internal files directory, and its first two
        // bytes FF D8 are the JPEG start marker.
        assertTrue(picture.thumbnail.startsWith(context.getFilesDir().getPath()));
        byte[] jpeg = Files.readAllBytes(new File(picture.thumbnail).toPath());
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals("Song", song.name);
        assertTrue(song.path.endsWith("song.mp3"));

        // The first poll after the send answers 1 and the next answers 0, so the server reports
        // the change once.
        assertEquals("1", TestSupport.request(poll, null, null).text());
        assertEquals("0", TestSupport.request(poll, null, null).text());
        ViewGroup latest = (ViewGroup) home.get().findViewById(R.id.rev_layout);
        // HomeActivity's latest list must show the two sent files.
        waitFor(() -> latest.getChildCount() == 2);
        home.destroy();
    }

    @Test
    public void zipAndSendRecordsOneArchiveAndAZipAfterACancelWorks() throws Exception {
        // 16 << 20 is 16 MiB, so the archive is written over several progress reports.
        media(AUDIO, file("big.mp3", 16 << 20), "Big");
        media(FILES, file("notes.txt", 10), "notes", "mime_type", "text/plain");
        start(null);
        ConnectState.setConnected(true);
        // Archives are written to the root of the app's external files directory.
        File folder = context.getExternalFilesDir(null);

        check(MusicFragment.class, R.id.music_list);
        assertTrue(activity.findViewById(R.id.send_zip).performClick());
        // While the test holds the main queue's lock, the zip thread stops at its first progress
        // report, so the cancel lands while the archive is being written.
        View zipping = null;
        // Repeats until the progress dialog appears: each pass idles under the queue lock, then
        // sleeps outside it so the zip thread can move on.
        while (zipping == null) {
            synchronized (Looper.getMainLooper().getQueue()) {
                TestSupport.idle();
                if (ShadowDialog.getLatestDialog() != null) {
                    // Cancels only once the partial archive, named with the zip_1files_ prefix,
                    // exists on disk.
                    waitFor(() -> folder.list((dir, name) -> name.startsWith("zip_1files_")).length == 1);
                    zipping = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
                    assertEquals("Zipping 1 files", text(zipping, R.id.title));
                    assertTrue(zipping.findViewById(R.id.cancel_bnt).performClick());
                }
            }
            Thread.sleep(5);
        }
        // After the cancel no zip_ file remains, the activity stays open and nothing is recorded.
        waitFor(() -> folder.list((dir, name) -> name.startsWith("zip_")).length == 0);
        assertFalse(activity.isFinishing());
        assertTrue(FileListLoader.loadFiles(0, -1).isEmpty());

        click(tab(3));
        // This test inserted no videos, so the video list has zero rows and its empty layout
        // shows.
        list(VideoFragment.class, R.id.video_list, 0);
        assertEquals(View.VISIBLE, page(VideoFragment.class).getView().findViewById(R.id.empty_layout).getVisibility());
        // big.mp3 is still checked from before the cancel, so this zip holds both files.
        check(DocumentFragment.class, R.id.music_list);
        click(activity.findViewById(R.id.send_zip));
        waitFor(activity::isFinishing);
        zipping = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("100%", text(zipping, R.id.progress));
        // The name field shows whichever file was written last, so either name is accepted.
        assertTrue(text(zipping, R.id.name).matches("big.mp3|notes.txt"));
        List<FileItem> sent = FileListLoader.loadFiles(0, -1);
        assertEquals(1, sent.size());
        // The archive is recorded as one item of type 11, stored in the external files directory.
        assertEquals(11, sent.get(0).type);
        assertEquals(folder, new File(sent.get(0).path).getParentFile());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(sent.get(0).path)) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        names.sort(null);
        assertEquals(Arrays.asList("big.mp3", "notes.txt"), names);
    }

    @Test
    public void aPickerViewMadeAgainCountsAndSendsAndAPdfGoesAsAPdf() throws Exception {
        fillStore();
        media(FILES, file("report.pdf", 10), "report", "mime_type", "application/pdf", "date_modified", 2);
        start(null);
        // Pushing a plain fragment onto the back stack and popping it forces the picker's views to
        // be made again, and counting and sending must still work afterwards.
        activity.replaceFragment(new Fragment(), "other", true);
        TestSupport.idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idle();

        click(tab(3));
        // report.pdf has date_modified 2 against notes.txt's 1, so it is listed first of two.
        assertEquals("report.pdf", text(list(DocumentFragment.class, R.id.music_list, 2).getChildAt(0), R.id.name));
        check(DocumentFragment.class, R.id.music_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_layout).getVisibility());
        assertEquals("Send (1)", ((TextView) activity.findViewById(R.id.send)).getText().toString());
        ConnectState.setConnected(true);
        click(activity.findViewById(R.id.send));
        waitFor(activity::isFinishing);
        List<FileItem> sent = FileListLoader.loadFiles(0, -1);
        assertEquals(1, sent.size());
        // The PDF is recorded with type 4.
        assertEquals(4, sent.get(0).type);
    }

    @Test
    public void musicRescansOnResumeAndKeepsItsCheck() throws Exception {
        fillStore();
        start(null);
        check(MusicFragment.class, R.id.music_list);
        // A second song is added after the first was checked; pause and resume must rescan and
        // show both.
        media(AUDIO, file("tune.mp3", 20), "Tune");
        controller.pause().resume();
        AbsListView songs = list(MusicFragment.class, R.id.music_list, 2);
        for (int i = 0; i < 2; i++) {
            View row = songs.getChildAt(i);
            // Each row's checkbox is selected exactly when the row is the originally checked Song.
            assertEquals(text(row, R.id.name).equals("Song"), row.findViewById(R.id.checkbox).isSelected());
        }
        assertEquals("Send (1)", ((TextView) activity.findViewById(R.id.send)).getText().toString());
        activity.finish();
    }

    @Test
    public void aResumeWhileTheFoldersAreScannedStartsNoSecondScan() throws Exception {
        // A second registration for the same authority swaps in the provider that can block image
        // queries.
        Robolectric.setupContentProvider(SlowMediaStore.class, "media");
        fillStore();
        // The gate is closed before start, so the first folder scan is still blocked when resume
        // runs; the finally opens it even if start fails, so no query stays blocked.
        SlowMediaStore.gate = new CountDownLatch(1);
        try {
            start(null);
            controller.pause().resume();
        } finally {
            SlowMediaStore.gate.countDown();
            SlowMediaStore.gate = null;
        }
        AbsListView folders = list(GalleryFragment.class, R.id.listview, 1);
        // After a pause and idle, exactly one Camera row remains.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals("Camera", text(folders.getChildAt(0), R.id.bucket_name));
        activity.finish();
    }

    /** Holds image queries while a gate is set, as a slow media database would. */
    public static class SlowMediaStore extends MediaStoreProvider {
        /**
         * Volatile because the test thread sets it while queries read it on whatever thread runs
         * them.
         */
        static volatile CountDownLatch gate;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Copied to a local, so a reset to null between the check and await cannot cause a
            // null dereference.
            CountDownLatch wait = gate;
            // Only image queries wait on the gate; audio, video and file queries pass through.
            if (wait != null && uri.getPath().contains("images")) {
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /**
     * Bucket 7 holds a.png and the newer b.png. c.png in bucket 8 points at a path with no file.
     * photo.jpg goes into the files table with an image MIME type.
     */
    private void fillStore() throws Exception {
        media(IMAGES, image("a.png"), "a", "bucket_id", 7, "bucket_display_name", "Camera");
        media(IMAGES, image("b.png"), "b", "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 2);
        media(IMAGES, "/nowhere/c.png", "c", "bucket_id", 8, "bucket_display_name", "Gone");
        media(AUDIO, file("song.mp3", 10), "Song", "artist", "Singer", "album_id", 3);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("clip.mp4", 10), "Clip", "duration", 65000);
        media(FILES, file("notes.txt", 10), "notes", "mime_type", "text/plain");
        media(FILES, file("photo.jpg", 10), "photo", "mime_type", "image/jpeg");
    }

    /**
     * extra holds key/value pairs that are stored as strings and put after the defaults, so a
     * date_modified in extra replaces the default 1; an odd count runs past the array.
     */
    private void media(Uri uri, String path, String title, Object... extra) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        // File.length gives 0 for a path with no file, such as c.png's.
        values.put("_size", new File(path).length());
        values.put("date_modified", 1);
        for (int i = 0; i < extra.length; i += 2) values.put((String) extra[i], String.valueOf(extra[i + 1]));
        context.getContentResolver().insert(uri, values);
    }

    private String file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Random is seeded with the size, so files of equal size get identical bytes on every run.
        new Random(size).nextBytes(data);
        File file = new File(context.getExternalFilesDir("media"), name);
        Files.write(file.toPath(), data);
        return file.getAbsolutePath();
    }

    private String image(String name) throws Exception {
        File file = new File(context.getExternalFilesDir("media"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 300x200 bitmap saved as PNG, so the gallery gets a decodable image.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void start(Intent intent) {
        // A phone is in touch mode; otherwise the focused tab strip takes the first back key.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(FileActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    private View tab(int position) {
        // The tab views sit inside the first child of the tabs container.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    private void openFolder() {
        AbsListView gallery = list(GalleryFragment.class, R.id.listview, 1);
        // Taps the first folder row at position 0 with id 0, which opens ImagesBucketFragment.
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        TestSupport.idle();
    }

    /** Taps the checkbox of the first row of the fragment's list. */
    private void check(Class<? extends Fragment> type, int listId) {
        click(list(type, listId, -1).getChildAt(0).findViewById(R.id.checkbox));
    }

    private void back() {
        // A full down and up pair, then an idle so the back handling has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    private static void click(View view) {
        // Fails if no click listener handled the tap.
        assertTrue(view.performClick());
        TestSupport.idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown fragment of the type, among the pages and their children. */
    private <T extends Fragment> T page(Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // A null list is treated as empty, and null or detached fragments are skipped.
        for (Fragment f : fragments != null ? fragments : new ArrayList<Fragment>()) {
            if (f == null || !f.isAdded()) continue;
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            // Depth-first search into child fragments, returning the first match that has a view.
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Waits until the fragment's list shows count rows (some, for -1) and returns it. */
    private AbsListView list(Class<? extends Fragment> type, int id, int count) {
        // A one-element array lets the lambda hand the found list back out.
        AbsListView[] list = new AbsListView[1];
        waitFor(() -> {
            Fragment f = page(type);
            list[0] = f != null ? (AbsListView) f.getView().findViewById(id) : null;
            // -2 when the fragment, list or adapter is missing, so no count can match.
            int rows = list[0] != null && list[0].getAdapter() != null ? list[0].getAdapter().getCount() : -2;
            // For a negative count, any rows with at least one laid-out child will do. Otherwise
            // the adapter count and the laid-out children must both equal count, so 0 means an
            // empty, drawn list.
            return count < 0 ? rows > 0 && list[0].getChildCount() > 0 : rows == count && list[0].getChildCount() == count;
        });
        return list[0];
    }

    /**
     * Checks the condition before the first sleep, then sleeps 10 ms and idles the main looper
     * between checks, failing with "timed out" after five seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSupport.idle();
        }
    }
}
