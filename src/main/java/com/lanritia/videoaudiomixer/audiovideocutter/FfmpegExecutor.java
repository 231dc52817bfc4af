package com.lanritia.videoaudiomixer.audiovideocutter;

import java.util.List;

/**
 * Runs one ffmpeg command line and reports on it through an FfmpegCallback.
 */
public interface FfmpegExecutor {

    void runCommand(List<String> args, FfmpegCallback callback);

    /**
     * Every line ffmpeg prints goes to onLog. When the process ends, onResult gets its exit code
     * and then onFinished whether that code was 0.
     */
    interface FfmpegCallback {
        void onLog(String line);

        void onFinished(boolean success);

        void onResult(int code);
    }
}
