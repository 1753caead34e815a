/*
 * Adds encrypted identity headers to HTTP tasks and offers helpers that pack and unpack request
 * and response bodies. getHeaders builds a fresh map on each call and calls getToken each time, so
 * every request carries a new timestamp. The token is the account id, SDK version and current time
 * joined by colons, encrypted by CryptoHelper and Base64-encoded. The body helpers mirror each
 * other: gzip then encrypt going out, decrypt then gunzip coming in.
 */
package com.leo.game.sdk.device;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.framework.HttpAsyncTask;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.Base64;
import com.leo.game.common.utils.GzipHelper;
import com.leo.game.common.utils.Utility;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.login.CurrentPlayer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class EncryptedHttpTask <T extends HttpResult> extends HttpAsyncTask<T> {

    public EncryptedHttpTask(HttpListener<T> listener) {
        super(listener);
    }

    @Override
    public String getToken() {
        String leoAccountId = CurrentPlayer.getLeoAccountId();
        LogEx.d("GameSdkHttpAsyncTask", "leoId = " + leoAccountId);
        String sdkVersionCode = LeoGameAgent.getSdkVersion();
        LogEx.d("GameSdkHttpAsyncTask", "sdkVersionCode = " + sdkVersionCode);
        long ts = System.currentTimeMillis();
        LogEx.d("GameSdkHttpAsyncTask", "ts = " + ts);

        StringBuffer data = new StringBuffer();
        // With no player logged in the account id is "", so the string begins with a colon
        // followed by the version and the timestamp.
        data.append(leoAccountId).append(":").append(sdkVersionCode).append(":").append(ts);
        byte[] encData = new byte[0];
        try {
            encData = CryptoHelper.encrypt(data.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException notExpected) {
            notExpected.printStackTrace();
        }

        String token;
        // A null result from CryptoHelper gives an empty token, so the header is still sent.
        if (encData != null) {
            token = Base64.encode(encData);
        } else {
            LogEx.d("GameSdkHttpAsyncTask", "Token Encrypt error");
            token = "";
        }
        LogEx.d("GameSdkHttpAsyncTask", "token = " + token);
        return token;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> sdkHeaders = new HashMap<>();
        sdkHeaders.put("device", SdkDeviceInfo.getInstance().getEncryptedDeviceInfo());
        sdkHeaders.put("token", getToken());
        sdkHeaders.put("simCountryCode", SdkDeviceInfo.getInstance().getSimCountryCode());
        // The network type is sent as the decimal string of the int that Utility returns.
        sdkHeaders.put("network", String.valueOf(Utility.getCurrentNetType(LeoGameAgent.getAppContext())));
        LogEx.d("GameSdkHttpAsyncTask", "GameSdkHttpAsyncTask header = " + sdkHeaders.toString());
        return sdkHeaders;
    }

    /**
     * Returns null when data is null or when either step fails, so callers must check before
     * sending.
     */
    public byte[] compressAndEncrypt(String data) {
        if (data != null) {
            byte[] compressData = GzipHelper.compress(data);
            if (compressData != null) {
                return CryptoHelper.encrypt(compressData);
            }
        }
        return null;
    }

    /**
     * Undoes compressAndEncrypt in reverse order; decompressing first would read cipher bytes as
     * gzip.
     */
    public String decryptAndDecompress(byte[] data) {
        if (data != null) {
            byte[] decryptData = CryptoHelper.decrypt(data);
            if (decryptData != null) {
                return GzipHelper.decompress(decryptData);
            }
        }
        return null;
    }
}
