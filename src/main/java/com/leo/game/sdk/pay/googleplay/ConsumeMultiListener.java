/*
 * Narrows the outcome of consuming several purchases at once down to the ones whose consume
 * succeeded. Those are handed to the ConsumeCallback held by the QueryInventoryListener that
 * started the consume.
 */
package com.leo.game.sdk.pay.googleplay;

import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * 消耗商品多个SKU回调
 *
 */
class ConsumeMultiListener implements BillingHelper.ConsumeMultiFinishedListener {

    final QueryInventoryListener queryListener;

    ConsumeMultiListener(QueryInventoryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void onConsumeMultiFinished(final List<Purchase> allPurchases, List<BillingResult> results) {
        // Purchases and results are paired by index, so both must be non-empty and the same
        // length. Otherwise the method returns without calling the callback at all.
        if (allPurchases == null || allPurchases.size() == 0 || results == null || results.size() == 0 ||
                allPurchases.size() != results.size()) {
            return;
        }

        List<Purchase> successPurchases = new ArrayList<Purchase>();
        for (int i = 0, count = results.size(); i < count; i++) {
            // results[i] belongs to allPurchases[i]. For example, results {success, failure,
            // success} keep purchases 0 and 2.
            if (results.get(i).isSuccess()) {
                successPurchases.add(allPurchases.get(i));
            }
        }
        // Only purchases whose consume succeeded are passed on. If none succeeded, the callback
        // hears an empty list.
        if (queryListener.callback != null) {
            queryListener.callback.onConsumed(successPurchases);
        }
    }
}
