package com.lanritia.videoaudiomixer.audiovideocutter;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work from a background thread back to the UI thread.
 */
public final class ExecutorHelper {
    private ExecutorHelper() {
    }

    public static void runTask(String id, Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
