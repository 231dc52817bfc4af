/*
 * Runs FfmpegCommand against real processes and records every callback it makes. The tests cover
 * the exit-code report and the order of callbacks, a process that cannot start, and three mixing
 * commands on generated media. Each command reports through a Recorder, and the tests compare its
 * exact call sequences.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FfmpegCommandTest {

    /** Records the callbacks in the order they come. */
    static final class Recorder implements FfmpegExecutor.FfmpegCallback {
        final List<String> lines = new ArrayList<>();
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLog(String line) {
            lines.add(line);
        }

        @Override
        public void onFinished(boolean success) {
            calls.add("finished " + success);
        }

        @Override
        public void onResult(int code) {
            calls.add("result " + code);
        }
    }

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own command.
     */
    private final FfmpegCommand command = new FfmpegCommand(RuntimeEnvironment.getApplication());

    @Test
    public void reportsTheExitCodeThenWhetherItWasZero() {
        Recorder ok = new Recorder();
        command.runCommand(Arrays.asList("ffmpeg", "-version"), ok);
        // The exit code is reported before onFinished, and success is true only when that code is
        // 0.
        assertEquals(Arrays.asList("result 0", "finished true"), ok.calls);
        assertTrue(ok.lines.get(0).startsWith("ffmpeg version"));

        // ffmpeg writes its errors to stderr; they reach onLog too.
        Recorder failed = new Recorder();
        command.runCommand(Arrays.asList("ffmpeg", "-i", "/no/such/input.mp4"), failed);
        // An exit code of 1 leads to finished false.
        assertEquals(Arrays.asList("result 1", "finished false"), failed.calls);
        assertTrue(failed.lines.stream().anyMatch(line -> line.contains("No such file")));
    }

    @Test
    public void aProcessThatCannotStartEndsAsAFailure() {
        Recorder recorder = new Recorder();
        command.runCommand(Arrays.asList("/no/such/ffmpeg", "-version"), recorder);
        // When the process cannot be started at all, the code reported is -1, again followed by
        // finished false.
        assertEquals(Arrays.asList("result -1", "finished false"), recorder.calls);
    }

    @Test
    public void mixesTheAudioListUnderTheRange() throws Exception {
        TestDevice.setUp(false);
        File dir = folder("Mix");
        File video = video(dir, "ten.mp4", 10, true);
        List<String> audio = Arrays.asList(audio(dir, "three.mp3", 3).getAbsolutePath(),
                audio(dir, "four.m4a", 4).getAbsolutePath());
        // The runner runs the binary that the loader installs, as at the app's start.
        FFmpeg.getInstance(RuntimeEnvironment.getApplication()).loadBinary(new LoadBinaryResponseHandler());
        File trimmed = new File(dir, "trimmed.mp4");
        File muted = new File(dir, "muted.mp4");
        File range = new File(dir, "range.mp4");
        Recorder recorder = new Recorder();
        command.mixAudioListTrimVideo(video, audio, trimmed, recorder, "00:00:00.000", "00:00:10.000");
        command.mixAudioListMuteRemaining(video, audio, muted, recorder, "00:00:00.000", "00:00:10.000");
        command.mixAudioListMuteRemaining(video, audio, range, recorder, "00:00:02.000", "00:00:05.000");
        // The trimmed output should last about 7 s, the 3 s and 4 s tones added together. The
        // muted one over the whole 0–10 s keeps the video's full 10 s.
        assertEquals(7.0, seconds(trimmed), 0.5);
        assertEquals(10.0, seconds(muted), 0.5);
        // The output made over 00:00:02.000 to 00:00:05.000 is expected to last 5 s.
        assertEquals(5.0, seconds(range), 0.5);
        assertEquals("video,audio", streams(trimmed));
        assertEquals("video,audio", streams(muted));
        // All three commands share one recorder, so a failure in any of them shows up in this
        // single check.
        assertFalse(recorder.calls.contains("finished false"));
    }
}
