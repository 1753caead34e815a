/*
 * Gives the SDK one cached thread pool and a Handler on the main looper. The pool reuses idle
 * threads and names new ones ThreadManager-1, ThreadManager-2 and so on, and work posted to the
 * handler from any thread runs on the UI thread.
 */
package com.leo.game.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool, and the main thread's handler.
 */
public class ThreadManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new NamingThreadFactory("ThreadManager"));
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static ExecutorService getExecutorInstance() {
        return sExecutor;
    }

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /** A null runnable is ignored. */
    public static void removeMainThreadRunnable(Runnable runnable) {
        if (runnable != null) {
            // Cancels only pending posts of this same Runnable instance, so callers must keep the
            // object they posted.
            sMainHandler.removeCallbacks(runnable);
        }
    }
}
