package com.leaf.fasttransfer.receiver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.leaf.fasttransfer.base.LeafApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the small previews that the transfer page shows for shared images and videos.
 */
public class FileThumbnails {

    private static final int SIZE = 96;

    /**
     * Writes a SIZE x SIZE JPEG of the image (type 0) or of a frame of the video (type 1) to the
     * app's own thumbnails folder and returns its path, or null when none can be made.
     */
    public static String generateThumbnail(File file, int type) {
        Bitmap bitmap;
        if (type == 1) {
            bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= SIZE && options.outHeight / (sample * 2) >= SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        if (bitmap == null) {
            return null;
        }
        File folder = new File(LeafApplication.getInstance().getFilesDir(), "thumbnails");
        folder.mkdirs();
        File thumbnail = new File(folder, Integer.toHexString(file.getAbsolutePath().hashCode()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            ThumbnailUtils.extractThumbnail(bitmap, SIZE, SIZE).compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumbnail.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
