/*
 * Robolectric tests that walk from the launcher through the folder list and the video list to the
 * video player, then save. They cover mute only, one audio file, a list of audio files joined
 * under the video, editing and removing list rows, and releasing the audio players. setUp lays out
 * three videos in two folders and two music files of 4 and 3 seconds. Each save test presses the
 * toolbar action, answers the two-choice dialog when audio was picked, then checks the output's
 * streams and length.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAudioTest {
    private File sound4;
    private File sound3;

    @Before
    public void setUp() {
        TestDevice.setUp(true);
        video(folder("Movies"), "trip.mp4", 10, true);
        video(folder("Movies"), "walk.mp4", 2, false);
        video(folder("Camera"), "party.mp4", 2, false);
        File music = folder("Music");
        sound4 = audio(music, "four.m4a", 4);
        sound3 = audio(music, "three.mp3", 3);
    }

    /** From the launcher through the folder and video lists to the player. */
    private VideoPlayerActivity openPlayer() {
        MainActivity home = launch();
        home.findViewById(R.id.select_video).performClick();
        // The folder list counts the videos per folder: Movies holds two and Camera one.
        VFile folders = next(home, VFile.class);
        ListView folderRows = folders.findViewById(R.id.listViewAlbum);
        int movies = rowWith(folderRows, R.id.album_name, "Movies");
        int camera = rowWith(folderRows, R.id.album_name, "Camera");
        assertEquals("2", ((TextView) folderRows.getChildAt(movies).findViewById(R.id.album_count)).getText().toString());
        assertEquals("1", ((TextView) folderRows.getChildAt(camera).findViewById(R.id.album_count)).getText().toString());
        tapRow(folderRows, movies);
        ShowAlbumVideos videos = next(folders, ShowAlbumVideos.class);
        ListView videoRows = videos.findViewById(R.id.album_wise_images_gridview);
        int trip = rowWith(videoRows, R.id.title, "trip");
        assertEquals(2, videoRows.getChildCount());
        assertEquals("00:00:10", ((TextView) videoRows.getChildAt(trip).findViewById(R.id.durations)).getText().toString());
        // With exactly two rows, 1 - trip is the other row: trip at 0 puts walk at 1, and trip at
        // 1 puts walk at 0.
        assertEquals("00:00:02", ((TextView) videoRows.getChildAt(1 - trip).findViewById(R.id.durations)).getText().toString());
        tapRow(videoRows, trip);
        VideoPlayerActivity player = next(videos, VideoPlayerActivity.class);
        assertEquals("trip", ((TextView) player.findViewById(R.id.tvvideoname)).getText().toString());
        return player;
    }

    private static void save(VideoPlayerActivity player) {
        Toolbar toolbar = player.findViewById(R.id.tool_bar);
        // Fires the toolbar's save item as if it were tapped.
        toolbar.getMenu().performIdentifierAction(R.id.action, 0);
    }

    /** Picks the dialog's choice, then OK. */
    private static void choose(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers two choices. The shorter-audio test shows choice 0 ending the output
        // where the audio ends and choice 1 keeping the whole video range.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the saved video, which VideoFile lists, after the earlier screens closed. */
    private static File saved(VideoPlayerActivity player) {
        // The output is named after the video title plus digits, and the folder and video screens
        // are finishing by the time it appears.
        File output = savedAndListed(player, ".mp4", VideoFile.class);
        assertTrue(output.getName().matches("trip\\d+\\.mp4"));
        assertTrue(VFile.currentActivity.isFinishing());
        assertTrue(ShowAlbumVideos.currentActivity.isFinishing());
        return output;
    }

    @Test
    public void saveWithNeitherAudioNorMuteOnlyAsks() {
        VideoPlayerActivity player = openPlayer();
        save(player);
        // With neither audio nor mute chosen, saving only shows a toast: no ffmpeg runner is made
        // and no output file is written.
        assertEquals(player.getString(R.string.Pleaseselectanaudiofileormuteoption), ShadowToast.getTextOfLatestToast());
        assertNull(player.ffmpeg);
        assertTrue(outputs(".mp4").isEmpty());
    }

    @Test
    public void muteSavesTheRangeWithoutSound() {
        VideoPlayerActivity player = openPlayer();
        player.findViewById(R.id.button1).performClick();
        save(player);
        File output = saved(player);
        // Mute leaves only a video stream and keeps the full 10 seconds.
        assertEquals("video", streams(output));
        assertEquals(10.0, seconds(output), 0.5);
    }

    @Test
    public void inArabicMuteSavesTheWholeVideoWithItsFraction() {
        // A 12.5-second video checks that the length's fraction survives. An output of 12 or 13
        // seconds would fail the 0.2-second tolerance below.
        File half = video(folder("Films"), "half.mp4", 12.5, true);
        MainActivity home = launch();
        home.findViewById(R.id.change_lang).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The app opened again starts in the stored language.
        home = launch();
        // The relaunched app must come up in Arabic, so the language choice persisted across the
        // relaunch.
        assertEquals("ar", java.util.Locale.getDefault().getLanguage());
        home.findViewById(R.id.select_video).performClick();
        VFile folders = next(home, VFile.class);
        ListView folderRows = folders.findViewById(R.id.listViewAlbum);
        tapRow(folderRows, rowWith(folderRows, R.id.album_name, "Films"));
        ShowAlbumVideos videos = next(folders, ShowAlbumVideos.class);
        tapRow(videos.findViewById(R.id.album_wise_images_gridview), 0);
        VideoPlayerActivity player = next(videos, VideoPlayerActivity.class);
        player.findViewById(R.id.button1).performClick();
        save(player);
        File output = savedAndListed(player, ".mp4", VideoFile.class);
        assertEquals("video", streams(output));
        assertEquals(seconds(half), seconds(output), 0.2);
    }

    @Test
    public void theOnlyAudioFileOnTheDeviceCanBePickedAndMixed() {
        // Deleting three.mp3 and scanning its path again leaves one audio file, so the picker's
        // list has size 1.
        sound3.delete();
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{sound3.getAbsolutePath()}, null, null);
        VideoPlayerActivity player = openPlayer();
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 0);
        assertEquals(1, AudioTableActivity.list.size());
        assertEquals("four.m4a", ((TextView) player.findViewById(R.id.nameaudio)).getText().toString());
        save(player);
        // Choice 1 keeps the range, so the output carries both a video and an audio stream.
        choose(1);
        assertEquals("video,audio", streams(saved(player)));
    }

    @Test
    public void aShorterAudioEitherTrimsTheVideoOrLeavesTheRestSilent() {
        // Runs once for each dialog choice. Old outputs are deleted and rescanned first, so each
        // round's saved file is the only one found.
        for (int choice = 0; choice < 2; choice++) {
            for (File old : outputs(".mp4")) {
                old.delete();
                MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{old.getAbsolutePath()}, null, null);
            }
            VideoPlayerActivity player = openPlayer();
            player.findViewById(R.id.button).performClick();
            pickAudio(player, 0);
            assertEquals("four.m4a", ((TextView) player.findViewById(R.id.nameaudio)).getText().toString());
            save(player);
            choose(choice);
            File output = saved(player);
            assertEquals("video,audio", streams(output));
            // The 4-second audio under the 10-second video gives 4 seconds with choice 0 and 10
            // seconds with choice 1.
            assertEquals(choice == 0 ? 4.0 : 10.0, seconds(output), 0.5);
        }
    }

    @Test
    public void addMusicJoinsTheAudioListUnderTheVideo() {
        VideoPlayerActivity player = openPlayer();
        Toolbar toolbar = player.findViewById(R.id.tool_bar);
        // The add-music item stays hidden until a first audio file has been picked.
        assertFalse(toolbar.getMenu().findItem(R.id.add_music).isVisible());
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 0);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.add_music).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.add_music, 0);
        pickAudio(player, 1);
        ListView rows = player.findViewById(R.id.audioListView);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getChildCount());
        // List rows show durations as minutes and seconds, so four.m4a reads 00:04.
        assertEquals("00:04", ((TextView) rows.getChildAt(0).findViewById(R.id.durations)).getText().toString());
        assertEquals("three.mp3", ((TextView) rows.getChildAt(1).findViewById(R.id.audio_name)).getText().toString());
        assertEquals("00:03", ((TextView) rows.getChildAt(1).findViewById(R.id.durations)).getText().toString());
        save(player);
        choose(1);
        File output = saved(player);
        assertEquals("video,audio", streams(output));
        // The joined audio is 4 + 3 = 7 seconds, shorter than the video. Choice 1 keeps the whole
        // 10-second range.
        assertEquals(10.0, seconds(output), 0.5);
    }

    @Test
    public void listRowsCanBeEditedAndRemoved() {
        VideoPlayerActivity player = openPlayer();
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 0);
        waitUntil(() -> ((Toolbar) player.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.add_music).isVisible());
        ((Toolbar) player.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.add_music, 0);
        pickAudio(player, 1);
        ListView rows = player.findViewById(R.id.audioListView);
        shadowOf(rows).populateItems();

        rows.getChildAt(0).findViewById(R.id.edit_music).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(player).getNextStartedActivityForResult();
        // The edit button starts the cutter for a result with request code 19 and passes the row's
        // audio path.
        assertEquals(19, edit.requestCode);
        assertEquals(sound4.getAbsolutePath(), edit.intent.getStringExtra("audio_path_from_videoview"));
        AudioSystem editor = org.robolectric.Robolectric.buildActivity(AudioSystem.class, edit.intent).setup().get();
        // Selects 1000 to 3000 ms of the 4000 ms file, so the trimmed file should run 3000 - 1000
        // = 2000 ms, about 2 seconds.
        selectRange(editor, 1000, 3000, 4000);
        editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action));
        waitUntil(editor::isFinishing);
        shadowOf(player).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The result replaces only the first list entry with the trimmed mp3, and the second entry
        // keeps three.mp3's path.
        String trimmed = player.audioPaths.get(0);
        assertTrue(trimmed.endsWith(".mp3"));
        assertEquals(2.0, seconds(new File(trimmed)), 0.5);
        assertEquals(sound3.getAbsolutePath(), player.audioPaths.get(1));

        shadowOf(rows).populateItems();
        // Removing row 1, three.mp3, leaves one row holding the trimmed file.
        rows.getChildAt(1).findViewById(R.id.cancel_music).performClick();
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getChildCount());
        assertEquals(new File(trimmed).getName(), ((TextView) rows.getChildAt(0).findViewById(R.id.audio_name)).getText().toString());
    }

    @Test
    public void anotherPickAndClosingReleaseTheAudioPlayers() {
        VideoPlayerActivity player = openPlayer();
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 0);
        MediaPlayer first = player.audioPlayer;
        // Clearing the pick and picking again must release the first player, which puts it in the
        // END state.
        player.findViewById(R.id.cross).performClick();
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = player.audioPlayer;
        player.findViewById(R.id.buttonplay).performClick();
        assertTrue(second.isPlaying());

        // Closing the player screen releases the second player and leaves no callbacks pending on
        // its UI handler.
        close(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertFalse(player.uiHandler.hasMessagesOrCallbacks());
    }

    @Test
    public void aListTrackThatCannotBeOpenedEndsTheListsPlayback() {
        VideoPlayerActivity player = openPlayer();
        Toolbar toolbar = player.findViewById(R.id.tool_bar);
        player.findViewById(R.id.button).performClick();
        pickAudio(player, 1);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.add_music).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.add_music, 0);
        pickAudio(player, 0);
        // three.mp3, 3 seconds long, plays first and four.m4a follows. four.m4a is deleted before
        // playback reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        // The second track, listed already, is deleted before the first ends.
        assertTrue(sound4.delete());
        player.findViewById(R.id.buttonplay).performClick();
        // After 4 seconds the first track has ended, so the index has moved to 1. Because that
        // file cannot be opened, playback has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, player.currentAudioIndex);
        assertFalse(player.audioPlayer.isPlaying());
    }
}
