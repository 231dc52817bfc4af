package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ffmpeg binary that the FFmpeg loader installed in the app's files folder. A command
 * runs on the calling thread; the running Process stays in process so that Cancel can destroy it.
 */
public class FfmpegCommand implements FfmpegExecutor {
    final String ffmpegBinary;
    volatile Process process;

    public FfmpegCommand(Context context) {
        ffmpegBinary = new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }

    /**
     * args holds the whole command line, the binary first. Its stdout and stderr reach onLog line
     * by line; a process that cannot start ends as a failure with code -1.
     */
    @Override
    public void runCommand(List<String> args, FfmpegCallback callback) {
        int code;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
            // ffmpeg reads keys from stdin; closing it keeps a run from waiting for input.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                callback.onLog(line);
            }
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            callback.onLog(String.valueOf(e.getMessage()));
            code = -1;
        }
        callback.onResult(code);
        callback.onFinished(code == 0);
    }

    /**
     * Puts the listed audio files, one after another, under the video's range (start and length
     * in ffmpeg's time form) and ends the output where the joined audio ends.
     */
    public void mixAudioListTrimVideo(File video, List<String> audioPaths, File output,
                                      FfmpegCallback callback, String start, String length) {
        runCommand(mixArguments(video, audioPaths, output, start, length, ""), callback);
    }

    /**
     * Like mixAudioListTrimVideo, but keeps the whole range and leaves it silent after the joined
     * audio ends.
     */
    public void mixAudioListMuteRemaining(File video, List<String> audioPaths, File output,
                                          FfmpegCallback callback, String start, String length) {
        runCommand(mixArguments(video, audioPaths, output, start, length, ",apad"), callback);
    }

    private List<String> mixArguments(File video, List<String> audioPaths, File output,
                                      String start, String length, String audioTail) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegBinary);
        cmd.add("-y");
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-t");
        cmd.add(length);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < audioPaths.size(); i++) {
            cmd.add("-i");
            cmd.add(audioPaths.get(i));
            filter.append('[').append(i + 1).append(":a:0]");
        }
        filter.append("concat=n=").append(audioPaths.size()).append(":v=0:a=1").append(audioTail).append("[a]");
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("[a]");
        cmd.add("-c:v");
        cmd.add("copy");
        cmd.add("-c:a");
        cmd.add("aac");
        // The video input ends at the range's end, so neither output runs past it.
        cmd.add("-shortest");
        cmd.add(output.getAbsolutePath());
        return cmd;
    }
}
