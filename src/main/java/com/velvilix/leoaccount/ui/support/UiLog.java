/*
 * Check helpers that log a failed condition as an error and throw a RuntimeException only when the
 * SDK debug flag is on. Otherwise they return and the caller carries on. Logging itself is gated
 * by the SDK log level.
 */
package com.velvilix.leoaccount.ui.support;

import android.util.Log;

import com.velvilix.leoaccount.LeoAccountSdk;

/**
 * raise exception if debug.
 */
public class UiLog {

    /**
     * Captured when the class is initialized, so checkMainThread compares against whichever thread
     * first loaded UiLog.
     */
    private static Thread mainThread = Thread.currentThread();

    public static void check(final boolean condition, final String tag, final String message) {
        if (!condition) {
            logError(tag, message, new RuntimeException(message));

            if (LeoAccountSdk.isDebugOn()) {
                throw new RuntimeException(message);
            }
        }
    }

    public static void checkMainThread(final String tag, final String message) {
        // Threads are compared by id.
        check(Thread.currentThread().getId() == mainThread.getId(), tag, message + " should run on main thread");
    }

    public static void checkNotNull(final Object reference, final String tag, final String message) {
        check(reference != null, tag, message + " should not be null");
    }

    public static void checkNull(final Object reference, final String tag, final String message) {
        check(reference == null, tag, message + " should be null");
    }

    public static void logException(final Exception e, final String tag, final String message) {
        logError(tag, message, e);
        if(LeoAccountSdk.isDebugOn()) {
            // The rethrown exception keeps only the message, not the original cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void logError(final String tag, final String message, final Exception exception) {
        // Logs when the configured level is at most Log.ERROR. For example, Log.WARN logs but
        // Log.ASSERT does not.
        if (LeoAccountSdk.getLogLevel() <= Log.ERROR) {
            Log.e(tag, message, exception);
        }
    }
}
