/*
 * Downloads the app's configuration with an encrypted GET request. getUrl combines the inherited
 * host, the agent's app key and the common parameters, and the base class sends it. The reply goes
 * to parseResult, which delegates to parseResponse to decrypt, decompress and map the JSON onto a
 * ConfigResult.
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
import com.leo.game.sdk.network.protocol.data.ConfigResult;

public class ConfigTask extends EncryptedHttpTask {
    public ConfigTask(HttpListener<ConfigResult> listener) {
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
        // With app key "abc" the path is "v1/app/abc/configurations"; the key is read each time
        // the URL is built.
        UrlBuilder builder = new UrlBuilder()
                .buildHost(getHost())
                .buildRequestUri(String.format("v1/app/%s/configurations", LeoGameAgent.mAppKey))
                .buildCommonParams();

        String url = null;
        // On a UrlException the error is logged and null is returned as the URL.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "config url exception!!!!", e);
        }
        LogEx.d(TAG, "config url = " + url);
        return url;
    }

    protected ConfigResult parseResponse(byte[] data) {
        LogEx.method();
        ConfigResult response = null;
        // Every exception from decoding or parsing is logged and then swallowed, leaving null as
        // the result.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "ConfigTask resultJson = " + json);
            response = JsonHelper.fromJson(json, ConfigResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }
        return response;
    }

    private static final String TAG = "ConfigTask";
}
