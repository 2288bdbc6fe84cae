/*
 * Checks that file records stored through FileDao come back from FileListLoader newest first,
 * split by status and cut to a limit. It also checks that reset drops only the records whose file
 * has been deleted. Each record points at a real empty file in a JUnit temporary folder, so
 * deleting the file on disk is the change that reset sees.
 */
package com.leaf.fasttransfer.service;

import com.leaf.fasttransfer.db.FileDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileListLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsOfEachStatusComeBackNewestFirstAndLimited() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "d.txt"}) {
            record(0, name);
        }
        // This one status-1 record is what getOtherFiles should return; the four status-0 records
        // fill getFiles.
        record(1, "up.png");

        assertEquals(Arrays.asList("d.txt", "c.txt", "b.txt", "a.txt"), names(FileListLoader.getFiles()));
        // With arguments 0 and 2 the expected result is the two newest status-0 names, d.txt then
        // c.txt.
        assertEquals(Arrays.asList("d.txt", "c.txt"), names(FileListLoader.loadFiles(0, 2)));
        List<FileItem> received = FileListLoader.getOtherFiles();
        assertEquals(Arrays.asList("up.png"), names(received));
        assertEquals(1, received.get(0).status);
        // The stored path is the full temporary-folder path given to FileDao, and the loader must
        // hand it back equal.
        assertEquals(new File(folder.getRoot(), "up.png").getPath(), received.get(0).path);

        // reset() forgets the records whose file is gone, and only those.
        new File(folder.getRoot(), "c.txt").delete();
        FileListLoader.reset();
        assertEquals(Arrays.asList("d.txt", "b.txt", "a.txt"), names(FileListLoader.getFiles()));
        assertEquals(Arrays.asList("up.png"), names(FileListLoader.getOtherFiles()));
    }

    private void record(int status, String name) throws Exception {
        File file = folder.newFile(name);
        FileItem item = new FileItem();
        item.path = file.getPath();
        item.status = status;
        FileDao.insert(item);
        // Without the pause, two inserts could share a time, and the newest-first order would not
        // be fixed.
        Thread.sleep(3); // distinct record times
    }

    private static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.name);
        }
        return names;
    }
}
