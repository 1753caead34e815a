/*
 * Signs and encrypts HTTP requests for one logged-in session and ends that session on logout.
 * genAuthHeader builds a canonical text from the method, the URI, sorted query params, sorted
 * headers plus generated X-Leo headers, and a body hex. It hashes that text and the session string
 * with SHA-1 and returns the headers, including X-Leo-Sign. Body encryption and decryption come
 * from the per-session extension of a static SessionStorage, which initGlobal must create first.
 * The digesting streams hash body bytes as they pass through. logout removes the session from
 * preferences, the remote service and that storage.
 */
package com.velvilix.leoaccount.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LeoApplicationInfo;
import com.velvilix.leoaccount.SessionClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;

public class LeoSessionClient extends SessionClient {

    LeoApplicationInfo appInfo;
    /**
     * Shared by every instance; set by initGlobal and read by getGlobalStorage and
     * getSessionCrypto.
     */
    private static SessionStorage globalStorage;
    /**
     * Set to null by logout.
     */
    private LoginSession session;
    
    public LeoSessionClient(LeoApplicationInfo appInfo, LoginSession session) {
        this.appInfo = appInfo;
        this.session = session;
    }

    private void clearSessionPreference() {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(LeoAccountSdk.getContext());
        
        SharedPreferences.Editor editor;
        
        editor = preferences.edit();
        // Only this key is removed; other default preferences stay as they are.
        editor.remove("LEO_ACCOUNT_LOGIN_SESSION");
        editor.commit();
    }
    
    /**
     * Sorts query parameters by key, then by value, so the signed text does not depend on the
     * Map's iteration order.
     */
    private static class QueryParamEntry implements Comparable {

        private String key;
        private String value;
        
        public QueryParamEntry(Map.Entry<String, String> params) {
            key = params.getKey();
            value = params.getValue();
        }
        
        public int compareParams(QueryParamEntry params) {
            int result = key.compareTo(params.key);
            
            if (0 == result) {
                result = value.compareTo(params.value);
                if (0 == result) {
                    // An identical key and value pair is reported through LogUtil. If that call
                    // returns, the 0 makes the TreeSet keep one copy.
                    LogUtil.checkCondition(false, "leoaccount.SessionClient", "duplicated params param");
                }
            }
            return result;
        }


        @Override
        public int compareTo(Object o) {
            return compareParams((QueryParamEntry) o);
        }
        
        @Override
        public String toString() {
            // Rendered as key=value with no URL-encoding, exactly as it enters the signature.
            return key + "=" + value;
        }
    }
        
    /**
     * Header names are lowercased on construction and compared by name only. Two headers that
     * differ only in case or value therefore count as one in a TreeSet, and the first one added is
     * kept.
     */
    private static class HeaderEntry implements Comparable {

        private String key;
        private String value;
        
        public HeaderEntry(Map.Entry<String, String> header) {
            key = header.getKey().toLowerCase();
            value = header.getValue();
        }
        
        public int compareKeys(HeaderEntry header) {
            return key.compareTo(header.key);
        }
        
        @Override
        public int compareTo(Object o) {
            return compareKeys((HeaderEntry) o);
        }
        
        public String getKey() {
            return key;
        }
        
        @Override
        public String toString() {
            // Only the value is trimmed; the key is already lowercase.
            return key + ":" + value.trim();
        }
    }
    
    /**
     * Hashes each byte a caller writes as it passes to the encrypting superclass. On close it
     * publishes the checksum plus the session's uid and sid-seq as headers.
     */
    public static class DigestingOutputStream extends SessionClient.BodyEncryptOutputStream {

        private MessageDigest digest;
        private TreeMap headers;

        private LoginSession session;
        
        public DigestingOutputStream(OutputStream out, MessageDigest digest, Cipher cipher, LoginSession session) {
            super(out, cipher);
            this.digest = digest;
            headers = new TreeMap<String, String>();
            this.session = session;
        }
        
