package com.lanritia.videoaudiomixer.audiovideocutter;

import android.database.Cursor;

/**
 * One saved file of the media store, read from the row the cursor sits on.
 */
public class MediaItem {
    String path;
    String title;
    long size;
    long duration;

    public MediaItem(Cursor cursor) {
        path = cursor.getString(cursor.getColumnIndex("_data"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        size = cursor.getLong(cursor.getColumnIndex("_size"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
    }
}
