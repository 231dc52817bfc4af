/*
 * Device stand-in under Robolectric: the device's media scanner. Robolectric's own shadow only
 * records the paths; this one indexes each file into the media store stand-in
 * (MediaStoreProvider), or drops the row of a path that no longer exists, and then calls the
 * listener's onScanCompleted(path, uri) as a device does.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            String mimeType = mimeTypes != null && mimeTypes[i] != null ? mimeTypes[i] : mimeType(paths[i]);
            Uri uri = scan(context.getContentResolver(), new File(paths[i]), mimeType);
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }

    private static String mimeType(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MIME_TYPES.get(extension);
    }

    /** Indexes the file and returns its row's URI; null where the path is gone or no media. */
    private static Uri scan(ContentResolver resolver, File file, String mimeType) {
        if (!file.isFile()) {
            String[] path = {file.getAbsolutePath()};
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", path);
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?", path);
            return null;
        }
        boolean audio = mimeType != null && mimeType.startsWith("audio/");
        if (!audio && (mimeType == null || !mimeType.startsWith("video/"))) {
            return null;
        }
        String name = file.getName();
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mimeType);
        values.put("_size", file.length());
        values.put("duration", Probe.durationMs(file.getAbsolutePath()));
        values.put("datetaken", file.lastModified());
        values.put("date_added", System.currentTimeMillis() / 1000);
        // As on a device, a folder's bucket id is the hash of its lower-cased path.
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("is_music", audio ? 1 : 0);
        return resolver.insert(audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
