/*
 * Device stand-in under Robolectric: the device's media store provider (authority "media"), in
 * place of Robolectric's FakeMediaProvider, which cannot index files that an app wrote itself.
 * It keeps one row per media file with the legacy columns the app reads; the media scanner
 * stand-in (ShadowMediaScanner) fills and prunes it.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.List;

/** Video and audio rows under content://media/external/{video,audio}/media. */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
            + "title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, "
            + "datetaken INTEGER, date_added INTEGER, bucket_id INTEGER, bucket_display_name TEXT, "
            + "is_music INTEGER)";
    private SQLiteDatabase db;

    /** Registers a new, empty store for the authority "media". */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        db.execSQL("CREATE TABLE audio " + COLUMNS);
        return true;
    }

    /** "video" or "audio" for a media URI, null for any other (thumbnails among them). */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 2 && segments.get(2).equals("media") ? segments.get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        // As the platform does, the selection goes to SQLite inside parentheses.
        return db.query(table, projection, selection == null ? null : "(" + selection + ")",
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
