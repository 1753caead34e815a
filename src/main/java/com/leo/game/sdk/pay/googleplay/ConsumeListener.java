/*
 * Handles the end of an inventory consume that was started because a purchase failed with response
 * code 7. Every consumed purchase is sent to GooglePayUtils.submitGoogleCheck. If the product that
 * was originally requested is among them, the same purchase is launched again through the wrapper.
 * Otherwise the caller gets the original failure.
 */
package com.leo.game.sdk.pay.googleplay;

import android.text.TextUtils;

import com.leo.game.sdk.pay.GooglePayUtils;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

import java.util.List;

class ConsumeListener implements GooglePayWrapper.ConsumeCallback {

    final PurchaseListener purchaseListener;
    /**
     * The failed result from the first purchase attempt. The error path reports this result, not
     * any consume outcome.
     */
    final BillingResult result;

    ConsumeListener(PurchaseListener purchaseListener, BillingResult result) {
        this.purchaseListener = purchaseListener;
        this.result = result;
    }

    @Override
    public void onConsumed(List<Purchase> purchases) {
        // This stays true once any entry matches. The loop keeps going so that every purchase is
        // submitted.
        boolean wantedProductConsumed = false;
        if (purchases != null && purchases.size() > 0) {
            for (int i = 0; i < purchases.size(); i++) {
                if (TextUtils.equals(purchases.get(i).getProductId(), purchaseListener.productInfo.getProductId())) {
                    wantedProductConsumed = true;
                }
                // Runs for every consumed purchase, whether or not it matches, and passes null as
                // the last argument.
                GooglePayUtils.submitGoogleCheck(purchases.get(i).getOrderId(), purchases.get(i).getProductId(), purchases.get(i).getPurchaseToken(), null);
            }

        }
        if (wantedProductConsumed) {
            // The relaunch passes the original developer payload and item type back.
            purchaseListener.wrapper.launchPurchase(purchaseListener.activity, purchaseListener.productInfo, purchaseListener.developerPayload, purchaseListener.itemType, purchaseListener.payCallback);
        } else if (purchaseListener.payCallback != null) {
            // Reached when the list is null or empty, or when no product id matches. For example,
            // a list holding only another product ends here.
            purchaseListener.payCallback.onPaymentError(new GooglePayResult(result,
                    purchaseListener.developerPayload,
                    purchaseListener.productInfo.getProductId(),
                    purchaseListener.productInfo.getTitle(),
                    purchaseListener.productInfo.getDescription()));
        }


    }
}
