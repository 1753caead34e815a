/*
 * Compresses text to gzip bytes and back through CryptoUtils, using UTF-8 in both directions so
 * the text survives the round trip.
 */
package com.leo.game.common.utils;

import com.leo.leoadlib.util.CryptoUtils;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to and from gzip.
 */
public class GzipHelper {
    public static byte[] compress(String text) {
        return CryptoUtils.gzipCompress(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decompress(byte[] data) {
        return new String(CryptoUtils.gzipDecompress(data), StandardCharsets.UTF_8);
    }
}
