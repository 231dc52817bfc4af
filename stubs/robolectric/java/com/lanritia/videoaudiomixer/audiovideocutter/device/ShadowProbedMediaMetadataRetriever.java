/*
 * Device stand-in under Robolectric: the device's MediaMetadataRetriever reads a file's duration
 * and frames from the file. Robolectric's answers only registered metadata and frames; this one
 * registers METADATA_KEY_DURATION from ffprobe for any file path it is given, and takes the frame
 * at a time with ffmpeg.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowProbedMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(DataSource.toDataSource(path), path);
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), uri.getPath());
        path = uri.getPath();
        super.setDataSource(context, uri);
    }

    /** The frame shown at timeUs, decoded from the PNG that ffmpeg makes of it; null if none. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (path == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1e6),
                    "-i", path, "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-").start();
            byte[] png = process.getInputStream().readAllBytes();
            process.waitFor();
            return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static void register(DataSource source, String path) {
        long duration = Probe.durationMs(path);
        if (duration >= 0) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
    }
}
