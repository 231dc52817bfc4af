/*
 * Checks the launch path and the home screen. Launching should install ffmpeg, clear the temp
 * files and request the permissions. The home screen should show its labels and ad banner, and
 * each button should open its screen. The tests also cover the language picker and the exit
 * confirmation on Back. Only the first test starts without permissions granted.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashInstallsFfmpegAndOpensTheHomeScreen() throws Exception {
        TestDevice.setUp(false);
        File output = folder("MXAudiovideoMixer");
        // Leftover temp files in the output folder, which the launch is expected to delete.
        assertTrue(new File(output, "temp.mp4").createNewFile());
        assertTrue(new File(output, "audio_temp.mp3").createNewFile());
        MainActivity home = launch();
        // launch has already waited until this file is executable, and this line confirms it.
        assertTrue(new File(home.getFilesDir(), "ffmpeg").canExecute());
        assertFalse(new File(output, "temp.mp4").exists());
        assertFalse(new File(output, "audio_temp.mp3").exists());
        // The permissions must be requested in exactly this order, as one request.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        assertEquals("Add Audio to Video", ((TextView) home.findViewById(R.id.text1)).getText().toString());
        assertEquals("Rate App", ((TextView) home.findViewById(R.id.text8)).getText().toString());
        // The banner container's first child must be an ad view.
        assertTrue(((LinearLayout) home.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        TestDevice.setUp(true);
        MainActivity home = launch();
        // buttons[i] must start screens[i]. getNextStartedActivity removes the intent it returns,
        // so each check sees only the start caused by its own click.
        int[] buttons = {R.id.select_video, R.id.video_cutter, R.id.audiocutter, R.id.extrectaudio,
                R.id.button_video, R.id.button_audio};
        Class<?>[] screens = {VFile.class, VFile_ItemClickListener.class, AudioTableActivityOther.class,
                VFileOtherItemClickListener.class, VideoFile.class, AudioFile.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.rate_app).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate button opens the store page for this app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()), store.getData());
    }

    @Test
    public void aLanguageChoiceIsStoredAndRedrawsTheScreenInIt() {
        TestDevice.setUp(true);
        // The controller is kept because the language change recreates the activity, and
        // controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.change_lang).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists 19 languages. Tapping position 2 must store the code "ar".
        assertEquals(19, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 2, 2);
        // Idling the main looper runs the click handling and the recreation posted from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", home.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("my_lang", ""));
        MainActivity redrawn = controller.get();
        assertNotSame(home, redrawn);
        // The redrawn screen uses Arabic, so its layout runs right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, redrawn.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    @Config(qualifiers = "ar")
    public void theDevicesLanguageStaysUntilOneIsChosen() {
        TestDevice.setUp(true);
        MainActivity home = launch();
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        assertFalse(home.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("my_lang"));
    }

    @Test
    public void backAsksBeforeClosing() {
        TestDevice.setUp(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog. The positive button, tested next,
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
