/*
 * Reports a completed reward task to the server with an encrypted PUT. The constructor serializes
 * the task data to JSON and compresses and encrypts it into requestBody. getBody returns those
 * bytes unchanged on every call, as an octet stream. getUrl uses the inherited host and the app
 * key, and parseResponse decrypts and decompresses the reply into a RewardCompleteResult.
 */
package com.leo.game.sdk.network.protocol.task;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.json.JsonHelper;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.network.framework.Request;
import com.leo.game.common.network.framework.UrlBuilder;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.device.EncryptedHttpTask;
import com.leo.game.sdk.network.protocol.data.RewardCompleteResult;
import com.leo.game.sdk.network.protocol.data.RewardCompleteTaskData;

public class RewardCompleteTask extends EncryptedHttpTask {
    public RewardCompleteTask(HttpListener<RewardCompleteResult> listener,
                              RewardCompleteTaskData data) {
        super(listener);
        String content = JsonHelper.toJson(data);
        // Assigns the field declared at the end of the class; it is encoded once, so later edits
        // to data are not sent.
        requestBody = compressAndEncrypt(content);
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }

    @Override
    protected int getMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected byte[] getBody() {
        return requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    protected String getUrl() {
        // With key "abc" the path is "v1/center/abc/task".
        UrlBuilder builder = new UrlBuilder()
                .buildHost(getHost())
                .buildRequestUri(String.format("v1/center/%s/task", LeoGameAgent.mAppKey))
                .buildCommonParams();

        String url = null;
        // A UrlException is logged and leaves the URL null.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "url exception!!!!", e);
        }
        LogEx.d(TAG, " url = " + url);
        return url;
    }

    protected RewardCompleteResult parseResponse(byte[] data) {
        LogEx.method();
        RewardCompleteResult response = null;
        // Exceptions during decoding or mapping are logged and turn into a null result.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "resultJson = " + json);
            response = JsonHelper.fromJson(json, RewardCompleteResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }
        return response;
    }

    private byte[] requestBody;

    private static final String TAG = "RewardCompleteTask";
}
