/*
 * Stores transfer records in one SQLite table reached through a lazily made DbHelper. Each public
 * method goes through database(), which builds the helper from the Application context on first
 * use and rebuilds it if that context changes. insert writes a FileItem and sets its recordId,
 * query reads the items of one status back, newest first, and deleteRecord removes rows by path or
 * by id.
 */
package com.leaf.fasttransfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.leaf.fasttransfer.base.LeafApplication;
import com.leaf.fasttransfer.service.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer records: one row for each file the phone shared (status 0) or received from the
 * computer (status 1).
 */
public class FileDao {

    private static final String TABLE = "files";

    /**
     * Shared by all callers; it is created and replaced only inside the synchronized database().
     */
    private static DbHelper helper;

    private static class DbHelper extends SQLiteOpenHelper {
        /**
         * Kept so database() can tell whether this helper was made for the current Application
         * instance.
         */
        final Context context;

        DbHelper(Context context) {
            super(context, "transfer.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // time holds System.currentTimeMillis() at insert, and query sorts on it; status holds
            // 0 for shared or 1 for received.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT,"
                    + " thumbnail TEXT, type INTEGER, status INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase database() {
        Context context = LeafApplication.getInstance();
        // A helper made for another context is closed before a new one takes its place.
        if (helper == null || helper.context != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Records the item now, with its file's name when it has none, and sets its recordId.
     */
    public static void insert(FileItem item) {
        ContentValues values = new ContentValues();
        // For example, a null name with path /x/a.jpg stores a.jpg.
        values.put("name", item.name != null ? item.name : new File(item.path).getName());
        values.put("path", item.path);
        values.put("thumbnail", item.thumbnail);
        values.put("type", item.type);
        values.put("status", item.status);
        values.put("time", System.currentTimeMillis());
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        item.recordId = database().insert(TABLE, null, values);
    }

    /**
     * Deletes the records of the path, and the record with the id.
     */
    public static void deleteRecord(String path, String recordId) {
        // A row matching either the path or the id is removed, so a path with several records
        // loses all of them.
        database().delete(TABLE, "path = ? OR _id = ?", new String[]{String.valueOf(path), recordId});
    }

    /**
     * The records of one status, newest first; limit -1 gives all of them.
     */
    public static List<FileItem> query(int status, int limit) {
        List<FileItem> items = new ArrayList<>();
        Cursor cursor = database().query(TABLE, null, "status = ?", new String[]{String.valueOf(status)},
                null, null, "time DESC, _id DESC", limit >= 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                FileItem item = new FileItem();
                item.recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                item.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
                item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                // Taken from the argument, because the selection already fixes it.
                item.status = status;
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
