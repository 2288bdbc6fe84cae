/*
 * Packs a list of files into one zip archive in the app's external files folder and reports
 * progress through a ZipListener. Each file is copied in 4096-byte chunks into an entry named
 * after the file, with a number added when the name repeats. A static cancelled flag, set through
 * setCancelled, is read after each chunk and is shared by every call; on cancel the loop stops
 * after the current file and onCancelled receives the archive. Otherwise onFinished receives it,
 * or onCancelled after an exception, and the file is returned in every case.
 */
package com.leaf.fasttransfer.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 功能描述：文件压缩的一些工具类
 */
public class ZipUtils {
    private static boolean cancelled = false;

    /**
     * 压缩多个文件
     */
    public static File zipFiles(Context context, List<String> filePaths, long totalSize, ZipListener listener) {
        //生成zip的文件名
        String zipName = "zip_" +
                filePaths.size() + "files_"
                + formatTime(System.currentTimeMillis());

        // The name counts every path given, including empty ones that are later skipped; for
        // example, three paths give zip_3files_ followed by the formatted time.
        File temp = context.getApplicationContext().getExternalFilesDir(null);
        File zipFile = new File(temp, zipName + ".zip");

        if (listener != null) listener.onStart();
        // Creates the empty file up front when it does not exist yet; a failure here is only
        // logged.
        if (zipFile == null || !zipFile.isFile()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                Log.e("ZipUtils", "createNewFile exception", e);
                e.printStackTrace();
            }
        }
        ZipOutputStream out = null;
        boolean failed = false;
        // Entry names already in the archive; a second file of the same name gets a number.
        Set<String> entryNames = new HashSet<>();
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte[] buf = new byte[4096];
            int len;
            long currentProgress = 0;
            for (int i = 0; i < filePaths.size(); i++) {
                String filepath = filePaths.get(i);
                // Empty paths are skipped and produce no entry and no progress.
                if (TextUtils.isEmpty(filepath)) continue;
                // The entry name is the part after the last slash, or the whole path if it has
                // none.
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                FileInputStream in = new FileInputStream(filepath);

                BufferedInputStream bis = new BufferedInputStream(in, 4096);
                try {
                    String entryName = filename;
                    // add returns false for a name already used, so the loop tries numbered names
                    // until one is new. report.pdf becomes report(1).pdf, then report(2).pdf;
                    // readme, which has no extension, becomes readme(1).
                    for (int n = 1; !entryNames.add(entryName); n++) {
                        entryName = filename.replaceFirst("(\\.[^.]*)?$", "(" + n + ")$1");
                    }
                    out.putNextEntry(new ZipEntry(entryName));
                    //从输入文件中读取字节的数据写到ZIP输出流中
                    while ((len = bis.read(buf, 0, buf.length)) != -1) {
                        out.write(buf, 0, len);
                        //如果取消压缩，停止当前文件
                        if (listener != null) {
                            if (cancelled) {
                                // This leaves the current file's read loop; the outer loop then
                                // reports the cancel and stops.
                                break;
                            } else {
                                currentProgress += len;
                                // Percent is bytes so far times 100 over totalSize. For example,
                                // 2048 of 8192 bytes gives 25.
                                listener.onProgress(filename, (int) ((currentProgress * 100) / totalSize));
                            }
                        }
                    }
                } finally {
                    // Closes each input file even when reading or writing throws.
                    bis.close();
                }
                // A cancel ends the whole archive here, after the current file's entry, and
                // reports onCancelled once; the later check skips the listener because cancelled
                // is still set.
                if (listener != null && cancelled) {
                    listener.onCancelled(zipFile);
                    break;
                }
            }
        } catch (Exception e) {
            failed = true;
            Log.e("ZipUtils", "zip exception", e);
            e.printStackTrace();
        } finally {
            // Closing the zip stream finishes the archive; an error here is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("ZipUtils", "zip exception", e);
                    e.printStackTrace();
                }
            }
        }
        // After a caught exception the partial archive goes to onCancelled, to be discarded, not to
        // onFinished.
        if (listener != null && !cancelled) {
            if (failed) listener.onCancelled(zipFile);
            else listener.onFinished(zipFile);
        }
        // The file is returned whether the run finished, was cancelled or failed.
        return zipFile;
    }

    /**
     * 时间格式化
     */
    public static String formatTime(long time) {
        // Hyphens instead of colons keep the time usable in a file name; the default locale is
        // used.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(time);
    }

    public static void setCancelled(boolean cancelled) {
        // The flag stays set until it is called again with false, so it also stops any later
        // zipFiles call that reaches the check.
        ZipUtils.cancelled = cancelled;
    }

    /**
     * 功能描述：压缩的监听类
     */
    public interface ZipListener {
        /**
         * Called before the archive file is created or written.
         */
        void onStart();
        /**
         * @param name     当前文件名
         * @param progress 进度，值为0-100
         */
        void onProgress(String name, int progress);

        void onFinished(File file);

        /**
         * 取消
         *
         * @param tempFile 临时文件
         */
        void onCancelled(File tempFile);
    }

}
