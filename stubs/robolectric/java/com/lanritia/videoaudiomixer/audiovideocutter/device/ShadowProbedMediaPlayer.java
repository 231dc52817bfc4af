/*
 * Device stand-in under Robolectric: the device's media player knows each file's length from the
 * file itself. Robolectric's player needs media info registered for every data source; this one
 * registers it from ffprobe for any file it is given, and a file without media fails to open, as
 * on a device.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowProbedMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        register(DataSource.toDataSource(context, uri), uri.getPath());
        super.setDataSource(context, uri);
    }

    private static void register(DataSource source, String path) {
        long duration = Probe.durationMs(path);
        if (duration < 0) {
            addException(source, new IOException("Cannot open " + path));
        } else {
            addMediaInfo(source, new MediaInfo((int) duration, 0));
        }
    }
}
