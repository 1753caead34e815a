/*
 * Callback contract for HttpAsyncTask: onResult gets the parsed result, and onError gets an
 * HttpError kind and a message, such as ERROR_TIMEOUT with an empty message.
 */
package com.leo.game.common.network.framework;

public interface HttpListener<T extends HttpResult> {

    public abstract void onResult(T result);
    public abstract void onError(HttpError errorNo, String strMsg);

    enum HttpError {
        ERROR_REQUEST, // 请求参数错误
        ERROR_NETWORK, // 网络错误
        ERROR_SERVER,  // 服务器错
        ERROR_DATA,    // 数据错误
        ERROR_TIMEOUT, // 请求超时
        EEROR_UNKNOWN  // 未知错误
    }
}
