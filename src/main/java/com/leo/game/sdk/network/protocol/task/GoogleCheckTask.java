/*
 * Sends an encrypted check for one order, addressed by that order's id. The constructor serializes
 * the check data to JSON and compresses and encrypts it into the body. It also copies the order id
 * for the URL path. getBody, getBodyContentType and getUrl then feed the base class, and
 * parseResponse turns the encrypted reply into a GoogleCheckResult.
 */
package com.leo.game.sdk.network.protocol.task;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.json.JsonHelper;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.network.framework.UrlBuilder;
import com.leo.game.common.utils.Constants;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.device.EncryptedHttpTask;
import com.leo.game.sdk.network.protocol.data.GoogleCheckData;
import com.leo.game.sdk.network.protocol.data.GoogleCheckResult;

public class GoogleCheckTask extends EncryptedHttpTask {
    private byte[] requestBody;

    /**
     * Copied from the request in the constructor, so req must be non-null there; a null id would
     * be formatted into the path as "null".
     */
    private String orderId;

    public GoogleCheckTask(HttpListener<GoogleCheckResult> listener,
                           GoogleCheckData req) {
        super(listener);
        String content = JsonHelper.toJson(req);
        requestBody = compressAndEncrypt(content);
        orderId = req.orderId;
    }

    @Override
    protected int getMethod() {
        return 2;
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
        // For key "abc" and order "42" the path becomes "v1/app/abc/iap/order/42/google".
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("v1/app/%s/iap/order/%s/google",
                        LeoGameAgent.mAppKey,
                        orderId))
                .buildCommonParams();

        String url = null;
        // Logs and returns null if the builder rejects the URL.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "GoogleCheck url exception!!!!", e);
        }
        LogEx.d(TAG, "GoogleCheck url = " + url);
        return url;
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }

    protected GoogleCheckResult parseResponse(byte[] data) {
        GoogleCheckResult response = null;
        // Any exception while decoding or mapping the reply is logged and null is returned.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "GoogleCheckTask resultJson = " + json);
            response = JsonHelper.fromJson(json, GoogleCheckResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }
        return response;
    }

    private static final String TAG = "GoogleCheckTask";
}
