/*
 * Sends the ad request body on a pool thread and hands back the decoded reply. The body is
 * gzip-compressed and then AES-encrypted by CryptoUtils before sending. A 200 reply is gunzipped
 * and read as UTF-8 text for onSuccess. A null response or an IOException gives onError(0), and
 * any other status gives onError(2), the same codes GetTask uses.
 */
package com.leo.leoadlib.network;

import com.leo.leoadlib.util.CryptoUtils;
import com.leo.leoadlib.util.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class PostTask implements Runnable {
    final NetworkAgent agent;
    final String userAgent;
    final String url;
    final byte[] body;
    final ResponseListener listener;

    PostTask(NetworkAgent agent, String userAgent, String url, byte[] body, ResponseListener listener) {
        this.agent = agent;
        this.userAgent = userAgent;
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and socket timeouts are 10 000 ms each; the user agent arrives already resolved,
        // so no WebView is created on this pool thread.
        httpClient.getParams().setParameter("http.connection.timeout", 10000);
        httpClient.getParams().setParameter("http.socket.timeout", 10000);
        httpClient.getParams().setParameter("http.useragent", userAgent);
        HttpPost httpPost = new HttpPost(url);
        byte[] paramData = body;
        HttpResponse response;
        int code;
        String msg;

        CryptoUtils.logBytes("NetworkAgent", "origin param: ", paramData);
        // Compression has to come before encryption because encrypted bytes no longer compress;
        // the reply path only gunzips, with no decryption step.
        paramData = CryptoUtils.gzipCompress(paramData);
        CryptoUtils.logBytes("NetworkAgent", "after compressed: ", paramData);
        paramData = CryptoUtils.aesEncrypt(paramData);
        CryptoUtils.logBytes("NetworkAgent", "final upload data: ", paramData);

        ByteArrayEntity paramEntity = new ByteArrayEntity(paramData);
        httpPost.setEntity(paramEntity);
        try {
            response = httpClient.execute(httpPost);
            if (response == null) {
                if (listener != null) {
                    listener.onError(0);
                }
                return;
            }

            code = response.getStatusLine().getStatusCode();
            msg = response.getStatusLine().getReasonPhrase();
            Logger.debug("NetworkAgent","code = " + code + "; message = " + msg);
            if (code != 200) {
                if (listener != null) {
                    Logger.debug("NetworkAgent", " CODE " + code);
                    listener.onError(2);
                }
            } else {
                // The whole entity is read into memory, then decompressed and decoded as UTF-8
                // before the listener sees it.
                byte[] responseBody = CryptoUtils.gzipDecompress(EntityUtils.toByteArray(response.getEntity()));
                String jsonString = new String(responseBody, "UTF-8");
                Logger.debug("NetworkAgent", "AD: " + jsonString);

                if (listener != null) {
                    listener.onSuccess(jsonString);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(0);
            }
        } finally {
            if (httpPost != null) {
                // abort releases the connection whether or not the response was fully consumed.
                httpPost.abort();
            }
        }
    }
}
