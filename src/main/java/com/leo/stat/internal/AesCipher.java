/*
 * Wraps byte streams so that data written through one is AES-encrypted in CBC mode with PKCS5
 * padding, and data read through the other is decrypted. Both directions share one static key and
 * one static IV. Each call builds its own Cipher, so streams from separate calls share no cipher
 * state.
 */
package com.leo.stat.internal;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Both directions use this same key and IV, so decryptStream reads back what encryptStream
     * wrote.
     */
    private static SecretKey key = new SecretKeySpec(new byte[16], "AES");
    private static IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    public static CipherInputStream decryptStream(InputStream in) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        return new CipherInputStream(in, cipher);
    }

    public static CipherOutputStream encryptStream(OutputStream out) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // Closing the returned stream is what writes the final padded block into out.
        return new CipherOutputStream(out, cipher);
    }
}
