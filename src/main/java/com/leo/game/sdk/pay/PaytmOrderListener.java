/*
 * Handles the order request for a Paytm payment. A non-empty order id is shown in a toast, turned
 * into a PaytmRequest by PayActivity, and passed to PaytmPayer with the activity's shared
 * PayCallback, which later reports the outcome. Any other outcome, including a network error, ends
 * the payment through onOrderIdError.
 */
package com.leo.game.sdk.pay;

import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.sdk.network.protocol.data.GeneratorOrderResult;
import com.leo.game.sdk.pay.paytm.PaytmPayer;
import com.leo.game.sdk.pay.paytm.PaytmRequest;

class PaytmOrderListener implements HttpListener<GeneratorOrderResult> {
    final PayActivity activity;
    PaytmOrderListener(PayActivity activity) {this.activity = activity;}

    public void onPaytmOrderResult(GeneratorOrderResult result) {
        boolean success = false;
        if (result != null) {
            if (result.data != null) {
                if(!TextUtils.isEmpty(result.data.orderId)) {
                    success = true;
                    LogEx.d("PayActivity", "orderId:" + result.data.orderId);
                    activity.showToast(result.data.orderId);

                    PaytmRequest paytmRequest = activity.buildPaytmRequest(result.data.orderId);
                    // The transaction gets the application context, while its outcome returns
                    // through activity.payCallback, so PayCallbackImpl still calls back into this
                    // activity.
                    PaytmPayer.getInstance().startTransaction(activity.getApplicationContext(),paytmRequest,activity.payCallback);
                }
            }
        }

        if (!success) {
            activity.onOrderIdError();
        }
    }

    @Override
    public void onError(HttpError error, String message) {
        LogEx.d("PayActivity","handlePaytm-->>onError");
        activity.onOrderIdError();
    }

    @Override
    public void onResult(GeneratorOrderResult result) {
        onPaytmOrderResult(result);
    }
}
