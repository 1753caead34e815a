/*
 * Base for a signed-in session that signs and encrypts outgoing OkHttp requests and decrypts
 * responses; subclasses supply the cipher streams, the digest, the auth header generation and the
 * user details. Outgoing, encryptAndAuth first replaces a request body with its encrypted form
 * plus the stream's headers, then digests the body and passes method, path, sorted query
 * parameters and headers to the abstract genAuthHeader, adding whatever headers it returns.
 * Incoming, decryptBody wraps the response stream with the checksum header value, and
 * decryptBodyBytes reads it whole and keeps it only if the checksum matches.
 */
package com.velvilix.leoaccount;

import com.velvilix.leoaccount.internal.LogUtil;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import okio.Buffer;

public abstract class SessionClient {

    public static final String AUTH_HEADER_REQUEST_SEQ = "X-Leo-rid";
    public static final String AUTH_HEADER_SESSION_SEQ = "X-Leo-sid-seq";
    public static final String AUTH_HEADER_SIGN = "X-Leo-Sign";
    public static final String AUTH_HEADER_USER_ID = "X-Leo-uid";
    /**
     * Size limit for bodies held whole in memory; checks need a length strictly below it, so
     * 999999 bytes pass and 1000000 fail.
     */
    public static final int DIRECT_MEM_IO_MAX_SIZE = 1000000;
    public static final String ENCRYPT_HEADER_CHECKSUME = "X-Leo-body-cksum";


    /**
     * decryptBodyBytes asks checksumMatches only after reading to the end and closing, once the
     * whole body has gone through the cipher.
     */
    public static abstract class DecryptInputStream extends CipherInputStream {
        public DecryptInputStream(InputStream inputStream, Cipher cipher) {
            super(inputStream, cipher);
        }

        public abstract boolean checksumMatches();
    }

    /**
     * Whatever getHeaders returns is copied into the request, and encryptBody(Request) counts an
     * empty map as a failed encryption.
     */
    public static abstract class BodyEncryptOutputStream extends CipherOutputStream {
        public BodyEncryptOutputStream(OutputStream outputStream, Cipher cipher) {
            super(outputStream, cipher);
        }

        public abstract Map getHeaders();
    }

