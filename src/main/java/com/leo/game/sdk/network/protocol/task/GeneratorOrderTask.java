/*
 * Creates a purchase order on the server by POSTing an encrypted body. The constructor serializes
 * the order data to JSON and compresses and encrypts it once. getBody then hands out those same
 * bytes on every call, declared as a raw octet stream. The reply passes through parseResult to
 * parseResponse, which reverses the encoding and maps the JSON onto a GeneratorOrderResult.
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
import com.leo.game.sdk.network.protocol.data.GeneratorOrderData;
import com.leo.game.sdk.network.protocol.data.GeneratorOrderResult;

public class GeneratorOrderTask extends EncryptedHttpTask {
    /**
     * Encoded at construction, so changes made to the order data afterwards do not reach the
     * request.
     */
    private byte[] requestBody;

    public GeneratorOrderTask(HttpListener<GeneratorOrderResult> listener,
                              GeneratorOrderData req) {
        super(listener);
        String content = JsonHelper.toJson(req);
        requestBody = compressAndEncrypt(content);
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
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
        // Unlike the check-switch and config tasks, the host comes from Constants rather than the
        // inherited getHost; with key "abc" the path is "v1/app/abc/iap/order".
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("v1/app/%s/iap/order", LeoGameAgent.mAppKey))
                .buildCommonParams();

        String url = null;
        // A UrlException is logged and leaves the URL null.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "GeneratorOrder url exception!!!!", e);
        }
        LogEx.d(TAG, "GeneratorOrder url = " + url);
        return url;
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }

    protected GeneratorOrderResult parseResponse(byte[] data) {
        GeneratorOrderResult response = null;
        // Decoding or parsing failures are logged and produce a null result.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "GeneratorOrderTask resultJson = " + json);
            response = JsonHelper.fromJson(json, GeneratorOrderResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }

        return response;
    }

    private static final String TAG = "GeneratorOrderTask";
}
