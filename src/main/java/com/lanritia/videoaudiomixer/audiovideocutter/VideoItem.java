package com.lanritia.videoaudiomixer.audiovideocutter;

import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * One video of a media store query, read from the row the cursor sits on.
 */
public class VideoItem {
    long id;
    String title;
    String path;
    long size;
    long duration;
    Bitmap thumbnail;

    public VideoItem(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        path = cursor.getString(cursor.getColumnIndex("_data"));
        size = cursor.getLong(cursor.getColumnIndex("_size"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
    }
}
