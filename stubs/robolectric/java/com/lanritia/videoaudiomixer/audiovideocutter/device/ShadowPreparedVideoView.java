/*
 * Device stand-in under Robolectric: on a device a VideoView prepares its video once a path is
 * set and then calls its OnPreparedListener with the MediaPlayer behind it. Robolectric's
 * VideoView never does; this one does so on the main thread, with a MediaPlayer opened on the
 * path.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

@Implements(VideoView.class)
public class ShadowPreparedVideoView extends ShadowVideoView {
    private String preparedPath;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        prepareLater();
    }

    @Implementation
    @Override
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
        prepareLater();
    }

    private void prepareLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = getVideoPath();
                MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
                if (path == null || listener == null || path.equals(preparedPath)) {
                    return;
                }
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (IOException e) {
                    return;
                }
                preparedPath = path;
                setDuration(player.getDuration());
                listener.onPrepared(player);
            }
        });
    }
}
