package com.lanritia.videoaudiomixer.audiovideocutter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks on a shared pool of worker threads.
 */
public final class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    public static void execute(final BackgroundTask task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    /**
     * A unit of background work. Callers name it by an id and a serial, which nothing reads.
     */
    public abstract static class BackgroundTask {
        public BackgroundTask(String id, String serial) {
        }

        public abstract void execute();
    }
}
