/*
 * Receives the result of the Google purchase check and ends the payment as a success either way.
 * Both a result and a network error call notifySuccess with the PayResult captured at
 * construction.
 */
package com.leo.game.sdk.pay;

import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.sdk.network.protocol.data.GoogleCheckResult;

class GoogleCheckListener implements HttpListener {
    final PayCallbackImpl payCallback;
    final PayResult payResult;

    GoogleCheckListener(PayCallbackImpl payCallback, PayResult payResult) {
        this.payCallback = payCallback;
        this.payResult = payResult;
    }

    public void onGoogleCheckResult(GoogleCheckResult result) {
        payCallback.activity.notifySuccess(payResult);
    }

    @Override
    public void onError(HttpError error, String message) {
        payCallback.activity.notifySuccess(payResult);
    }

    /**
     * The raw cast assumes this listener is attached only to the Google check task; any other
     * result type would throw ClassCastException here.
     */
    @Override
    public void onResult(HttpResult result) {
        onGoogleCheckResult((GoogleCheckResult) result);
    }
}
