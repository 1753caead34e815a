package com.leo.game.common.utils;

import android.util.Log;

import com.leo.game.common.debug.LogEx;

/**
 * The SDK's failed checks. As the other libraries' checks do, they always log and throw only in
 * debug (LeoGameAgent.enableLog), so callers must still handle the bad case after the call.
 */
public class ExceptionUtil {
    private static final String TAG = "ExceptionUtil";

    public static void throwNotInit(String name) {
        fail(name + " has not been initialized");
    }

    public static void throwParameterNotFound(String name) {
        fail("parameter " + name + " not found");
    }

    private static void fail(String msg) {
        // Built even in release builds, so the log carries its stack trace.
        RuntimeException e = new IllegalStateException(msg);
        Log.e(TAG, msg, e);
        // In release builds the call returns normally here.
        if (LogEx.isLoggable) {
            throw e;
        }
    }
}
