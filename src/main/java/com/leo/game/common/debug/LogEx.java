/*
 * Every log call is gated on the isLoggable flag, so with the flag off the methods return before
 * they build any message or stack trace. Messages pass through String.valueOf, so a null msg is
 * logged as the text "null".
 */
package com.leo.game.common.debug;

import android.util.Log;

/**
 * Logging through android.util.Log, on only while isLoggable is set (LeoGameAgent.enableLog).
 * enter, leave and method log the calling method's name.
 */
public class LogEx {
    private static final String TAG = "LeoGame";

    public static boolean isLoggable = false;

    public static void d(String tag, String msg) {
        if (isLoggable) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLoggable) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLoggable) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (isLoggable) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable) Log.e(tag, String.valueOf(msg), tr);
    }

    public static void enter() {
        if (isLoggable) Log.d(TAG, caller() + " enter");
    }

    public static void leave() {
        if (isLoggable) Log.d(TAG, caller() + " leave");
    }

    public static void method() {
        if (isLoggable) Log.d(TAG, caller());
    }

    public static void method(String msg) {
        if (isLoggable) Log.d(TAG, caller() + " " + msg);
    }

    /** The method that called into LogEx: two frames above this one. */
    private static String caller() {
        // Index 0 is caller(), index 1 is the public LogEx method and index 2 is the code that
        // called it; for example, Foo.run calling enter logs "com.x.Foo.run enter". Calling
        // caller() through any extra layer would shift this index.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) {
            return "";
        }
        return trace[2].getClassName() + "." + trace[2].getMethodName();
    }
}
