/*
 * Drives the audio-extraction screen as a user would. It goes from the launcher through the folder
 * and video lists, selects a range, saves it, and checks the output file and the list that shows
 * it. It also checks that closing the screen cleans up its preview player, and how a range becomes
 * time strings. Before each test, setUp installs a fresh media store and grants the permissions.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    @Before
    public void setUp() {
        TestDevice.setUp(true);
    }

    /** From the launcher through the folder and video lists to Get_Audio on a 6 s video. */
    private static Get_Audio openExtractor() {
        // The video must exist and be scanned before launch so that the folder list can find it.
        video(folder("Camera"), "holiday.mp4", 6, true);
        MainActivity home = launch();
        home.findViewById(R.id.extrectaudio).performClick();
        VFileOtherItemClickListener folders = next(home, VFileOtherItemClickListener.class);
        // Row 0 is taken to be Camera, the only folder here that holds a video.
        tapRow(folders.findViewById(R.id.listViewAlbum), 0);
        ShowAlbumVideosNext videos = next(folders, ShowAlbumVideosNext.class);
        tapRow(videos.findViewById(R.id.album_wise_images_gridview), 0);
        Get_Audio extractor = next(videos, Get_Audio.class);
        assertEquals("holiday", ((TextView) extractor.findViewById(R.id.tvvideoname)).getText().toString());
        return extractor;
    }

    @Test
    public void savesTheRangesSoundAsAnAacFile() {
        Get_Audio extractor = openExtractor();
        assertEquals("00:00:06", ((TextView) extractor.findViewById(R.id.max_dur)).getText().toString());

        // Moves the start thumb to 2500 ms and the end thumb to 5000 ms of 6000, so the output
        // should last about 2.5 s (checked within 0.5 s).
        selectRange(extractor, 2500, 5000, 6000);
        extractor.onOptionsItemSelected(new RoboMenuItem(R.id.action));
        // Expects exactly one .aac file in MXAudiovideoMixer, the extractor finishing, and the
        // AudioFile list showing that file as its only row.
        File output = savedAndListed(extractor, ".aac", AudioFile.class);
        assertTrue(output.getName().matches("holiday\\d+\\.aac"));
        assertEquals(2.5, seconds(output), 0.5);
        // The two earlier list screens, reached through their static currentActivity, must also be
        // finishing after a save.
        assertTrue(VFileOtherItemClickListener.currentActivity.isFinishing());
        assertTrue(ShowAlbumVideosNext.currentActivity.isFinishing());
    }

    @Test
    public void closingReleasesThePreviewAudioAndStopsTheTicker() {
        audio(folder("Music"), "tune.mp3", 3);
        Get_Audio extractor = openExtractor();
        extractor.findViewById(R.id.button).performClick();
        // Answers the picker opened by the button with row 0, the 3 s tune, which becomes the
        // screen's preview player.
        pickAudio(extractor, 0);
        MediaPlayer preview = extractor.audioPlayer;
        extractor.findViewById(R.id.buttonplay).performClick();
        assertTrue(preview.isPlaying());

        close(extractor);
        // END is the state a MediaPlayer reaches after release(), so closing must release the
        // preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        // No pending messages or callbacks on videoHandler means the playback ticker was removed
        // on close.
        assertFalse(extractor.videoHandler.hasMessagesOrCallbacks());
    }

    @Test
    public void rangeTimesKeepTheirMilliseconds() {
        // Built without the extras that openExtractor's path passes, so no video is loaded.
        Get_Audio extractor = Robolectric.buildActivity(Get_Audio.class).setup().get();
        // Opened with no "position", the screen loads nothing.
        assertNull(extractor.videoPath);
        // Start 2500 ms and end 5000 ms give both a start and a duration of 2.5 s, written as
        // HH:MM:SS.mmm.
        extractor.onRangeChanged(2500, 5000);
        assertEquals("00:00:02.500", extractor.startTimeString);
        assertEquals("00:00:02.500", extractor.durationString);
    }
}
