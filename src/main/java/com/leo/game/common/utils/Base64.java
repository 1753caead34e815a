package com.leo.game.common.utils;

/**
 * Standard Base64 with no line breaks. Base64DecoderException beside it is its decoding error.
 */
public class Base64 {
    public static String encode(byte[] source) {
        // Example: the bytes 1, 2, 3 encode to "AQID".
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