        @Override
        public void close() throws IOException {
            // These headers are filled only at close; before that, getHeaders returns an empty
            // map.
            headers.put("X-Leo-body-cksum", CryptoUtils.toHex(digest.digest()));
            headers.put("X-Leo-sid-seq", session.getSessionSeq());
            headers.put("X-Leo-uid", session.getUserId());
            super.close();
        }

        @Override
        public Map getHeaders() {
            return headers;
        }

        @Override
        public void write(int byteValue) throws IOException {
            super.write(byteValue);
            // Each write goes to the superclass first and is hashed after, so a write that throws
            // leaves the digest unchanged.
            digest.update((byte)byteValue);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            digest.update(buffer, offset, count);
        }
    }
    
    /**
     * Hashes the bytes returned by the decrypting superclass. On close it compares their hex
     * digest with the expected signature.
     */
    public static class DigestingInputStream extends SessionClient.DecryptInputStream {

        private MessageDigest digest;
        private String expectedSignature;
        private boolean verified;

        public DigestingInputStream(InputStream in, MessageDigest digest, Cipher cipher, String expectedSignature) {
            super(in, cipher);
            this.digest = digest;
            this.expectedSignature = expectedSignature;
            // With no expected signature, nothing is hashed and the stream counts as verified from
            // the start; otherwise it stays unverified until close.
            if (null != expectedSignature)
                verified = false;
            else
                verified = true;
        }

        @Override
        public boolean checksumMatches() {
            return verified;
        }

        @Override
        public void close() throws IOException {
            if (null != expectedSignature) {
                String signature = CryptoUtils.toHex(digest.digest());
                // The string comparison is case-sensitive, so expectedSignature matches only
                // lowercase hex of the kind toHex produces.
                verified = signature.equals(expectedSignature);
            }
            super.close();
        }

        @Override
        public int read() throws IOException {
            int ch = super.read();
            // A negative value marks end of stream and is not hashed.
            if (null != expectedSignature && ch >= 0)
                digest.update((byte) ch);
            return ch;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            // count becomes the number of bytes actually read, which is -1 at end of stream, so
            // only bytes really delivered reach the digest.
            count = super.read(buffer, offset, count);
            if (null != expectedSignature && count > 0)
                digest.update(buffer, offset, count);
            return count;
        }
    }
    
    /**
     * Meant to run once, on the main thread, before any instance needs storage; both conditions
     * are checked through LogUtil.
     */
    public static void initGlobal(Context context) {
        LogUtil.checkNull(globalStorage, "leoaccount.SessionClient", "initGlobal");
        LogUtil.assertMainThread("leoaccount.SessionClient", "initGlobal");
        globalStorage = new SessionStorage(context);
    }
    
    private void notifyServiceLogout() {
        if (LeoAccountSdk.isLeoAccountLoginUsed()) {
            // The remote service is told only when LeoAccountSdk reports that account login is in
            // use; LogoutTask sends this client's app info.
            ServiceConnector.getInstance().execute(new LogoutTask(this), 2);
        }
    }

    private SessionStorage getGlobalStorage() {
        LogUtil.checkNotNull(globalStorage, "leoaccount.SessionClient", "GlobalSessionStorage");
        return globalStorage;
    }

    private SessionStorage.SessionExtension getSessionCrypto() {
        LogUtil.checkNotNull(globalStorage, "leoaccount.SessionClient", "GlobalSessionStorage");
        // Each call looks up the extension again for the current session.
        return globalStorage.getSessionExtension(session);
    }
    
    @Override
    public Map genAuthHeader(String method, String uri, Map params, Map headers, byte[] data) {
        MessageDigest digest;
        TreeMap authHeader;
        String nonce;
        String uid;
        String sidSeq;
        // check if headers contains uid that not equals to session uid
        uid = (String) headers.get("X-Leo-uid");
        if (uid != null && !uid.equals(session.getUserId())) {
            LogUtil.checkCondition(false, "leoaccount.SessionClient", "encrypt or author with another session");
            return null;
        }
        
        sidSeq = (String) headers.get("X-Leo-sid-seq");
        if (sidSeq != null && !sidSeq.equals(session.getSessionSeq())) {
            LogUtil.checkCondition(false, "leoaccount.SessionClient", "encrypt or author with another session");
            return null;
        }
        
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logException(e, "leoaccount.SessionClient", "init sha1 digest falied");
            return null;
        }
        
