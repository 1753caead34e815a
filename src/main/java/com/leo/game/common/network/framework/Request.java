/*
 * Describes one HTTP call: a method code, a URL, success and error listeners, and a cancel flag.
 * It also has overridable hooks for headers, query params, body and content type, which default to
 * none or to form encoding. HttpRequestTask reads these hooks on a worker thread, and the
 * listeners are fixed at construction.
 */
package com.leo.game.common.network.framework;

import java.util.Map;

public class Request {

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Integer method codes. HttpRequestTask sends only GET, POST and PUT and reports the rest as
     * errors.
     */
    public interface Method {

        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;

    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ResponseListener mResponseListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * volatile because cancel may be called on a different thread from the worker that reads the
     * flag.
     */
    private volatile boolean mCanceled = false;

    public int getMethod() {
        return mMethod;
    }

    public Response.ResponseListener getResponseListener() {
        return mResponseListener;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request(int method, String url
            , Response.ResponseListener responseListener
            , Response.ErrorListener errorListener) {
        this.mMethod = method;
        this.mUrl = url;
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;
    }

    /**
     * Convenience form that always uses GET.
     */
    public Request(String url
            , Response.ResponseListener responseListener
            , Response.ErrorListener errorListener) {
        this(Method.GET, url, responseListener, errorListener);
    }

    /**
     * Only a flag. It stops a request that has not started yet and suppresses the callbacks of one
     * still running, but it does not close an open connection.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders(){
        return null;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * Returns the content type of the POST or PUT body.
     */
    public String getBodyContentType() {
        // Built from getParamsEncoding, so with the default it yields
        // application/x-www-form-urlencoded; charset=UTF-8.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * If you send POST method with string as body, you should override this
     * method.
     */
    public byte[] getBody() {
        return null;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mMethod=" + mMethod +
                ", mUrl='" + mUrl + '\'' +
                ", mResponseListener=" + mResponseListener +
                ", mErrorListener=" + mErrorListener +
                ", mCanceled=" + mCanceled +
                '}';
    }
}
