/*
 * Checks the saved-files lists for video and audio. Each should show only the files in
 * MXAudiovideoMixer, with their title, duration, size, date and time. Each row's menu can open,
 * describe, share or delete its file. setUp creates two videos and two audio files in the output
 * folder, plus one of each in other folders that must not appear.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    private File video1;
    private File video2;
    private File audio1;

    @Before
    public void setUp() {
        TestDevice.setUp(true);
        File saved = folder("MXAudiovideoMixer");
        video1 = video(saved, "first.mp4", 2, false);
        video2 = video(saved, "second.mp4", 3, true);
        audio1 = audio(saved, "first.mp3", 2);
        audio(saved, "second.aac", 4);
        // These decoys are outside the output folder, so the lists must leave them out.
        video(folder("Movies"), "elsewhere.mp4", 2, false);
        audio(folder("Music"), "elsewhere.mp3", 2);
    }

    /**
     * Waits for the adapter to be set, then lays out the rows so that getChildAt returns real row
     * views.
     */
    private static ListView rows(android.app.Activity list) {
        ListView rows = list.findViewById(R.id.album_wise_images_gridview);
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String text(ListView rows, int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Taps the row, then the menu's choice (0 open, 1 file info, 2 share, 3 delete). */
    private static void menu(ListView rows, int position, int choice) {
        // Tapping a row's ll1 view opens the menu as an AlertDialog, and the choice is then
        // clicked by its position.
        rows.getChildAt(position).findViewById(R.id.ll1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
    }

    @Test
    public void videoListShowsTheSavedVideosAndItsMenuActs() {
        MainActivity home = launch();
        home.findViewById(R.id.button_video).performClick();
        VideoFile list = next(home, VideoFile.class);
        ListView rows = rows(list);
        // Two rows: the video in Movies is left out.
        assertEquals(2, rows.getChildCount());
        // The list order is not fixed, so the row showing "second" is looked up.
        int second = "second".equals(text(rows, 0, R.id.title)) ? 0 : 1;
        // The 3 s video is shown as HH:MM:SS.
        assertEquals("00:00:03", text(rows, second, R.id.durations));
        assertEquals(VideoFile.formatSize(video2.length()), text(rows, second, R.id.size));
        // The size uses the same formatSize as the list, in KB. Digits, dots or commas are
        // allowed, so the check holds under any locale's number format.
        assertTrue(text(rows, second, R.id.size).matches("[\\d.,]+ KB"));
        Date modified = new Date(video2.lastModified());
        // The date and time come from the file's lastModified, formatted in the default locale.
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(modified), text(rows, second, R.id.date));
        assertEquals(new SimpleDateFormat("hh:mm aaa").format(modified), text(rows, second, R.id.time));

        menu(rows, second, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(video2), open.getData());
        assertEquals("video/*", open.getType());

        menu(rows, second, 1);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("second.mp4", ((TextView) info.findViewById(R.id.text1)).getText().toString());
        assertEquals(video2.getAbsolutePath(), ((TextView) info.findViewById(R.id.text4)).getText().toString());
        // The info dialog shows the file's name, full path and a shorter date.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(modified), ((TextView) info.findViewById(R.id.text3)).getText().toString());
        info.findViewById(R.id.buttondialogok).performClick();
        assertFalse(info.isShowing());

        menu(rows, second, 2);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the file's URI as the stream extra.
        assertEquals(Uri.fromFile(video2), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void audioListShowsTheSavedAudioFromTheSavedFilesScreen() {
        MainActivity home = launch();
        ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action, 0);
        Saved_AudioVideo_Folder saved = next(home, Saved_AudioVideo_Folder.class);
        saved.findViewById(R.id.button_audio).performClick();
        AudioFile list = next(saved, AudioFile.class);
        ListView rows = rows(list);
        // Two rows, the .mp3 and the .aac; the file in Music is left out.
        assertEquals(2, rows.getChildCount());
        int first = "first".equals(text(rows, 0, R.id.title)) ? 0 : 1;
        assertEquals("00:00:02", text(rows, first, R.id.durations));
        assertEquals(AudioFile.formatSize(audio1.length()), text(rows, first, R.id.size));

        menu(rows, first, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(audio1), open.getData());
        assertEquals("audio/*", open.getType());

        menu(rows, first, 2);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());

        saved.findViewById(R.id.button_video).performClick();
        // The saved-files screen's video button leads to VideoFile.
        assertEquals(VideoFile.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileItsStoreRowAndItsListRow() {
        MainActivity home = launch();
        home.findViewById(R.id.button_video).performClick();
        VideoFile list = next(home, VideoFile.class);
        ListView rows = rows(list);
        int first = "first".equals(text(rows, 0, R.id.title)) ? 0 : 1;

        menu(rows, first, 3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must keep both the file and both adapter rows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(video1.exists());
        assertEquals(2, rows.getAdapter().getCount());

        menu(rows, first, 3);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming must delete the file, its adapter row and its media-store entry.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video1.exists());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(video2.getAbsolutePath(), ((MediaItem) rows.getAdapter().getItem(0)).path);
        // Searches the media store by the deleted file's path; no matching rows means its entry
        // was removed.
        android.database.Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[]{video1.getAbsolutePath()}, null);
        assertEquals(0, stored.getCount());
        stored.close();
    }
}
