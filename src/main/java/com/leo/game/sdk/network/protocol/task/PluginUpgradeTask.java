/*
 * Asks the server about an upgrade for a given plugin. The constructor only stores the plugin id,
 * version code and sign, and nothing is encoded until the base class asks for them. getUrl puts
 * the app key and plugin id in the path, and getParams supplies the version and sign as key-value
 * pairs. parseResponse decrypts and decompresses the reply into a PluginUpgradeResult.
 */
package com.leo.game.sdk.network.protocol.task;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.json.JsonHelper;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.network.framework.Request;
import com.leo.game.common.network.framework.UrlBuilder;
import com.leo.game.common.utils.Constants;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.device.EncryptedHttpTask;
import com.leo.game.sdk.network.protocol.data.PluginUpgradeResult;

import java.util.HashMap;
import java.util.Map;

public class PluginUpgradeTask extends EncryptedHttpTask {
    /**
     * Used as a path segment in getUrl.
     */
    private String pluginId;
    private int versionCode;
    private String sign;

    public PluginUpgradeTask(HttpListener<PluginUpgradeResult> listener,
                             String pid,
                             int version,
                             String sign) {
        super(listener);
        this.pluginId = pid;
        this.versionCode = version;
        this.sign = sign;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    /**
     * A fresh map is built on each call; version 12 becomes "gVersionCode" mapped to "12", and a
     * null sign is stored as a null value since HashMap permits it.
     */
    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gVersionCode", String.valueOf(versionCode));
        params.put("gSign", sign);
        return params;
    }

    @Override
    protected String getUrl() {
        // With key "abc" and plugin id "p1" the path is "v1/center/abc/gcsdk/p1/upgrade".
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("v1/center/%s/gcsdk/%s/upgrade",
                        LeoGameAgent.mAppKey,
                        pluginId))
                .buildCommonParams();

        String url = null;
        // The URL is null after a UrlException, which is logged.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "PluginUpgradeTask url exception!!!!", e);
        }

        LogEx.d(TAG, "PluginUpgradeTask url = " + url);
        return url;
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }

    protected PluginUpgradeResult parseResponse(byte[] data) {
        PluginUpgradeResult response = null;
        // Failures in decoding or JSON mapping are logged and yield null.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "resultJson = " + json);
            response = JsonHelper.fromJson(json, PluginUpgradeResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }

        return response;
    }

    private static final String TAG = "PluginUpgradeTask";
}
