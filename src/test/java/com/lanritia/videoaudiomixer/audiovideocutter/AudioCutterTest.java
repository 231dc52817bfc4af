/*
 * Robolectric tests of the audio cutter, reached from the launcher through the audio list. They
 * check the list rows, play and pause, the visualizer's waveform drawn in red, and saving a
 * selected range as an mp3. They also check replay after the end and releasing resources on close.
 * Two tests cover closing the screen, when record-audio permission is refused and when the player
 * cannot open the file. openCutter opens the cutter on a given row of the list.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing onto a Bitmap give real pixels for hasRed to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioCutterTest {

    /** From the launcher to AudioSystem on the list's row at position. */
    private AudioSystem openCutter(int position) {
        MainActivity home = launch();
        home.findViewById(R.id.audiocutter).performClick();
        AudioTableActivityOther list = next(home, AudioTableActivityOther.class);
        // Taps the given row of the audio list, then returns the cutter screen that the tap
        // opened.
        tapRow(list.findViewById(R.id.listView), position);
        return next(list, AudioSystem.class);
    }

    @Test
    public void playsShowsAndSavesTheRangeAsMp3() {
        TestDevice.setUp(true);
        File music = folder("Music");
        File shortOne = audio(music, "short.m4a", 3);
        audio(music, "long.mp3", 8);
        MainActivity home = launch();
        home.findViewById(R.id.audiocutter).performClick();
        AudioTableActivityOther list = next(home, AudioTableActivityOther.class);
        ListView rows = list.findViewById(R.id.listView);
        // The list gets its adapter only once the background load is done, so the test waits
        // before reading rows.
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getChildCount());
        assertEquals("short.m4a", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("00:00:03", ((TextView) rows.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
        // The expected size text comes from the app's own formatter, so the check follows whatever
        // rounding it uses.
        assertEquals(AudioTableActivity.formatFileSize(shortOne.length()),
                ((TextView) rows.getChildAt(0).findViewById(R.id.size1)).getText().toString());
        assertEquals("00:00:08", ((TextView) rows.getChildAt(1).findViewById(R.id.textView2)).getText().toString());
        tapRow(rows, 1);
        AudioSystem cutter = next(list, AudioSystem.class);

        // Row 1 is the 8-second long.mp3. The cutter shows 00:00:08 as its maximum and starts
        // playing at once.
        assertEquals("00:00:08", ((TextView) cutter.findViewById(R.id.max_dur)).getText().toString());
        assertTrue(cutter.mediaPlayer.isPlaying());
        cutter.findViewById(R.id.play_pause_button).performClick();
        assertFalse(cutter.mediaPlayer.isPlaying());
        cutter.findViewById(R.id.play_pause_button).performClick();
        assertTrue(cutter.mediaPlayer.isPlaying());

        // The device's visualizer captures a waveform; the view draws it in red.
        byte[] wave = new byte[256];
        // 256 samples of a sine with amplitude 100, each within -100 to 100, so each one fits in a
        // byte.
        for (int i = 0; i < wave.length; i++) {
            wave[i] = (byte) (100 * Math.sin(i / 8.0));
        }
        ShadowVisualizer visualizer = Shadow.extract(cutter.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, Math.min(wave.length, waveform.length));
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        // Sample 10 is 100 * sin(1.25), about 94.9, which the byte cast truncates to 94. It must
        // reach the view's waveform array unchanged.
        assertEquals(wave[10], cutter.waveformView.waveform[10]);
        Bitmap drawn = Bitmap.createBitmap(cutter.waveformView.getWidth(), cutter.waveformView.getHeight(),
                Bitmap.Config.ARGB_8888);
        cutter.waveformView.draw(new Canvas(drawn));
        assertTrue(hasRed(drawn));

        // Selects 1500 to 6000 ms of 8000 ms, so the saved file should last 6000 - 1500 = 4500 ms,
        // about 4.5 seconds.
        selectRange(cutter, 1500, 6000, 8000);
        // ffmpeg's start time keeps the range start's milliseconds.
        assertEquals(String.format("00:00:%02d.%03d", cutter.startPositionMs / 1000, cutter.startPositionMs % 1000),
                cutter.startTime);
        cutter.onOptionsItemSelected(new RoboMenuItem(R.id.action));
        File output = savedAndListed(cutter, ".mp3", AudioFile.class);
        // The output is named after the source, long.mp3, plus digits and another .mp3.
        assertTrue(output.getName().matches("long\\.mp3\\d+\\.mp3"));
        assertEquals(4.5, seconds(output), 0.5);
        assertTrue(list.isFinishing());
    }

    @Test
    public void afterPlayingToTheEndPlayAndPauseStillWorkAndClosingReleasesThePlayer() {
        TestDevice.setUp(true);
        audio(folder("Music"), "short.mp3", 2);
        AudioSystem cutter = openCutter(0);
        MediaPlayer player = cutter.mediaPlayer;
        // Idling 3 seconds runs the 2-second file past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(cutter.reachedEnd);
        View bar = ((ViewGroup) cutter.findViewById(R.id.seeklayout_new)).getChildAt(0);
        // After the end, the test drags on the range bar and checks that play and pause still
        // work.
        drag(bar, 0, x(bar, 500, player.getDuration()));
        shadowOf(Looper.getMainLooper()).idle();
        cutter.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        cutter.findViewById(R.id.play_pause_button).performClick();
        assertFalse(player.isPlaying());

        close(cutter);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Closing releases the visualizer, so querying it afterwards throws IllegalStateException.
        assertThrows(IllegalStateException.class, cutter.visualizer::getEnabled);
        assertFalse(cutter.uiHandler.hasMessagesOrCallbacks());
    }

    /**
     * Scans every pixel for exact Color.RED and returns true at the first one found.
     */
    private static boolean hasRed(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void closesWhenRecordAudioIsRefused() {
        TestDevice.setUp(false);
        audio(folder("Music"), "long.mp3", 8);
        AudioSystem cutter = openCutter(0);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(cutter).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the permission request with a refusal, which must close the cutter.
        cutter.onRequestPermissionsResult(cutter.permissionRequestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void closesOnAFileThePlayerCannotOpen() throws Exception {
        TestDevice.setUp(true);
        // Four arbitrary bytes under an mp3 name. Scanning them puts the file into the media store
        // with the playable one.
        File broken = new File(folder("Music"), "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        audio(folder("Music"), "fine.mp3", 2);
        android.media.MediaScannerConnection.scanFile(org.robolectric.RuntimeEnvironment.getApplication(),
                new String[]{broken.getAbsolutePath()}, null, null);
        // The test expects row 1 to be the broken file: no player is kept, the screen finishes and
        // a toast says the file is not supported.
        AudioSystem cutter = openCutter(1);
        assertSame(null, cutter.mediaPlayer);
        assertTrue(cutter.isFinishing());
        assertEquals("file not support", ShadowToast.getTextOfLatestToast());
    }
}
