/*
 * Static entry point that holds process-wide settings and forwards event, page and lifecycle calls
 * to the default service kept by StatServiceManager. The expected order is to set app id, market
 * id, debug and session timeout, then call initialize or initializeInstances once, then record
 * events. initializeInternal loads the saved install referrer and sets the initialized flag that
 * every forwarding method checks. Each forwarding method does nothing when the flag is false or no
 * default service exists, so events sent too early are dropped.
 */
package com.leo.stat;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.leo.stat.internal.InstallReferrerReceiver;
import com.leo.stat.internal.StatLog;
import com.leo.stat.internal.StatServiceManager;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Interface for the basic function of recording events.
 */
public class StatService {
    public static final String TAG = "StatService";

    private static String appId = "undefined";
    private static String marketId = "undefined";
    private static String installReferrer = null;
    private static int debugLevel = Log.ERROR;
    private static boolean debugOn = false;
    private static boolean wifiOnly = false;

    /**
     * Session timeout in milliseconds: 30000 is 30 seconds, kept unless setSessionTimeout accepts
     * a new value.
     */
    private static int sessionTimeout = 30000;

    /**
     * Set only by initializeInternal; nothing in this class sets it back to false.
     */
    private static boolean initialized = false;

    /**
     * Runs the setup once. On a repeated call it reports the condition and returns an empty
     * TreeMap instead of calling StatServiceManager.init again.
     */
    private static Map initializeInternal(Context context, boolean withDefaultService, Set<StatServiceInstance.Builder> builders) {
        StatLog.checkCondition(!initialized, TAG, "has been initialized");
        Map result = null;
        if (!initialized) {
            try {
                // Reads the referrer that setInstallReferrer saved under the same key; a failed
                // read is reported and setup continues.
                installReferrer = PreferenceManager.getDefaultSharedPreferences(context).getString("com.leo.stat.install.referrer", null);
            } catch (Exception temp) {
                StatLog.checkCondition(false, TAG, "load install referrer failed");
            }
            result = StatServiceManager.init(context, withDefaultService, builders);
            // The flag becomes true only after init returns, so if init throws it stays false.
            initialized = true;
        } else {
            result = new TreeMap();
        }
        return result;
    }

    public static String getAppId() {
        return appId;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static String getInstallReferrer() {
        return installReferrer;
    }

    public static String getMarketId() {
        return marketId;
    }

    public static String getSdkVersion() {
        return "2.0.0";
    }

    public static int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Passes withDefaultService as true, unlike a first call to initializeInstances, which passes
     * false.
     */
    public static Map initialize(Context context, Set<StatServiceInstance.Builder> builders) {
        StatLog.checkMainThread(TAG, "initialize");
        return initializeInternal(context, true, builders);
    }

    public static void initialize(Context context) {
        // Same setup with a null builder set.
        initialize(context, null);
    }

    /**
     * Before initialization this does the full setup without a default service; afterwards it only
     * asks the manager to create instances for the given builders.
     */
    public static Map initializeInstances(Context context, Set<StatServiceInstance.Builder> builders) {
        StatLog.checkMainThread(TAG, "initialize");
        if (!initialized) {
            return StatService.initializeInternal(context, false, builders);
        }
        return StatServiceManager.getInstance().createInstances(builders);
    }

    public static boolean isDebugOn() {
        return debugOn;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isWifiOnly() {
        return wifiOnly;
    }

    public static void onEvent(Context context, String eventId, String label) {
        StatLog.checkInitialized();
        // Each forwarding method repeats this guard. Plain events pass type 12 with a null extra
        // type and map, while the onExtra methods pass 13 with the caller's values.
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEvent(eventId, label, 1, 12, null, null);
        }
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEvent(eventId, label, count, 12, null, null);
        }
    }

