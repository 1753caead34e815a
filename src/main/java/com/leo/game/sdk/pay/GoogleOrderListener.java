/*
 * Handles the order request made for a Google Play purchase. A non-empty order id hands control to
 * PayActivity.launchGooglePurchase, together with the sku details captured earlier. A null result,
 * null data, an empty id or a network error ends the payment through onOrderIdError.
 */
package com.leo.game.sdk.pay;

import android.text.TextUtils;

import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.sdk.network.protocol.data.GeneratorOrderResult;
import com.leo.game.sdk.pay.googleplay.billing.GooglePurchaseInfo;

class GoogleOrderListener implements HttpListener<GeneratorOrderResult> {
    final PayActivity activity;
    final GooglePurchaseInfo purchaseInfo;

    GoogleOrderListener(PayActivity activity, GooglePurchaseInfo purchaseInfo) {
        this.activity = activity;
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * success is set only on the path that launches the purchase, so every nested check that fails
     * falls through to the single error call below.
     */
    public void onGoogleOrderResult(GeneratorOrderResult result) {
        boolean success = false;
        if (result != null) {
            if (result.data != null) {
                if (!TextUtils.isEmpty(result.data.orderId)) {
                    success = true;
                    activity.launchGooglePurchase(result.data.orderId, purchaseInfo);
                }
            }
        }

        if (!success) {
            activity.onOrderIdError();
        }
    }

    @Override
    public void onError(HttpError error, String message) {
        activity.onOrderIdError();
    }

    @Override
    public void onResult(GeneratorOrderResult result) {
        onGoogleOrderResult(result);
    }
}
