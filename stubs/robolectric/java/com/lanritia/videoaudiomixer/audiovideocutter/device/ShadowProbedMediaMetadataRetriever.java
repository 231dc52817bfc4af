/*
 * Device stand-in under Robolectric: the device's MediaMetadataRetriever reads a file's duration
 * from the file. Robolectric's answers only registered metadata; this one registers
 * METADATA_KEY_DURATION from ffprobe for any file path it is given.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaMetadataRetriever.class)
public class ShadowProbedMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), uri.getPath());
        super.setDataSource(context, uri);
    }

    private static void register(DataSource source, String path) {
        long duration = Probe.durationMs(path);
        if (duration >= 0) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
    }
}