    public static void onEventDuration(Context context, String eventId, String label, int duration) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventDuration(eventId, label, duration, 12, null, null);
        }
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventEnd(eventId, label, 12, null, null);
        }
    }

    public static void onEventStart(Context context, String eventId, String label) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventStart(eventId, label, 12, null);
        }
    }

    public static void onExtraEvent(Context context, String extraType, String eventId, String label, int count, Map extra) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEvent(eventId, label, count, 13, extraType, extra);
        }
    }

    public static void onExtraEvent(Context context, String extraType, String eventId, String label, Map extra) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEvent(eventId, label, 1, 13, extraType, extra);
        }
    }

    public static void onExtraEventDuration(Context context, String extraType, String eventId, String label, int duration, Map extra) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventDuration(eventId, label, duration, 13, extraType, extra);
        }
    }

    public static void onExtraEventEnd(Context context, String extraType, String eventId, String label, Map extra) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventEnd(eventId, label, 13, extraType, extra);
        }
    }

    public static void onExtraEventStart(Context context, String extraType, String eventId, String label) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onEventStart(eventId, label, 13, extraType);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onPageEnd(pageName);
        }
    }

    public static void onPageStart(Context context, String pageName) {
        StatLog.checkInitialized();
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null)) {
            StatServiceManager.getInstance().getDefaultService().onPageStart(pageName);
        }
    }

    public static void onPause(Context context) {
        StatLog.checkInitialized();
        // A context that is not an Activity is reported and the call is skipped; onResume follows
        // the same rule.
        StatLog.checkCondition(Activity.class.isInstance(context), TAG, "context should be activity instance");
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null) && (Activity.class.isInstance(context))) {
            StatServiceManager.getInstance().getDefaultService().onPause((Activity) context);
        }
    }

    public static void onResume(Context context) {
        StatLog.checkInitialized();
        StatLog.checkCondition(Activity.class.isInstance(context), TAG, "context should be activity instance");
        if ((isInitialized()) && (StatServiceManager.getInstance().getDefaultService() != null) && (Activity.class.isInstance(context))) {
            StatServiceManager.getInstance().getDefaultService().onResume((Activity) context);
        }
    }

    public static void setAppId(String appId) {
        StatLog.checkCondition(!initialized, TAG, "has been initialized");
        StatService.appId = appId;
    }

    public static void setDebugOn(boolean on) {
        StatLog.checkCondition(!initialized, TAG, "has been initialized");
        // Only turning debug on calls StatLog.failIfReleased.
        if (on) {
            StatLog.failIfReleased();
        }
        StatLog.logWarning(TAG, "turn on debug!!!!!");
        debugOn = on;
    }

    public static void setInstallReferrer(InstallReferrerReceiver.ReferrerToken token, Context context, String referrer) {
        // The token type limits who may call this. The referrer is kept in memory first, so it is
        // available even if saving fails.
        StatLog.checkCondition((token != null) && (InstallReferrerReceiver.ReferrerToken.class.isInstance(token)), TAG, "setInstallReferrer should not be invoked");
        installReferrer = referrer;
        try {
            // commit writes synchronously, so the value is stored before this returns and
            // initializeInternal can reload it on a later start.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.leo.stat.install.referrer", referrer).commit();
        } catch (Exception temp) {
            StatLog.checkCondition(false, TAG, "save install referrer failed");
        }
    }

    public static void setMarketId(String marketId) {
        StatLog.checkCondition(!initialized, TAG, "has been initialized");
        StatService.marketId = marketId;
    }

    public static void setSessionTimeout(int timeout) {
        StatLog.checkCondition(!initialized, TAG, "has been initialized");
        // seconds to milliseconds
        timeout *= 1000;
        // Example: 45 becomes 45000 and is stored, while 0 and 601 fall outside 1000..600000 and
        // leave the old value.
        if ((timeout < 1000) || (timeout > 600000)) {
            StatLog.checkCondition(false, TAG, "invalid session timeout");
            return;
        }
        sessionTimeout = timeout;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        // Unlike most setters here, this and setsDebugLevel skip the initialized check, so they
        // can change after setup.
        StatService.wifiOnly = wifiOnly;
    }

    public static void setsDebugLevel(int debugLevel) {
        StatService.debugLevel = debugLevel;
    }

    public static void uninitialize() {
    }

}
