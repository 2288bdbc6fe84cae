/*
 * Checks ZipUtils.zipFiles through a listener that records what happened. In the first test, two
 * files with the same name from different folders both land in the archive, and the second is
 * renamed. In the second test, a missing input, or a cancel raised during the run, ends in
 * onCancelled and never in onFinished. The cancel flag is static, so each test clears it first,
 * and the cancel case clears it again in finally so later tests start clean.
 */
package com.leaf.fasttransfer.util;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** What a zip run reported; a cancelled archive is discarded, as the picker does. */
    private static class Outcome implements ZipUtils.ZipListener {
        /**
         * Counts onCancelled calls; each failing run is expected to produce exactly one.
         */
        int cancels;
        File finished;

        public void onStart() {
        }

        public void onProgress(String name, int progress) {
        }

        public void onFinished(File file) {
            finished = file;
        }

        public void onCancelled(File file) {
            cancels++;
            // This delete is why the failed archive no longer exists when the failure test checks
            // for it.
            file.delete();
        }
    }

    @Test
    public void filesOfOneNameFromTwoFoldersAreBothZipped() throws Exception {
        ZipUtils.setCancelled(false);
        Outcome outcome = new Outcome();
        // The third argument, 8, is the sum of the two file sizes, 3 + 5.
        ZipUtils.zipFiles(context, Arrays.asList(write("a/notes.txt", 3), write("b/notes.txt", 5)), 8, outcome);

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(outcome.finished)) {
            zip.stream().forEach(entry -> names.add(entry.getName() + ":" + entry.getSize()));
        }
        // The second notes.txt becomes notes(1).txt, with the counter placed before the extension,
        // and it keeps its 5 bytes.
        assertEquals(Arrays.asList("notes.txt:3", "notes(1).txt:5"), names);
    }

    @Test
    public void aFailedOrCancelledZipIsNotReportedAsFinished() throws Exception {
        ZipUtils.setCancelled(false);
        String a = write("a.bin", 10000);
        Outcome failed = new Outcome();
        // gone.bin is never written, yet zipFiles still returns the archive File, which the
        // listener has already deleted.
        File zip = ZipUtils.zipFiles(context, Arrays.asList(a, folder.getRoot() + "/gone.bin"), 10000, failed);
        assertNull(failed.finished);
        assertEquals(1, failed.cancels);
        assertFalse(zip.exists());

        // Sets the static cancel flag from inside the run, at the first progress report.
        Outcome cancelled = new Outcome() {
            @Override
            public void onProgress(String name, int progress) {
                ZipUtils.setCancelled(true);
            }
        };
        try {
            // 30000 is the total of the three 10000-byte files.
            ZipUtils.zipFiles(context, Arrays.asList(a, write("b.bin", 10000), write("c.bin", 10000)), 30000, cancelled);
        } finally {
            ZipUtils.setCancelled(false);
        }
        assertNull(cancelled.finished);
        assertEquals(1, cancelled.cancels);
    }

    private String write(String name, int size) throws Exception {
        File file = new File(folder.getRoot(), name);
        // mkdirs creates the a/ and b/ folders for the nested names.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }
}
