/*
 * Static entry point that builds a native ad controller bound to a single ad unit id.
 */
package com.leo.leoadlib;

import android.content.Context;

public class LeoAdFactory {

    /**
     * Returns an {@link LeoAdNative LeoAdNative}
     */
    public static LeoAdNative newNativeController(Context context, String adUnitId) {
        return new LeoAdNative(context, adUnitId);
    }

}
