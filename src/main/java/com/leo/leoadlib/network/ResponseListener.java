/*
 * Receives one request's outcome: the reply text, or an integer reason code.
 */
package com.leo.leoadlib.network;

/**
 * 网络请求结果通知器
 */
public interface ResponseListener {
    void onSuccess(String jsonString);
    void onError(int error);
}
