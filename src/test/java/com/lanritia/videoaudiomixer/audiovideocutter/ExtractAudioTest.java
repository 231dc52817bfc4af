package com.lanritia.videoaudiomixer.audiovideocutter;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    @Before
    public void setUp() {
        TestDevice.setUp(true);
    }

    @Test
    public void savesTheRangesSoundAsAnAacFile() {
        video(folder("Camera"), "holiday.mp4", 6, true);
        MainActivity home = launch();
        home.findViewById(R.id.extrectaudio).performClick();
        VFileOtherItemClickListener folders = next(home, VFileOtherItemClickListener.class);
        tapRow(folders.findViewById(R.id.listViewAlbum), 0);
        ShowAlbumVideosNext videos = next(folders, ShowAlbumVideosNext.class);
        tapRow(videos.findViewById(R.id.album_wise_images_gridview), 0);
        Get_Audio extractor = next(videos, Get_Audio.class);
        assertEquals("holiday", ((TextView) extractor.findViewById(R.id.tvvideoname)).getText().toString());
        assertEquals("00:00:06", ((TextView) extractor.findViewById(R.id.max_dur)).getText().toString());

        selectRange(extractor, 2500, 5000, 6000);
        extractor.onOptionsItemSelected(new RoboMenuItem(R.id.action));
        File output = savedAndListed(extractor, ".aac", AudioFile.class);
        assertTrue(output.getName().matches("holiday\\d+\\.aac"));
        assertEquals(2.5, seconds(output), 0.5);
        assertTrue(VFileOtherItemClickListener.currentActivity.isFinishing());
        assertTrue(ShowAlbumVideosNext.currentActivity.isFinishing());
    }

    @Test
    public void rangeTimesKeepTheirMilliseconds() {
        Get_Audio extractor = Robolectric.buildActivity(Get_Audio.class).setup().get();
        // Opened with no "position", the screen loads nothing.
        assertNull(extractor.videoPath);
        extractor.onRangeChanged(2500, 5000);
        assertEquals("00:00:02.500", extractor.startTimeText);
        assertEquals("00:00:02.500", extractor.clipDurationText);
    }
}
