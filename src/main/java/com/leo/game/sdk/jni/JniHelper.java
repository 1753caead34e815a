/*
 * Loads the native library when the class initializes and exposes native encrypt and decrypt calls
 * that take a context and a key.
 */
package com.leo.game.sdk.jni;

import android.content.Context;

public class JniHelper {
    static {
        System.loadLibrary("game_sdk_v1_0");
    }

    public native byte[] nativeEncrypt(Context context, String key, byte data[]);
    public native byte[] nativeDecrypt(Context context, String key, byte data[]);
}
