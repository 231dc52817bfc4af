/*
 * Stand-in for the FFmpeg loader library (com.github.hiteshsondhi88.libffmpeg). The served library
 * only unpacks ffmpeg binaries built for phone CPUs and probes the CPU through a JNI library; this
 * one installs the ffmpeg of the machine it runs on instead. Only the members the app calls exist.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Installs ffmpeg as "ffmpeg" in the app's files folder, where the app runs it from. The binary
 * comes from the system property ffmpeg.path, or else the first ffmpeg on the PATH.
 */
public class FFmpeg {
    private final Context context;

    private FFmpeg(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg(context);
    }

    /**
     * Copies the binary, then tells the handler on the main thread: onSuccess once it is in
     * place, onFailure when there is none to install.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean installed = install(new File(context.getFilesDir(), "ffmpeg"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    private static boolean install(File target) {
        File source = findSource();
        if (source == null) {
            return false;
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target.setExecutable(true);
        } catch (IOException e) {
            return false;
        }
    }

    private static File findSource() {
        String setting = System.getProperty("ffmpeg.path");
        if (setting != null) {
            File file = new File(setting);
            return file.canExecute() ? file : null;
        }
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (!dir.isEmpty() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}
