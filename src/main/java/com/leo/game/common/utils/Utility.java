/*
 * Small helpers for hashing, closing streams, network state, starting activities, package lookup
 * and whitespace stripping.
 */
package com.leo.game.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leo.leoadlib.util.CryptoUtils;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utility {

    /** Lowercase hex MD5 of the UTF-8 text, 32 chars; null on failure. */
    public static String MD5(String text) {
        return text == null ? null : MD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String MD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking to 0..255 keeps negative bytes from sign-extending: byte -1 gives "ff",
                // and the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeSafely(Closeable closeable) {
        CryptoUtils.closeQuietly(closeable);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** ConnectivityManager's type of the active network (TYPE_WIFI, TYPE_MOBILE, ...), -1 with none. */
    public static int getCurrentNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A disconnected network and no network both give -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Starts the activity from any context; false when no activity handles the intent. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only, since the lookup just tests whether the package is
            // present.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Removes all whitespace; null stays null. */
    public static String trimAll(String text) {
        // The pattern covers spaces, tabs and line breaks, so " a b" followed by a newline becomes
        // "ab".
        return text == null ? null : text.replaceAll("\\s", "");
    }
}
