/*
 * Starts the inventory query once the billing setup begun by queryAndConsumeInventory finishes.
 */
package com.leo.game.sdk.pay.googleplay;

import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;

/**
 * 连接支付服务回调
 *
 *
 */
class SetupListener implements BillingHelper.SetupFinishedListener {
    final GooglePayWrapper wrapper;
    final GooglePayWrapper.ConsumeCallback callback;

    SetupListener(GooglePayWrapper wrapper, GooglePayWrapper.ConsumeCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // If setup fails, or dispose cleared the helper in the meantime, nothing more runs and the
        // callback is not called.
        if (wrapper.billingHelper != null && !result.isFailure()) {
            wrapper.queryInventory(callback);
        }
    }

}
