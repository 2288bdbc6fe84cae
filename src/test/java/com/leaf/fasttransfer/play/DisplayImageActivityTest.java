/*
 * Drives the image viewer under Robolectric with a generated 40 by 30 red PNG. It checks that the
 * viewer shows that bitmap, that single taps toggle the operation bar, that double taps flip a
 * stored zoom flag, and that the share, save and details buttons act on the file the intent names.
 * Each test builds the file with png() and starts the activity through start(), which advances the
 * main looper past the viewer's delayed load. It then simulates input and waits with await(),
 * which polls a condition while idling pending work through TestSupport. The touch helpers set
 * their own event times so the gesture detector sees real intervals, and settle() lets the
 * double-tap window expire before a single tap is judged.
 */
package com.leaf.fasttransfer.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.util.PrefKeys;
import com.leaf.fasttransfer.widget.dialog.FileInfoDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import supershare.file.transfer.R;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayImageActivityTest {

    /**
     * TemporaryFolder gives each test a fresh directory, so the fixed name "photo.png" used by
     * png() never collides between tests, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheImageAndTapsToggleTheBarAndTheZoom() throws Exception {
        File png = png();
        ActivityController<DisplayImageActivity> controller = start(intent().putExtra("image_url", png.getPath()));
        Activity activity = controller.get();
        PhotoView photo = (PhotoView) activity.findViewById(R.id.id_image);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Exactly 40 by 30 shows the viewer decoded the generated file itself at full size, since
        // png() writes those dimensions.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        View bar = activity.findViewById(R.id.operation_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar only hides after settle(), because the detector waits out the double-tap timeout
        // to confirm that no second tap follows.
        tap(photo, SystemClock.uptimeMillis());
        settle();
        assertEquals(View.GONE, bar.getVisibility());
        tap(photo, SystemClock.uptimeMillis());
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Zoom mode is read back from the "easyclean" preferences file; the first double tap is
        // expected to turn the flag from false to true, and the second back to false.
        SharedPreferences prefs = activity.getSharedPreferences("easyclean", Context.MODE_PRIVATE);
        doubleTap(photo);
        // Each read uses the default opposite to the expected value, so the assertion fails if the
        // key was never written.
        assertTrue(prefs.getBoolean(PrefKeys.IMAGE_ZOOM_TYPE, false));
        assertEquals(View.VISIBLE, bar.getVisibility()); // no single tap
        doubleTap(photo);
        assertFalse(prefs.getBoolean(PrefKeys.IMAGE_ZOOM_TYPE, true));
        controller.destroy();
    }

    @Test
    public void shareSaveAndDetailsActOnTheFileOfTheIntentsData() throws Exception {
        // Registers a content provider under the "media" authority, so the save button's
        // MediaStore insert and the query below both have a provider to talk to.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File png = png();
        // A fixed modification time, 1500000000000 ms after the epoch, lets the dialog's date be
        // compared with the same instant formatted here.
        png.setLastModified(1500000000000L);
        // This time the file arrives as the intent's data Uri rather than the "image_url" extra
        // used in the first test.
        ActivityController<DisplayImageActivity> controller = start(intent().setData(Uri.fromFile(png)));
        Activity activity = controller.get();

        activity.findViewById(R.id.operation_share).performClick();
        // The share button launches a chooser, and the actual send intent is nested inside it
        // under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.operation_download).performClick();
        // await keeps idling until the toast text appears; by then the progress view must be
        // hidden again.
        await(() -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        // The row is looked up by its _data path, and a count of exactly one shows that the save
        // inserted the image once.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{png.getPath()}, null)) {
            assertEquals(1, rows.getCount());
        }

        activity.findViewById(R.id.operation_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof FileInfoDialog);
        assertEquals("photo.png", text(details, R.id.dialog_name));
        // Dark text on the dialog's white, though the viewer's theme gives light text.
        assertTrue(Color.luminance(((TextView) details.findViewById(R.id.dialog_ok)).getCurrentTextColor()) < 0.5f);
        assertEquals(png.getAbsolutePath(), text(details, R.id.dialog_path));
        assertEquals(Formatter.formatFileSize(activity, png.length()), text(details, R.id.dialog_size));
        // The expected checksum comes from the file's own bytes; BigInteger with signum 1 treats
        // the digest as unsigned, and %032x pads to 32 hex digits so leading zeros are kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(png.toPath()));
        // The checksum is worked out off the main thread and shows when it is done.
        assertEquals("", text(details, R.id.dialog_md5));
        await(() -> String.format("%032x", new BigInteger(1, md5)).equals(text(details, R.id.dialog_md5)));
        // SimpleDateFormat here uses the default locale and time zone, so the expected text
        // depends on the machine running the test.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1500000000000L)),
                text(details, R.id.dialog_modi_time));
        ImageView thumbnail = (ImageView) details.findViewById(R.id.dialog_image);
        // The thumbnail also appears later; a bitmap width of 40 shows it came from the test
        // image.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 40);
        controller.destroy();
    }

    private File png() throws Exception {
        // eraseColor fills every pixel, giving the file known content; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class);
    }

    /** Starts the viewer and waits until the image shows (it loads 200 ms after creation). */
    private static ActivityController<DisplayImageActivity> start(Intent intent) throws Exception {
        ActivityController<DisplayImageActivity> controller =
                Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
        // The main looper is paused under Robolectric, so its clock is moved on 200 ms to run the
        // delayed load, and await then covers whatever work is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PhotoView photo = (PhotoView) controller.get().findViewById(R.id.id_image);
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
        return controller;
    }

    private static void tap(View view, long down) {
        // Both events share the same down time and the up comes 50 ms later, short enough to count
        // as a tap at (10, 10) rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void doubleTap(View view) {
        // The second tap starts 100 ms after the first, inside the double-tap timeout, so the pair
        // is reported as one double tap; settle() then runs any delayed callbacks left over.
        long now = SystemClock.uptimeMillis();
        tap(view, now);
        tap(view, now + 100);
        settle();
    }

    /** Lets the double-tap timeout pass, so a single tap is confirmed. */
    private static void settle() {
        // The extra 200 ms margin past the timeout makes sure the delayed single-tap confirmation
        // has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 200));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s of wall-clock time, running TestSupport.idle() between
        // checks so that background results reach the views; it fails with "timed out" once the
        // deadline passes.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSupport.idle();
        }
    }
}
