/*
 * Receives the inventory query started by GooglePayWrapper.queryInventory and consumes all owned
 * purchases in one multi-consume. ConsumeMultiListener then passes the successful ones to the
 * callback.
 */
package com.leo.game.sdk.pay.googleplay;

import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.GoogleInventory;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

import java.util.ArrayList;

/**
 * 查询库存{@link GoogleInventory}回调
 *
 */
class QueryInventoryListener implements BillingHelper.InventoryCallback {
    final GooglePayWrapper wrapper;
    /**
     * May be null. ConsumeMultiListener reads it through this listener.
     */
    final GooglePayWrapper.ConsumeCallback callback;

    QueryInventoryListener(GooglePayWrapper wrapper, GooglePayWrapper.ConsumeCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, GoogleInventory inv) {

        // On a failed query or an empty inventory nothing is consumed, and the ConsumeCallback
        // hears an empty list.
        if (wrapper.billingHelper != null && !result.isFailure()) {
            if (inv.getAllPurchases().size() != 0) {

                wrapper.billingHelper.consumeAsync(inv.getAllPurchases(),
                        new ConsumeMultiListener(this));
                // Returning here leaves the callback to ConsumeMultiListener, so it is not also
                // called with an empty list.
                return;
            }
        }
        if (callback != null) {
            callback.onConsumed(new ArrayList<Purchase>());
        }
    }
}
