/*
 * scanMusic and scanVideos both run scanMedia over a MediaStore table, turning each row whose file
 * exists and is not empty into a ScannedFile. Only the music pass adds the artist and album art.
 * scan takes a separate route: it lists the plain files of one folder, chosen by source type, and
 * wraps them as FileEntry records with a type taken from the name. No state is kept between calls.
 */
package com.leaf.fasttransfer.file;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.leaf.fasttransfer.receiver.ConnectState;
import com.leaf.fasttransfer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music and videos from MediaStore, and lists the files the app keeps.
 */
public class FileScanner {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * Sort type 3 lists the newest first, any other by title.
     */
    private static String sortOrder(int sortType) {
        // For example, sortType 3 gives date_modified DESC, while 0 or any other value gives title
        // ASC.
        return sortType == 3 ? MediaStore.MediaColumns.DATE_MODIFIED + " DESC" : MediaStore.MediaColumns.TITLE + " ASC";
    }

    public static List<ScannedFile> scanMusic(Context context, int sortType) {
        return scanMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sortType, true);
    }

    public static List<ScannedFile> scanVideos(Context context, int sortType) {
        return scanMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sortType, false);
    }

    /**
     * Rows whose file is missing or empty are left out. Returns null when MediaStore gives no
     * cursor.
     */
    private static List<ScannedFile> scanMedia(Context context, Uri uri, int sortType, boolean music) {
        // A null projection asks for every column, and the getColumnIndexOrThrow calls below rely
        // on that.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, sortOrder(sortType));
        if (cursor == null) {
            return null;
        }
        List<ScannedFile> files = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ScannedFile file = new ScannedFile();
                file.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Checked before the other columns are read, so a skipped row costs only the path
                // lookup.
                if (!FileUtils.isNonEmptyFile(file.path)) {
                    continue;
                }
                file.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                file.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                file.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                if (music) {
                    file.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    // Every music row gets an album-art Uri from its album id, whether or not that
                    // album has art; video rows leave thumbUri null.
                    file.thumbUri = ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
                }
                files.add(file);
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * The files kept in the folder of one source: 1 the files received from the computer, 0 the
     * archives the phone zipped to send.
     */
    public static List<FileEntry> scan(Context context, int sourceType) {
        // Source 1 reads the received folder, which getReceiveFolder creates if needed; any other
        // value reads the app's external files folder, which is null when external storage is
        // unavailable.
        File folder = sourceType == 1 ? ConnectState.getReceiveFolder() : context.getExternalFilesDir(null);
        List<FileEntry> entries = new ArrayList<>();
        // listFiles gives null for a missing folder or a read error; both cases end in an empty
        // list.
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, and the order is whatever listFiles returns.
                if (file.isFile()) {
                    FileEntry entry = new FileEntry();
                    entry.name = file.getName();
                    entry.path = file.getAbsolutePath();
                    entry.type = FileUtils.getFileType(entry.name);
                    // status carries the source type, matching FileDao's 0 for shared and 1 for
                    // received.
                    entry.status = sourceType;
                    entries.add(entry);
                }
            }
        }
        return entries;
    }
}