        // A fresh request id from the session extension goes into X-Leo-rid, and through it into
        // the signature.
        nonce = getSessionCrypto().nextRequestId();
        // The TreeMap keeps the returned headers ordered by name, which also orders the debug
        // output below.
        authHeader = new TreeMap<String, String>();
        authHeader.put("X-Leo-uid", session.getUserId());
        authHeader.put("X-Leo-sid-seq", session.getSessionSeq());
        authHeader.put("X-Leo-rid", nonce);
        
        LogUtil.checkNotNull(method, "leoaccount.SessionClient", "method");
        LogUtil.checkNotNull(uri, "leoaccount.SessionClient", "uri");
        LogUtil.checkNotNull(headers, "leoaccount.SessionClient", "headers");
        
        // Every piece passes through the builder, which copies it to a debug buffer only at DEBUG
        // log level or lower; the hashed bytes are the same either way.
        SignatureBuilder signatureBuilder = new SignatureBuilder();
        
        try {
            
        // method
        digest.update(signatureBuilder.append(method + "\n").getBytes("UTF-8"));
        
        // url
        digest.update(signatureBuilder.append(uri + "\n").getBytes("UTF-8"));
        
        // params
        if(null != params) {
            // Params are sorted and joined with & with no trailing separator, so {b=2, a=1} is
            // hashed as a=1&b=2. With null params this section is empty.
            String paramsText;
            SortedSet paramsSet = new TreeSet<QueryParamEntry>();
            Iterator paramIterator = params.entrySet().iterator();
            int count = 0;
            
            while (paramIterator.hasNext()) {
                paramsSet.add(new QueryParamEntry((Map.Entry) paramIterator.next()));
            }
            paramIterator = paramsSet.iterator();
            while (paramIterator.hasNext()) {
                count++;
                QueryParamEntry queryParamEntry = (QueryParamEntry) paramIterator.next();
                if (count == paramsSet.size()) {
                    paramsText = queryParamEntry.toString();
                    digest.update(signatureBuilder.append(paramsText).getBytes("UTF-8"));
                } else {
                    paramsText = queryParamEntry.toString() + "&";
                    digest.update(signatureBuilder.append(paramsText).getBytes("UTF-8"));
                }
            }
        }
        // The newline after the params section is always hashed, even when there are no params.
        digest.update(signatureBuilder.append("\n").getBytes("UTF-8"));
        
        // headers
        try {
            String headerText;
            int count = 0;
            SortedSet<HeaderEntry> headerSet = new TreeSet<HeaderEntry>();
            Iterator headerIterator = headers.entrySet().iterator();
            
            // request headers
            while(headerIterator.hasNext()) {
                // Request headers go in before generated ones. If a request header's lowercased
                // name equals a generated one, the request's entry is signed and the generated
                // entry is not added to the set.
                headerSet.add(new HeaderEntry((Map.Entry)headerIterator.next()));
            }
            
            // generated auth headers
            headerIterator = authHeader.entrySet().iterator();
            while(headerIterator.hasNext()) {
                headerSet.add(new HeaderEntry((Map.Entry)headerIterator.next()));
            }
            
            // calc sign
            headerIterator = headerSet.iterator();
            while(headerIterator.hasNext()) {
                HeaderEntry header = (HeaderEntry) headerIterator.next();
                
                // Each header contributes one line of name:value; an X-Leo-uid of 42 becomes
                // x-leo-uid:42.
                headerText = header.toString() + "\n";
                digest.update(signatureBuilder.append(headerText).getBytes("UTF-8"));
            }
            
            // all field
            headerIterator = headerSet.iterator();
            // Next come the sorted names alone, joined by ; and ending in a newline, for example
            // content-type;x-leo-rid;x-leo-sid-seq;x-leo-uid.
            while(headerIterator.hasNext()) {
                count++;
                HeaderEntry header = (HeaderEntry) headerIterator.next();
                
                if (count == headerSet.size()) {
                    // end do not add ";"
                    headerText = header.getKey() + "\n";
                    digest.update(signatureBuilder.append(headerText).getBytes("UTF-8"));
                } else {
                    headerText = header.getKey() + ";";
                    digest.update(signatureBuilder.append(headerText).getBytes("UTF-8"));
                }
            }
            
        } finally {}
        
        // body
        String hex;
        String text;
        // A body is hashed as the hex of its raw bytes. With no body, the hex SHA-1 of the empty
        // string is used instead.
        if (data != null) {
            hex = CryptoUtils.toHex(data);
            text = hex + "\n";
            digest.update(signatureBuilder.append(text).getBytes("UTF-8"));
         } else {
            hex = CryptoUtils.toHex(getBodySigner().digest("".getBytes("UTF-8")));
            text = hex + "\n";
            digest.update(signatureBuilder.append(text).getBytes("UTF-8"));
         }
        
         // session, kept out of the debug text
         digest.update(session.getSession().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e, "leoaccount.SessionClient", "invalid input charset");
            return null;
        }
        