    /**
     * Query names and values are URL-encoded as UTF-8 and put in a TreeMap, so genAuthHeader sees
     * them sorted whatever their URL order: "?b=x%20y&a=1" becomes {a=1, b=x+y}. If encoding fails
     * the raw text is kept.
     */
    Request addAuthHeaders(Request okHttpReq, byte[] body) {
        LogUtil.checkNotNull(okHttpReq, "leoaccount.SessionClient", "okHttpReq");
        HttpUrl url = okHttpReq.httpUrl();
        Map<String, String> urlParams = new TreeMap();
        for (int i = 0; i < url.querySize(); i++) {
            String key = url.queryParameterName(i);
            String value = url.queryParameterValue(i);
            try {
                key = URLEncoder.encode(key, "UTF-8");
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException th) {
                LogUtil.logException(th, "leoaccount.SessionClient", "params not utf-8");
            }
            // A repeated name is reported and the later value replaces the earlier one; repeated
            // headers below behave the same.
            LogUtil.checkCondition(urlParams.put(key, value) == null, "leoaccount.SessionClient", "dumplicated param " + key);
        }
        Headers headers = okHttpReq.headers();
        Map<String, String> okHttpHeaders = new TreeMap();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            LogUtil.checkCondition(okHttpHeaders.put(name, headers.value(i)) == null, "leoaccount.SessionClient", "dumplicated header " + name);
        }
        // body here is the digest from signBody, or null for a bodyless request.
        Map<String, String> authHeader = genAuthHeader(okHttpReq.method(), url.encodedPath(), urlParams, okHttpHeaders, body);
        // Auth headers are appended with addHeader, so an existing header of the same name stays
        // alongside; a null map leaves the request unsigned.
        if (authHeader != null) {
            Request.Builder builder = okHttpReq.newBuilder();
            for (Map.Entry<String, String> kv : authHeader.entrySet()) {
                builder.addHeader(kv.getKey(), kv.getValue());
            }
            okHttpReq = builder.build();
        } else {
            LogUtil.checkCondition(false, "leoaccount.SessionClient", "auth failed");
        }
        return okHttpReq;
    }

    /**
     * Receives sorted, URL-encoded query parameters and sorted headers; returning null makes
     * addAuthHeaders report the failure and send the request unchanged.
     */
    public abstract Map genAuthHeader(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] bodyDigest);

    public DecryptInputStream decryptBody(Response resp) throws IOException {
        DecryptInputStream dis;
        String checkSum = resp.header(ENCRYPT_HEADER_CHECKSUME);
        // Without the checksum header the subclass gets a null checksum, which marks a plain
        // response.
        if (checkSum == null) {
            LogUtil.logDebug("leoaccount.SessionClient", "not encrypted response");
            dis = getBodyDecryptInputStream(resp.body().byteStream(), null);
        } else {
            dis = getBodyDecryptInputStream(resp.body().byteStream(), checkSum);
        }
        return dis;
    }

    public byte[] decryptBodyBytes(Response resp) throws IOException {
        DecryptInputStream dis = decryptBody(resp);
        boolean sizeOk;
        try {
            // Any length below the limit passes, including a negative one; if the length cannot be
            // read, the stream is closed and null returned.
            sizeOk = resp.body().contentLength() < DIRECT_MEM_IO_MAX_SIZE;
        } catch (IOException ex2) {
            LogUtil.logException(ex2, "leoaccount.SessionClient", "no content length");
            dis.close();
            return null;
        }
        LogUtil.checkCondition(sizeOk, "leoaccount.SessionClient", "body to large");
        Buffer buffer = new Buffer();
        byte[] smallBuffer = new byte[1024];
        try {
            // Reads 1024-byte chunks into an okio Buffer until read reports no more bytes; the
            // finally closes the stream even if a read throws.
            while (true) {
                int byteCount = dis.read(smallBuffer);
                if (byteCount <= 0) {
                    break;
                }
                buffer.write(smallBuffer, 0, byteCount);
            }
        } finally {
            dis.close();
        }
        // A mismatch yields null rather than the decrypted bytes, so null stands for a length,
        // checksum or read failure.
        if (dis.checksumMatches()) {
            try {
                return buffer.readByteArray();
            } catch (Exception ex) {
                LogUtil.logErrorWithCause("leoaccount.SessionClient", "read failed", ex);
                return null;
            }
        }
        LogUtil.logError("leoaccount.SessionClient", "check sum not matched");
        return null;
    }

    public String decryptBodyString(Response resp) throws IOException {
        byte[] body = decryptBodyBytes(resp);
        // The whole body becomes a String with the platform default charset.
        return body == null ? null : new String(body);
    }

    /**
     * Encrypting comes first, so the signature digest covers the encrypted bytes; a bodyless
     * request is only signed.
     */
    public Request encryptAndAuth(Request okHttpReq) {
        if (okHttpReq.body() != null) {
            okHttpReq = encryptBody(okHttpReq);
        }
        return genAuthHeader(okHttpReq);
    }

    public Request encryptBody(Request okHttpReq) {
        LogUtil.checkNotNull(okHttpReq.body(), "leoaccount.SessionClient", "no body");
        if (okHttpReq.body() != null) {
            Buffer buffer = new Buffer();
            byte[] originalBodyBytes;
            try {
                okHttpReq.body().writeTo(buffer);
            } catch (IOException ex) {
                LogUtil.logException(ex, "leoaccount.SessionClient", "read body failed");
                // If the body cannot be written out, the request goes on unencrypted.
                return okHttpReq;
            }
            originalBodyBytes = buffer.readByteArray();
            LogUtil.checkCondition(originalBodyBytes.length < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "too large body");
            Map<String, String> headers = new TreeMap();
            byte[] newBody = encryptBody(originalBodyBytes, headers);
            // An empty header map counts as a failed encryption and the original request is
            // returned; otherwise the body is replaced with the ciphertext under the same method
            // and content type.
            if (headers.size() > 0) {
                Request.Builder newReqBuilder = okHttpReq.newBuilder();
                for (Map.Entry<String, String> kv : headers.entrySet()) {
                    newReqBuilder.addHeader(kv.getKey(), kv.getValue());
                }
                newReqBuilder.method(okHttpReq.method(), RequestBody.create(okHttpReq.body().contentType(), newBody));
                return newReqBuilder.build();
            }
            LogUtil.checkCondition(false, "leoaccount.SessionClient", "encrypt body failed");
            return okHttpReq;
        }
        return okHttpReq;
    }

    public byte[] encryptBody(String body, Map headers) {
        LogUtil.checkNotNull(body, "leoaccount.SessionClient", "body");
        // The limit is checked here on the character count and again by the byte overload on the
        // UTF-8 byte count, which can be larger: 600000 two-byte characters give 1200000 bytes.
        LogUtil.checkCondition(body.length() < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "body too large");
        try {
            return encryptBody(body.getBytes("UTF-8"), headers);
        } catch (UnsupportedEncodingException ex) {
            LogUtil.logException(ex, "leoaccount.SessionClient", "not utf-8 : " + body);
            // On this path the plain bytes in the default charset come back and headers stay
            // untouched.
            return body.getBytes();
        }
    }

    public byte[] encryptBody(byte[] body, Map<String, String> headers) {
        LogUtil.checkNotNull(body, "leoaccount.SessionClient", "body");
        LogUtil.checkCondition(body.length < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "body too large");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BodyEncryptOutputStream eos = getEncryptBodyStream(bos);
        try {
            eos.write(body);
        } catch (IOException ex) {
            LogUtil.logException(ex, "leoaccount.SessionClient", "encrypt failed");
            // A failed write returns the plaintext with headers untouched, after the finally block
            // has closed the stream.
            return body;
        } finally {
            try {
                eos.close();
            } catch (IOException ex2) {
                LogUtil.logException(ex2, "leoaccount.SessionClient", "close os failed");
            }
        }
        // headers and output are read only after close, once the cipher has written its final block
        headers.putAll(eos.getHeaders());
        return bos.toByteArray();
    }

    /**
     * A body that cannot be read leaves the request unsigned; otherwise its bytes are digested by
     * signBody and the digest goes to addAuthHeaders.
     */
    public Request genAuthHeader(Request okHttpReq) {
        if (okHttpReq.body() == null) {
            return addAuthHeaders(okHttpReq, null);
        }
        Buffer buffer = new Buffer();

        byte[] originalBodyBytes;
        try {
            okHttpReq.body().writeTo(buffer);
        } catch (IOException ex) {
            LogUtil.logException(ex, "leoaccount.SessionClient", "read body failed");
            return okHttpReq;
        }
        originalBodyBytes = buffer.readByteArray();
        LogUtil.checkCondition(originalBodyBytes.length < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "body too large");
        return addAuthHeaders(okHttpReq, signBody(originalBodyBytes));
    }

    public abstract DecryptInputStream getBodyDecryptInputStream(InputStream inputStream, String checksum);

    public abstract String getSource();

    public abstract String getUserId();

    public abstract void logout();

    public abstract BodyEncryptOutputStream getEncryptBodyStream(OutputStream outputStream);

    public abstract MessageDigest getBodySigner();


    /**
     * MessageDigest.digest hashes the whole array in one call and then resets; a null signer gives
     * a null digest, which genAuthHeader passes on as for a bodyless request.
     */
    public byte[] signBody(byte[] body) {
        LogUtil.checkNotNull(body, "leoaccount.SessionClient", "body");
        LogUtil.checkCondition(body.length < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "body too large");
        MessageDigest md = getBodySigner();
        LogUtil.checkNotNull(md, "leoaccount.SessionClient", "getBodySigner");
        return md != null ? md.digest(body) : null;
    }

    /**
     * Digests the UTF-8 bytes; if UTF-8 is unsupported the result is null.
     */
    public byte[] signBody(String body) {
        byte[] bArr = null;
        LogUtil.checkNotNull(body, "leoaccount.SessionClient", "body");
        LogUtil.checkCondition(body.length() < DIRECT_MEM_IO_MAX_SIZE, "leoaccount.SessionClient", "body too large");
        try {
            bArr = signBody(body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            LogUtil.logException(ex, "leoaccount.SessionClient", "invalid body charset");
        }
        return bArr;
    }

    public abstract LeoApplicationInfo getAppInfo();
}
