/*
 * Reads and writes settings in one private SharedPreferences file, choosing the typed getter or
 * putter by the runtime type of the value passed. Only Integer, Long, Boolean, Float and String
 * have branches, and any other type reaches the String cast.
 */
package com.leo.game.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed settings in one SharedPreferences file. The default's type picks the getter; a null
 * default reads a String.
 */
public class SettingManager {
    private static final String PREFS_NAME = "leo_game_settings";

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Context context, String key, T defValue) {
        SharedPreferences prefs = getPrefs(context);
        Object value;
        // A key must be read with the type it was saved with: getValue(ctx, "k", 0) reads an int,
        // while a default of 0L reads a long.
        if (defValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defValue);
        } else {
            value = prefs.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public static <T> void save(Context context, String key, T value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply returns at once and writes to disk in the background; a null String value removes
        // the key.
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
