package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    @Before
    public void setUp() {
        TestDevice.setUp(true);
    }

    /**
     * Each list gets its adapter only after loading, so the helper waits for it before populating
     * rows. It then asserts that the 6 s clip is the single item in Movies and that the cutter
     * shows its title without the extension and its full length.
     */
    private VideoCut openCutter() {
        video(folder("Movies"), "clip.mp4", 6, false);
        MainActivity home = launch();
        home.findViewById(R.id.video_cutter).performClick();
        VFile_ItemClickListener folders = next(home, VFile_ItemClickListener.class);
        ListView folderList = folders.findViewById(R.id.listViewAlbum);
        waitUntil(() -> folderList.getAdapter() != null);
        shadowOf(folderList).populateItems();
        assertEquals("Movies", ((TextView) folderList.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        assertEquals("1", ((TextView) folderList.getChildAt(0).findViewById(R.id.album_count)).getText().toString());
        tapRow(folderList, 0);
        ShowAlbumVideosOther videos = next(folders, ShowAlbumVideosOther.class);
        ListView videoList = videos.findViewById(R.id.album_wise_images_gridview);
        waitUntil(() -> videoList.getAdapter() != null && videoList.getAdapter().getCount() == 1);
        shadowOf(videoList).populateItems();
        assertEquals("00:00:06", ((TextView) videoList.getChildAt(0).findViewById(R.id.durations)).getText().toString());
        tapRow(videoList, 0);
        VideoCut cutter = next(videos, VideoCut.class);
        assertEquals("clip", ((TextView) cutter.findViewById(R.id.tvvideoname)).getText().toString());
        assertEquals("00:00:06", ((TextView) cutter.findViewById(R.id.max_dur)).getText().toString());
        return cutter;
    }

    @Test
    public void cutsTheChosenRangeIntoANewVideo() {
        VideoCut cutter = openCutter();
        // Cutting 1000 to 4000 ms of the 6000 ms clip should leave 3000 ms, which is the 3.0 s
        // checked below.
        selectRange(cutter, 1000, 4000, 6000);
        cutter.onOptionsItemSelected(new RoboMenuItem(R.id.action));
        File output = savedAndListed(cutter, ".mp4", VideoFile.class);
        // The saved name is the source title followed by digits, for example clip12.mp4.
        assertTrue(output.getName().matches("clip\\d+\\.mp4"));
        assertEquals(3.0, seconds(output), 0.5);
        // A successful save also finishes both picker screens.
        assertTrue(VFile_ItemClickListener.currentActivity.isFinishing());
        assertTrue(ShowAlbumVideosOther.activeInstance.isFinishing());
    }

    @Test
    public void closingStopsThePlaybackTicker() {
        VideoCut cutter = openCutter();
        close(cutter);
        // Closing must remove the handler's pending ticker messages and callbacks.
        assertFalse(cutter.progressHandler.hasMessagesOrCallbacks());
    }

    @Test
    public void cancelStopsFfmpegAndDeletesThePartialFile() throws Exception {
        // An ffmpeg that reads its input at its real pace, so the cut is still running at Cancel.
        File slow = File.createTempFile("slow-ffmpeg", ".sh");
        // With -re, ffmpeg reads its input at the native frame rate, so cutting the 6 s clip takes
        // about as long as playing it.
        Files.write(slow.toPath(), "#!/bin/sh\nexec ffmpeg -re \"$@\"\n".getBytes());
        slow.setExecutable(true);
        System.setProperty("ffmpeg.path", slow.getAbsolutePath());
        try {
            VideoCut cutter = openCutter();
            cutter.onOptionsItemSelected(new RoboMenuItem(R.id.action));
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The cut is under way once ffmpeg has begun to write its output.
            waitUntil(() -> cutter.ffmpeg.process != null && new File(cutter.outputPath).exists());
            // The dialog's negative button is the Cancel under test.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitUntil(() -> !cutter.ffmpeg.process.isAlive());
            assertFalse(dialog.isShowing());
            assertTrue(outputs(".mp4").isEmpty());
            // A nonzero exit shows that ffmpeg was stopped rather than left to finish.
            assertTrue(cutter.ffmpeg.process.exitValue() != 0);
            // A cancelled cut opens no further screen.
            assertEquals(null, shadowOf(cutter).peekNextStartedActivity());
        } finally {
            // The save installs ffmpeg again, so the slow one stays set until the end.
            System.clearProperty("ffmpeg.path");
        }
    }
}
