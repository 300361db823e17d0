/*
 * Runs tasks on one shared daemon thread. execute marks the task RUNNING and calls onPreExecute on
 * the caller's thread. The worker then runs doInBackground and posts onPostExecute to the main
 * looper, after which status becomes FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task after another in the order they were
 * started, and delivers the result to onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * A daemon thread, so a queued or running task never keeps the process's JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Object result = doInBackground();
            // status turns FINISHED only after onPostExecute has run, which is the point the tests
            // wait for.
            mainHandler.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
