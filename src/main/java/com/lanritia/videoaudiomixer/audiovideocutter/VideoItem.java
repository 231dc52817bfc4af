package com.lanritia.videoaudiomixer.audiovideocutter;

import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * One video of a media store query, read from the row the cursor sits on, with its id and a
 * thumbnail once one is loaded.
 */
public class VideoItem extends MediaItem {
    long id;
    Bitmap thumbnail;

    public VideoItem(Cursor cursor) {
        super(cursor);
        id = cursor.getLong(cursor.getColumnIndex("_id"));
    }
}
