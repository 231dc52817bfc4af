/*
 * Part of the device stand-in under Robolectric: the device's media framework reads a file's
 * length from its media headers; here Debian's ffprobe does.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Reads media durations with ffprobe. */
public final class Probe {
    private Probe() {
    }

    /** The file's duration in ms, or -1 where ffprobe finds no media in it. */
    public static long durationMs(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (process.waitFor() != 0 || line == null) {
                return -1;
            }
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return -1;
        }
    }
}
