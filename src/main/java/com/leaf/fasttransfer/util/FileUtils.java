package com.leaf.fasttransfer.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.leaf.fasttransfer.base.LeafApplication;
import com.leaf.fasttransfer.image.ImageLoader;
import com.leaf.fasttransfer.play.DisplayImageActivity;
import com.leaf.fasttransfer.play.PlayActivity;
import com.leaf.fasttransfer.service.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import supershare.file.transfer.R;

/**
 * File helpers: types, icons, opening, deleting, gallery, sizes and checksums.
 */
public class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The file path behind a file or content Uri, or null when there is none.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The MIME type guessed from the file name's extension, or null. */
    public static String getMimeType(String name) {
        // Only the extension is looked up: the lookup cuts a whole name at '#' or '?'.
        return name == null ? null
                : URLConnection.guessContentTypeFromName("." + name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * The transfer type of a file name: 0 image, 1 video, 2 music, 3 document, 4 pdf, 11 zip.
     */
    public static int getFileType(String name) {
        String mime = getMimeType(name);
        if (mime == null) {
            return 3;
        } else if (mime.startsWith("image/")) {
            return 0;
        } else if (mime.startsWith("video/")) {
            return 1;
        } else if (mime.startsWith("audio/")) {
            return 2;
        } else if (mime.equals("application/pdf")) {
            return 4;
        } else if (mime.equals("application/zip")) {
            return 11;
        }
        return 3;
    }

    /** Adds the image file to the device's gallery (MediaStore). */
    public static void addPicToGallery(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getName()));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds. Returns true when the path is gone.
     */
    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getAbsolutePath());
            }
        }
        file.delete();
        return !file.exists();
    }

    /** True when the path names a regular file holding at least one byte. */
    public static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Opens the file: an image in DisplayImageActivity, a video in PlayActivity, anything else
     * with the system's viewer for its MIME type.
     */
    public static void openFileItem(FileItem item) {
        if (item == null || TextUtils.isEmpty(item.path)) {
            return;
        }
        Context context = LeafApplication.getInstance();
        Intent intent;
        if (item.type == 0) {
            intent = new Intent(context, DisplayImageActivity.class).putExtra("image_url", item.path);
        } else if (item.type == 1) {
            intent = new Intent(context, PlayActivity.class).putExtra("video_url", item.path);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(item.path)), getMimeType(item.path));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("FileUtils", "no viewer for " + item.path, e);
        }
    }

    /**
     * Shows the icon of the file's type; with loadImage an image file shows itself.
     */
    public static void setFileThumbnail(ImageView view, File file, boolean loadImage) {
        int type = getFileType(file.getName());
        if (type == 0) {
            if (loadImage) {
                ImageLoader.getInstance().display(view, file.getAbsolutePath(), R.mipmap.img_bucket_icon, null);
            } else {
                view.setImageResource(R.mipmap.img_bucket_icon);
            }
        } else if (type == 1) {
            view.setImageResource(R.mipmap.thumb_video_item_icon);
        } else if (type == 2) {
            view.setImageResource(R.mipmap.thumb_music_item_icon);
        } else {
            view.setImageResource(R.mipmap.thumb_text_icon);
        }
    }

    /**
     * Counts the paths: [0] files, [1] folders, [2] total size in bytes (folders with all they
     * hold), each as a decimal string.
     */
    public static String[] summarize(List<String> paths) {
        long files = 0;
        long folders = 0;
        long size = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                folders++;
            } else if (file.isFile()) {
                files++;
            }
            size += sizeOf(file);
        }
        return new String[]{String.valueOf(files), String.valueOf(folders), String.valueOf(size)};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** The MD5 of the file's bytes as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
