/*
 * A single Robolectric test of the image picker fragment shown inside FileActivity with
 * showFragment under the tag "alter". Two images in a "Screenshots" bucket are inserted into the
 * fake media store. The test checks that the folder list shows one row with a count of 2. Tapping
 * that row opens a grid in the same fragment, newest first. ImageConfig's shared handleBack closes
 * the grid and returns true, then returns false with nothing open. Each checkbox toggles only its
 * own image, and since rows and selection update asynchronously, each check polls through waitFor.
 */
package com.leaf.fasttransfer.image;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.file.FileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import supershare.file.transfer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagesAlterFragmentTest {

    @Test
    public void shownWithShowFragmentItListsFoldersAndShowsAGridThatBackHidesAndCheckboxesSelect() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 2; i++) {
            File file = new File(context.getExternalFilesDir(null), "shot" + i + ".png");
            // Three bytes are enough here: the rows come from the store entries, not from decoding
            // the files.
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", "shot" + i);
            // date_modified is the loop index, so shot2 is the newer image.
            values.put("date_modified", i);
            values.put("bucket_id", 5);
            values.put("bucket_display_name", "Screenshots");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        FileActivity activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        activity.showFragment(ImagesAlterFragment.class, null, "alter", false);
        TestSupport.idle();
        // Views are looked up inside the fragment found by its tag.
        View root = activity.getSupportFragmentManager().findFragmentByTag("alter").getView();
        AbsListView folders = (AbsListView) root.findViewById(R.id.listview);
        AbsListView grid = (AbsListView) root.findViewById(R.id.image_gridview);
        View gridLayout = root.findViewById(R.id.grid_layout);
        waitFor(() -> folders.getChildCount() == 1);
        assertEquals("Screenshots", text(folders.getChildAt(0), R.id.bucket_name));
        assertEquals("2", text(folders.getChildAt(0), R.id.bucket_count));
        // The grid stays hidden until a folder is tapped.
        assertEquals(View.GONE, gridLayout.getVisibility());

        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // The grid layout shows straight after the tap; its rows fill later, so they are awaited.
        assertEquals(View.VISIBLE, gridLayout.getVisibility());
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("shot2", text(grid.getChildAt(0), R.id.file_name));
        // The first back is consumed by closing the grid; the second finds nothing to close and
        // returns false.
        assertTrue(ImageConfig.getInstance().handleBack());
        assertEquals(View.GONE, gridLayout.getVisibility());
        assertFalse(ImageConfig.getInstance().handleBack());

        // The folder is opened again because back hid the grid.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        waitFor(() -> grid.getChildCount() == 2);
        View box = grid.getChildAt(1).findViewById(R.id.checkbox);
        assertTrue(box.performClick());
        // Selection is applied after main-looper work, so it is awaited rather than asserted at
        // once.
        waitFor(box::isSelected);
        assertEquals(View.VISIBLE, gridLayout.getVisibility());
        // Only the tapped image is selected, and a second tap clears it.
        assertFalse(grid.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertTrue(box.performClick());
        waitFor(() -> !box.isSelected());
        activity.finish();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checks first, then sleeps 10 ms and idles the main looper between checks; fails after five
     * seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            TestSupport.idle();
        }
    }
}
