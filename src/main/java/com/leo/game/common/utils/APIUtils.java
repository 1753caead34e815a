/*
 * True on API level 16 (Jelly Bean) and newer.
 */
package com.leo.game.common.utils;

import android.os.Build;

public class APIUtils {
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
