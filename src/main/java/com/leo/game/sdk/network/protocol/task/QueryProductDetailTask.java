/*
 * Looks up the price of one product with a GET request. Unlike the body-sending tasks, it keeps
 * the request object itself and reads its fields only when the base class calls getParams and
 * getUrl. Edits to that object before those calls therefore change the request. The SKU goes into
 * the path and the cc value into the parameter map, and parseResponse decrypts the reply into a
 * QueryProductDetailResult.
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
import com.leo.game.sdk.network.protocol.data.QueryProductDetailData;
import com.leo.game.sdk.network.protocol.data.QueryProductDetailResult;

import java.util.HashMap;
import java.util.Map;

public class QueryProductDetailTask extends EncryptedHttpTask {
    /**
     * Must be non-null by the time getParams or getUrl runs, since both dereference it.
     */
    private QueryProductDetailData request;

    public QueryProductDetailTask(HttpListener<QueryProductDetailResult> listener,
                                  QueryProductDetailData req) {
        super(listener);
        request = req;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // A null cc is stored as a null map value.
        params.put("cc", request.cc);
        return params;
    }

    @Override
    protected String getUrl() {
        // For key "abc" and SKU "gem_100" the path is "v1/app/abc/iap/gem_100/price".
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("v1/app/%s/iap/%s/price",
                        LeoGameAgent.mAppKey,
                        request.productsku))
                .buildCommonParams();

        String url = null;
        // If building fails, the error is logged and null is returned.
        try {
            url = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e(TAG, "QueryOrder url exception!!!!", e);
        }

        LogEx.d(TAG, "QueryOrder url = " + url);
        return url;
    }

    @Override
    protected HttpResult parseResult(byte[] data) {
        return parseResponse(data);
    }


    protected QueryProductDetailResult parseResponse(byte[] data) {
        QueryProductDetailResult response = null;
        // Any decoding or parsing exception is logged and gives a null result.
        try {
            String json = decryptAndDecompress(data);
            LogEx.d(TAG, "QueryProductDetailTask resultJson = " + json);
            response = JsonHelper.fromJson(json, QueryProductDetailResult.class);
        } catch (Exception e) {
            LogEx.e(TAG, e.toString());
        }

        return response;
    }

    private static final String TAG = "QueryProductDetailTask";
}
