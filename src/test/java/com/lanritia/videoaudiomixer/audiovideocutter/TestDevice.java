package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanritia.videoaudiomixer.audiovideocutter.device.MediaStoreProvider;
import com.lanritia.videoaudiomixer.audiovideocutter.device.Probe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user and as the device: media files on the storage, the launcher, taps,
 * and waiting for the app's background work.
 */
final class TestDevice {
    private TestDevice() {
    }

    /** What next opened, with what runs each screen's lifecycle. */
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    /** A fresh media store; with granted, the permissions a user grants at the start. */
    static void setUp(boolean granted) {
        opened.clear();
        MediaStoreProvider.install();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /** A test-pattern video of the given length, with a tone as its sound if withSound. */
    static File video(File dir, String name, double seconds, boolean withSound) {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10:duration=" + seconds));
        if (withSound) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "10"));
        return make(new File(dir, name), args);
    }

    /** A tone of the given length; the file's extension picks its format. */
    static File audio(File dir, String name, int seconds) {
        return make(new File(dir, name), new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "sine=frequency=660:duration=" + seconds)));
    }

    private static File make(File file, List<String> args) {
        args.add(0, "ffmpeg");
        args.add(1, "-y");
        args.add(2, "-loglevel");
        args.add(3, "error");
        args.add(file.getAbsolutePath());
        assertEquals(0, run(args).exitCode);
        // The device's scanner indexes a new file.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(),
                new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }

    static double seconds(File file) {
        return Probe.durationMs(file.getAbsolutePath()) / 1000d;
    }

    /** The codec types of the file's streams, e.g. "video,audio". */
    static String streams(File file) {
        return run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getAbsolutePath())).output.trim().replace('\n', ',');
    }

    static final class Result {
        int exitCode;
        String output = "";
    }

    private static Result run(List<String> args) {
        Result result = new Result();
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                result.output += line + "\n";
            }
            result.exitCode = process.waitFor();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result;
    }

    /** Runs the main thread's work until the condition holds, for up to a minute. */
    static void waitUntil(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Launches the manifest's launcher activity and returns the home screen it opens after 2 s. */
    static MainActivity launch() {
        Activity splash = Robolectric.buildActivity(SpleshScreen.class).setup().get();
        waitUntil(() -> new File(splash.getFilesDir(), "ffmpeg").canExecute());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash, MainActivity.class);
    }

    /** Opens the screen that the given one started, which must be of the expected class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Leaves a screen that next opened as the system does on Back: pause, stop, destroy. */
    static void close(Activity activity) {
        opened.get(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the caller's pick request by tapping the row at position of the audio list. */
    static void pickAudio(Activity caller, int position) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        assertEquals(AudioTableActivity.class.getName(), request.intent.getComponent().getClassName());
        AudioTableActivity picker = Robolectric.buildActivity(AudioTableActivity.class, request.intent).setup().get();
        tapRow(picker.findViewById(R.id.listView), position);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the list to fill, then taps the row at position. */
    static void tapRow(ListView list, int position) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        shadowOf(list).populateItems();
        View row = list.getChildAt(position);
        View clickable = row.findViewById(R.id.ll1);
        if (clickable != null) {
            clickable.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /** Waits for the list to fill and lays it out; returns the position of the row whose view id shows text. */
    static int rowWith(ListView list, int id, String text) {
        waitUntil(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Drags the range bar, the only view in seeklayout_new, to start and end (ms of total). */
    static void selectRange(Activity activity, int start, int end, int total) {
        View bar = ((ViewGroup) activity.findViewById(R.id.seeklayout_new)).getChildAt(0);
        drag(bar, 0, x(bar, start, total));
        drag(bar, bar.getWidth(), x(bar, end, total));
    }

    static float x(View bar, int value, int total) {
        float inset = 12 * bar.getResources().getDisplayMetrics().density;
        return inset + (bar.getWidth() - 2 * inset) * value / total;
    }

    static void drag(View bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Waits for the editor's save to open the list screen, then returns the one output with the
     * suffix, which that list shows.
     */
    static File savedAndListed(Activity editor, String suffix, Class<? extends Activity> listScreen) {
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        List<File> outputs = outputs(suffix);
        assertEquals(1, outputs.size());
        assertTrue(editor.isFinishing());
        ListView rows = next(editor, listScreen).findViewById(R.id.album_wise_images_gridview);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(outputs.get(0).getAbsolutePath(), ((MediaItem) rows.getAdapter().getItem(0)).path);
        return outputs.get(0);
    }

    /** The files the app wrote in its output folder whose names end with the suffix. */
    static List<File> outputs(String suffix) {
        List<File> found = new ArrayList<>();
        File[] files = folder("MXAudiovideoMixer").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(suffix)) {
                found.add(file);
            }
        }
        return found;
    }
}
