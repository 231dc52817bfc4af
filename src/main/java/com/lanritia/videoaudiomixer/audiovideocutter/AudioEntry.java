package com.lanritia.videoaudiomixer.audiovideocutter;

import android.database.Cursor;

/**
 * One audio file of the media store, read from the row the cursor sits on.
 */
public class AudioEntry {
    String title;
    String path;
    long size;
    long duration;

    public AudioEntry(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndex("_display_name"));
        path = cursor.getString(cursor.getColumnIndex("_data"));
        size = cursor.getLong(cursor.getColumnIndex("_size"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
    }
}