        // The signature is the lowercase hex SHA-1 of everything hashed above, including the
        // session string.
        authHeader.put("X-Leo-Sign", CryptoUtils.toHex(digest.digest()));
        
        LogUtil.logDebug("leoaccount.SessionClient", "create auth header from request with source :");
        LogUtil.logDebug("leoaccount.SessionClient", signatureBuilder.getText());
        
        LogUtil.logDebug("leoaccount.SessionClient", "auth header start:");
        
        Iterator<Map.Entry<String, String>> headerIterator = authHeader.entrySet().iterator();
        while (headerIterator.hasNext()) {
            Map.Entry<String, String> entry = headerIterator.next();
            LogUtil.logDebug("leoaccount.SessionClient", entry.getKey() + "=" + entry.getValue());
        }
        
        LogUtil.logDebug("leoaccount.SessionClient", "auth header end:");
        
        return authHeader;
    }

    @Override
    public LeoApplicationInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public DecryptInputStream getBodyDecryptInputStream(InputStream in, String expectedSignature) {
        // Decryption here and encryption below both use the extension of the current session from
        // the global storage.
        return getSessionCrypto().createDecryptStream(in, expectedSignature);
    }

    @Override
    public MessageDigest getBodySigner() {
        // Returns null, after logging, if SHA1 is unavailable.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logException(e, "leoaccount.SessionClient", "invalid MessageDigest Algorithm sha1");
        }
        return digest;
    }

    @Override
    public BodyEncryptOutputStream getEncryptBodyStream(OutputStream out) {
        return getSessionCrypto().createEncryptStream(out);
    }

    @Override
    public String getSource() {
        return session.getSource();
    }

    @Override
    public String getUserId() {
        return session.getUserId();
    }

    @Override
    public void logout() {
        if(null != session) {
            OkHttpClient httpClient;
            
            // A new HTTP client is made for each call. The request is sent asynchronously, and its
            // reply is handled only by LogoutCallback.
            httpClient = new HttpClientImpl();
            String url = LeoAccountSdk.getApiServerUrl() + "/logout?version=" + LeoAccountSdk.getMainVersion() + "&application="
                         + appInfo.getDisplayName() + "&session=" + session.getSession();
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new LogoutCallback(this));
            // Local cleanup runs at once, without waiting for the server reply. Because session
            // becomes null, later logout calls do nothing.
            clearSessionPreference();
            notifyServiceLogout();
            getGlobalStorage().removeSession(session);
            session = null;
        }
    }
    
    /**
     * Keeps a readable copy of the signed text for debug logs.
     */
    private class SignatureBuilder {

        private StringBuilder buffer;
        
        public SignatureBuilder() {
            buffer = new StringBuilder();
        }
        
        public String getText() {
            return buffer.toString();
        }
        
        public String append(String text) {
            if (LeoAccountSdk.getLogLevel() <= Log.DEBUG)
                buffer.append(text + " ");
            return text;
        }
        
    }
}
