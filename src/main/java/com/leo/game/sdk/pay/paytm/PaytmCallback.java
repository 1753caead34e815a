/*
 * Receives the payment SDK's event callbacks for one transaction and turns each event into a
 * single PaytmResult passed to the caller's PayCallback. Every handler logs under the
 * "PaytmHelper" tag and then reports a code, but only if a callback was supplied. The result
 * carries the request's customer id in the order id slot, an empty product id and title, and the
 * request's transaction token in the product description slot. Because the message argument is
 * empty, each result's message comes from PaytmPayer.getResultMessage for its code.
 */
package com.leo.game.sdk.pay.paytm;

import android.os.Bundle;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.pay.PayActivity;
import com.leo.game.sdk.pay.PayResult;
import com.paytm.pgsdk.j;

/**
 * Maps SDK events to PaytmResult codes: 0 for a transaction that went through, 2 for no network,
 * 1 for a back-press cancel, and 3 for a failed transaction and page, UI and authentication errors.
 */
class PaytmCallback implements j {

    /**
     * May be null, in which case every handler only logs and reports nothing.
     */
    final PayActivity.PayCallback callback;
    /**
     * Read on each event rather than copied, so the customer id and token are the ones the request
     * holds when the event fires.
     */
    final PaytmRequest request;
    final PaytmPayer payer;

    PaytmCallback(PaytmPayer payer, PayActivity.PayCallback callback, PaytmRequest request) {
        this.payer = payer;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void a(Bundle response) {
        LogEx.d("PaytmHelper", "onTransactionSuccess");
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_OK, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void a(String message, Bundle response) {
        LogEx.d("PaytmHelper", "onTransactionFailure");
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void a() {
        LogEx.d("PaytmHelper", "networkNotAvailable"); // network not available
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_NETWORK_FAILED, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void a(int errorCode, String description, String failingUrl) {
        LogEx.d("PaytmHelper", "onErrorLoadingWebPage");  // error while loading the web page
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void a(String message) {
        LogEx.d("PaytmHelper", "someUIErrorOccurred"); // UI error reported by the payment SDK
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void b() {
        LogEx.d("PaytmHelper", "onBackPressedCancelTransaction"); // transaction cancelled by back press
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_USER_CANCEL, request.getCustId(), "", "", request.getTxnToken()));
        }
    }

    @Override
    public void b(String message) {
        LogEx.d("PaytmHelper", "clientAuthenticationFailed"); // client authentication failed
        if (callback != null) {
            callback.onPayResult(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER, request.getCustId(), "", "", request.getTxnToken()));
        }
    }
}
