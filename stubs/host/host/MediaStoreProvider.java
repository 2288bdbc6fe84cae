/*
 * Stand-in for the device's media database (the "media" authority of MediaStore), in this
 * project's stubs/. Under Robolectric no provider answers content://media, so tests and runs
 * register this one (Robolectric.setupContentProvider(MediaStoreProvider.class, "media")); the app
 * never does. It keeps SQLite tables for images, audio, video, files and album art, holding the
 * rows that are inserted, and answers the app's own selections and sort orders.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] TABLES = {"images", "audio", "video", "file", "albumart"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " title TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, date_modified INTEGER,"
                            + " bucket_id INTEGER, bucket_display_name TEXT, artist TEXT, album_id INTEGER,"
                            + " duration INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** content://media/external/{images,audio,video}/media, .../file, .../audio/albumart, with an optional id. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 2 && segments.get(2).equals("albumart") ? "albumart" : segments.get(1);
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return "_id = " + last + (selection != null ? " AND (" + selection + ")" : "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), withId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, withId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
