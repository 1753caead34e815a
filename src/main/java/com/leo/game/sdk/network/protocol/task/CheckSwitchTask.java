/*
 * Fetches the app's switch settings with an encrypted GET request. getUrl builds the address from
 * the inherited host and the agent's app key, and the base class runs the request. parseResult
 * then hands the reply bytes to parseResponse, which decrypts and decompresses them into JSON and
 * maps that onto a CheckSwitchResult for the listener.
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
import com.leo.game.sdk.network.protocol.data.CheckSwitchResult;

public class CheckSwitchTask extends EncryptedHttpTask {
    public CheckSwitchTask(HttpListener<CheckSwitchResult> listener) {
        super(listener);
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        // The app key is read each time the URL is built; with key "abc" the path becomes
        // "v1/center/abc/checkswitch", followed by the common query parameters.
        UrlBuilder builder = new UrlBuilder()
                .buildHost(getHost())
                .buildRequestUri(String.format("v1/center/%s/checkswitch", LeoGameAgent.mAppKey))
                .buildCommonParams();

        String url = null;
        // A malformed URL is logged and the method returns null rather than throwing.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "CheckSwitchTask url exception!!!!", e);
        }
        LogEx.d(TAG, "CheckSwitchTask url = " + url);
        return url;
    }

    protected CheckSwitchResult parseResponse(byte[] data) {
        LogEx.method();
        CheckSwitchResult response = null;
        // Any failure in decryption, decompression or JSON mapping is caught here, so a bad reply
        // yields null instead of an exception.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "CheckSwitchTask resultJson = " + json);
            response = JsonHelper.fromJson(json, CheckSwitchResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }
        return response;
    }

    private static final String TAG = "CheckSwitchTask";
}
