/*
 * Static helpers for SHA-1 hashing, lowercase hex conversion and null-or-empty checks, used by the
 * session code.
 */
package com.velvilix.leoaccount.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CryptoUtils {

    /**
     * Returns null instead of throwing when the platform lacks the named algorithm.
     */
    private static String digestString(String digestAlgorithm, byte[] data) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            result = digestBytes(digest, data);
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    private static String digestBytes(MessageDigest digest, byte[] data) {
        digest.update(data);
        // digest() also resets the MessageDigest after producing the hash.
        return toHex(digest.digest());
    }

    public static String sha1Hex(byte[] data) {
        return digestString("SHA-1", data);
    }

    /**
     * Arrays.asList is backed by the varargs array, and the wrapper rejects changes made through
     * the returned view.
     */
    public static Collection asUnmodifiableCollection(Object... objects) {
        List asList = Arrays.asList(objects);
        return Collections.unmodifiableCollection(asList);
    }

    public static boolean isNullOrEmptyString(String str) {
        return null == str || 0 == str.length();
    }

    public static boolean isNullOrEmptyCollection(Collection collection) {
        return null == collection || 0 == collection.size();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            int i = b;
            // Each byte gives two lowercase hex digits, high nibble first. Masking with 0x0F drops
            // sign extension, so byte -85 (0xAB) gives "ab" and 0x05 gives "05".
            hex.append(Integer.toHexString((i >> 4) & 0x0F));
            hex.append(Integer.toHexString((i >> 0) & 0x0F));
        }
        return hex.toString();
    }

    public static byte[] fromHex(String hex) throws NumberFormatException {
        LogUtil.checkNotNull(hex, "utility", "str");
        // Requires a non-empty, even-length string, and each pair becomes one byte: "0aff" gives
        // {0x0A, (byte) 0xFF}. A non-hex pair makes parseInt throw NumberFormatException.
        LogUtil.checkCondition(hex.length() > 0 && (hex.length() % 2) == 0, "utility", "invalid hex string");

        byte[] bytes = new byte[hex.length() / 2];

        for (int index = 0; index < bytes.length; ++index) {
            bytes[index] = (byte) Integer.parseInt(hex.substring(index * 2, (index * 2) + 2), 16);
        }

        return bytes;
    }
}
