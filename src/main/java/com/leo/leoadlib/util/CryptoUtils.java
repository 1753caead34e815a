/*
 * Static byte helpers for payload handling: GZIP compression and decompression over in-memory
 * buffers, AES/CBC/PKCS5 encryption through the stream that createEncryptStream builds from one
 * shared key and IV, and a hex dump for debug logs. The compress and encrypt methods return an
 * empty array on failure instead of throwing, and their streams are released through closeQuietly
 * in finally blocks.
 */
package com.leo.leoadlib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Shared by every cipher that createEncryptStream initialises, so each encryption uses this
     * same key and IV.
     */
    private static SecretKey secretKey = new SecretKeySpec(new byte[16], "AES");
    private static IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    /**
     * Creates a fresh Cipher per call because a Cipher carries per-message state; the returned
     * stream encrypts whatever is written and emits the final padded block only when closed.
     */
    public static CipherOutputStream createEncryptStream(OutputStream outputStream) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        int blockSize = cipher.getBlockSize();
        Logger.debug(CryptoUtils.class.getSimpleName(), "block size = " + blockSize);
        return new CipherOutputStream(outputStream, cipher);
    }

    /**
     * Swallows any Throwable from close, errors included, so cleanup in a finally block never
     * replaces the result; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {

        }
    }


    public static void logBytes(String tag, String prefix, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes 255 and
            // prints FF, while byte 10 prints A and is padded below to 0A.
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append("" + hex + ", ");
        }
        Logger.debug(tag, "length=[" + bytes.length + "] " + prefix + sb.toString());
    }

    public static byte[] gzipCompress(byte[] bytes) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bos1 = null;
        byte[] result = new byte[0];
        try {
            bos = new ByteArrayOutputStream();
            bos.write(bytes);
            bos1 = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos1);

            // finish writes the GZIP trailer into bos1 without closing it, so toByteArray on the
            // next line sees the complete compressed stream.
            bos.writeTo(gos);
            gos.flush();
            gos.finish();
            result = bos1.toByteArray();

        } catch (IOException e) {
            // On failure the result stays the empty array set above.
            e.printStackTrace();
        } finally {
            closeQuietly(bos1);
            closeQuietly(bos);
            closeQuietly(gos);
        }

        return result;
    }

    // On failure the input bytes are returned unchanged
    public static byte[] gzipDecompress(byte[] bytes) {
        byte[] result = bytes;
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        byte[] buffer = new byte[1024];
        int offset = -1;
        ByteArrayOutputStream baos = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            gis = new GZIPInputStream(bis);
            baos = new ByteArrayOutputStream();
            // read returns how many bytes it actually filled, up to 1024, so only that many are
            // copied; -1 marks the end of the decompressed data.
            while ((offset = gis.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, offset);
            }
            baos.flush();
            result = baos.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(baos);
            closeQuietly(gis);
            closeQuietly(bis);
        }

        return result;
    }

    public static byte[] aesEncrypt(byte[] bytes) {
        byte[] encryptData = new byte[0];

        ByteArrayOutputStream bos = null;
        ByteArrayOutputStream bos1 = null;
        CipherOutputStream cipherOutputStream = null;
        try {
             bos = new ByteArrayOutputStream();

            bos.write(bytes);
             bos1 = new ByteArrayOutputStream();
             cipherOutputStream = CryptoUtils.createEncryptStream(bos1);
            bos.writeTo(cipherOutputStream);
            cipherOutputStream.flush();
            // close, not flush, makes the cipher run doFinal and write the PKCS5-padded last
            // block; output is always a multiple of 16 bytes, so 10 input bytes give 16 and 16
            // give 32.
            cipherOutputStream.close();
            encryptData = bos1.toByteArray();
            bos.close();
        } catch (IOException e) {
            // Any failure returns the empty array set above; a successful encryption never returns
            // zero bytes, because padding always adds at least one byte.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
            closeQuietly(bos1);
            closeQuietly(cipherOutputStream);
        }


        return encryptData;
    }
}
