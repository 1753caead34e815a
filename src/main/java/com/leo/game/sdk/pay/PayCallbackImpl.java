/*
 * The single PayCallback that PayActivity hands to both payment providers. It turns each provider
 * outcome into notifySuccess or notifyFailure on the owning activity.
 */
package com.leo.game.sdk.pay;

import android.text.TextUtils;

import com.leo.game.sdk.analytics.StatReporter;

class PayCallbackImpl implements PayActivity.PayCallback {

    final PayActivity activity;

    PayCallbackImpl(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaymentCancelled(PayResult result) {
        activity.notifyFailure(result);
    }

    @Override
    public void onGooglePurchased(PayResult payResult, String orderId,
                                  String productId, String token) {

        StatReporter.reportExit("google");

        // A purchase with an empty token, product id or order id is reported as success at once.
        // Otherwise the purchase is sent for a server check, and GoogleCheckListener reports
        // success when the check answers or fails.
        if (TextUtils.isEmpty(token)
                || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(orderId)) {
            activity.notifySuccess(payResult);
        } else {
            GooglePayUtils.submitGoogleCheck(orderId, productId, token,
                    new GoogleCheckListener(this, payResult));
        }
    }

    @Override
    public void onPaymentError(PayResult payResult) {
        activity.notifyFailure(payResult);
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // The result decides the branch by itself, so a PayResult whose isSuccess is false is
        // always reported as a failure.
        if (payResult.isSuccess()) {
            activity.notifySuccess(payResult);
        } else {
            activity.notifyFailure(payResult);
        }
    }
}
