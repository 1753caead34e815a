/*
 * Static logging and assertion helpers driven by StatService's debug level and debug flag. A
 * message prints only when the configured level is at or below its Android priority; level
 * Log.WARN, for example, prints errors and warnings but not debug lines. Failed checks are logged
 * as errors and throw a RuntimeException only when debug is on.
 */
package com.leo.stat.internal;

import android.util.Log;

import com.leo.stat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatLog {

	private static Thread mainThread;
	
	static {
		// Records whichever thread first loads this class as the main thread, so the class must
		// first be used on the main thread for checkMainThread to hold.
		mainThread = Thread.currentThread();
	}

	public static String formatTime(long timeStamp) {
		// Creates a new formatter per call, since SimpleDateFormat is not thread-safe and both
		// worker and upload threads call this.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(new Date(timeStamp));
	}

	public static void checkInitialized() {
		checkCondition(StatService.isInitialized(), "StatService", "has not been initialized");
	}

	public static void logException(Exception e, String tag,
			String info) {
		logErrorWithTrace(tag, info, e);
		if (StatService.isDebugOn()) {
			// The rethrown exception carries only the original message, not its cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	public static void logError(String tag, String message) {
		if (StatService.getDebugLevel() <= Log.ERROR)
			Log.e(tag, message);
	}

	public static void logErrorWithTrace(String tag, String message, Exception e) {
		if (StatService.getDebugLevel() <= Log.ERROR)
			Log.e(tag, message, e);
	}

	public static void checkThread(Thread thread, String tag, String info) {
		checkCondition(Thread.currentThread().getId() == thread.getId(), tag,
				info + " should run on this thread");
	}

	public static void checkCondition(boolean state, String tag, String info) {
		if (!state) {
			logErrorWithTrace(tag, info, new RuntimeException(info));
			if (StatService.isDebugOn()) {
				throw new RuntimeException(info);
			}
		}
	}

	public static void failIfReleased() {
		throw new RuntimeException("this should not called in proguard/release sdk");
	}

	public static void logDebug(String tag, String message) {
		if (StatService.getDebugLevel() <= Log.DEBUG) {
			Log.d(tag, message);
		}
	}

	public static void logWarning(String tag, String message) {
		if (StatService.getDebugLevel() <= Log.WARN) {
			Log.w(tag, message);
		}
	}

	public static void checkMainThread(String tag, String info) {
		checkCondition(Thread.currentThread().getId() == mainThread.getId(), tag, info + " should run on main thread");
	}
}
