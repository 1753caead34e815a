/*
 * Every logging method has an empty body, so all messages passed in are discarded.
 */
package com.leo.leoadlib.util;

public class Logger {

    public static void info(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void warn(String tag, String message) {
    }

}
