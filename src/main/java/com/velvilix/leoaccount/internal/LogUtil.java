/*
 * Logging and checking helpers controlled by the SDK's log level and debug flag. Each log method
 * writes only when LeoAccountSdk.getLogLevel() is at or below the android.util.Log priority it
 * uses. For example, a level of Log.WARN keeps warnings and errors but drops debug and info. A
 * failed check logs an error with a RuntimeException cause and throws only when debug is on;
 * otherwise execution continues.
 */
package com.velvilix.leoaccount.internal;

import android.util.Log;

import com.velvilix.leoaccount.LeoAccountSdk;

public class LogUtil
{
  /**
   * Captured when LogUtil is first loaded, so assertMainThread compares against whichever thread
   * first touched this class.
   */
  private static Thread mainThread = Thread.currentThread();

  public static void logDebug(String tag, String msg)
  {
    if (LeoAccountSdk.getLogLevel() <= Log.DEBUG)
      Log.d(tag, msg);
  }

  public static void logInfo(String tag, String msg)
  {
    if (LeoAccountSdk.getLogLevel() <= Log.INFO)
      Log.i(tag, msg);
  }

  public static void logError(String tag, String msg)
  {
    if (LeoAccountSdk.getLogLevel() <= Log.ERROR)
      Log.e(tag, msg);
  }

  public static void logException(Exception exception, String tag, String msg)
  {
    logErrorWithCause(tag, msg, exception);
    // In debug mode the exception is rethrown as a new RuntimeException carrying only its message.
    if (LeoAccountSdk.isDebugOn())
      throw new RuntimeException(exception.getMessage());
  }

  public static void logWarning(String tag, String msg)
  {
    if (LeoAccountSdk.getLogLevel() <= Log.WARN)
      Log.w(tag, msg);
  }

  public static void logErrorWithCause(String tag, String msg, Exception exception)
  {
    if (LeoAccountSdk.getLogLevel() <= Log.ERROR)
      Log.e(tag, msg, exception);
  }

  public static void checkCondition(boolean condition, String tag, String msg)
  {
    if (!condition)
    {
      logErrorWithCause(tag, msg, new RuntimeException(msg));
      if (LeoAccountSdk.isDebugOn())
        throw new RuntimeException(msg);
    }
  }

  public static void assertSdkInitialized()
  {
    checkCondition(LeoAccountSdk.isInitialized(), "LeoAccountSdk", "has not been initialized");
  }

  public static void assertMainThread(String tag, String msg)
  {
    checkCondition(Thread.currentThread().getId() == mainThread.getId(), tag, msg + " should run on main thread");
  }

  public static void checkNull(Object obj, String tag, String msg)
  {
    checkCondition(obj == null, tag, msg + " should be null");
  }

  public static void checkNotNull(Object obj, String tag, String msg)
  {
    checkCondition(obj != null, tag, msg + " should not be null");
  }

}
