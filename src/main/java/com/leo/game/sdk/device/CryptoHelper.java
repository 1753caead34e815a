package com.leo.game.sdk.device;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.Base64;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.jni.JniHelper;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's ciphers, over the native library's calls keyed by the app key. encrypt/decrypt wrap
 * the server's requests and answers; encode/decode the bytes the game-center plugin hands over.
 * Each returns null when the native call fails.
 */
public class CryptoHelper {
    private static final String TAG = "CryptoHelper";

    private static JniHelper sJniHelper;

    /**
     * Made on first use and shared. Synchronized so two threads cannot make two.
     */
    private static synchronized JniHelper jni() {
        if (sJniHelper == null) {
            sJniHelper = new JniHelper();
        }
        return sJniHelper;
    }

    public static byte[] encrypt(byte[] data) {
        try {
            return jni().nativeEncrypt(LeoGameAgent.getAppContext(), LeoGameAgent.mAppKey, data);
        } catch (Throwable t) {
            LogEx.e(TAG, "encrypt failed", t);
            return null;
        }
    }

    public static byte[] decrypt(byte[] data) {
        try {
            return jni().nativeDecrypt(LeoGameAgent.getAppContext(), LeoGameAgent.mAppKey, data);
        } catch (Throwable t) {
            LogEx.e(TAG, "decrypt failed", t);
            return null;
        }
    }

    /** The text's UTF-8 bytes, encrypted, as Base64; null when encryption fails. */
    public static String encrypt(String data) {
        // data must not be null. A failed native call gives null here too.
        byte[] encrypted = encrypt(data.getBytes(StandardCharsets.UTF_8));
        return encrypted == null ? null : Base64.encode(encrypted);
    }

    /**
     * The same cipher as encrypt and decrypt, under the names the plugin uses.
     */
    public static byte[] encode(byte[] data) {
        return encrypt(data);
    }

    public static byte[] decode(byte[] data) {
        return decrypt(data);
    }
}
