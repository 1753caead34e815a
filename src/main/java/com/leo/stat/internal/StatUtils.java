/*
 * Static helpers for the stat code: network state through ConnectivityManager, a hex digest, the
 * device's Android ID and the app version name. Both network helpers share getActiveNetwork, which
 * yields null when the service or an active network is absent.
 */
package com.leo.stat.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.leo.stat.StatService;

import java.security.MessageDigest;

class StatUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // With StatService.isWifiOnly(), only a connected Wi-Fi network counts.
    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && (!StatService.isWifiOnly() || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        int type = info.getType();
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, reports "other".
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : (type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other");
    }

    static String digestStringToHex(MessageDigest digest, String text) {
        StringBuilder hex = new StringBuilder();
        // String.valueOf turns a null text into "null" before hashing, and getBytes uses the
        // platform default charset.
        for (byte b : digest.digest(String.valueOf(text).getBytes())) {
            // Masking with 0xff keeps signed bytes positive, so byte -1 prints as "ff" and byte 10
            // prints as "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            StatLog.logError("com.leo.stat.internal.StatUtils", "can't get app version " + e.getMessage());
            // Any exception, including a missing package, falls back to "1.0".
            return "1.0";
        }
    }
}
