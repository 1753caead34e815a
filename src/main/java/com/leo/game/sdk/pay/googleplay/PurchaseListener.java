/*
 * Receives the end of one purchase flow started by GooglePayWrapper.launchPurchase. On success it
 * consumes the purchase and reports it to the PayCallback with its order id, product id and token.
 * On code 7 it starts a query-and-consume whose ConsumeListener decides whether to relaunch. Any
 * other failure becomes a payment error. The fields keep the launch arguments so that relaunch can
 * repeat them.
 */
package com.leo.game.sdk.pay.googleplay;

import android.app.Activity;

import com.leo.game.sdk.pay.PayActivity;
import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.GooglePurchaseInfo;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

/**
 * "购买商品"回调-Google支付之"购买商品"
 */
class PurchaseListener implements BillingHelper.PurchaseFinishedListener {
    final GooglePayWrapper wrapper;
    final GooglePurchaseInfo productInfo;
    final PayActivity.PayCallback payCallback;
    final Activity activity;
    final String developerPayload;
    final String itemType;

    /**
     * ConsumeListener hands the developer payload and the item type back to launchPurchase when it
     * relaunches the purchase.
     */
    PurchaseListener(GooglePayWrapper wrapper, GooglePurchaseInfo productInfo,
                     PayActivity.PayCallback payCallback, Activity activity,
                     String developerPayload, String itemType) {
        this.wrapper = wrapper;
        this.productInfo = productInfo;
        this.payCallback = payCallback;
        this.activity = activity;
        this.developerPayload = developerPayload;
        this.itemType = itemType;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        if (result.isSuccess()) {
            if (wrapper.billingHelper != null) {
                // The consume runs with no listener, and the callback below does not wait for it.
                // A failed consume is not reported here.
                wrapper.billingHelper.consumeAsync(info, null);
            }

            // The order and product ids come from the purchase, while the title and description
            // come from the requested product info.
            GooglePayResult payResult = new GooglePayResult(result,
                    info.getOrderId(),
                    info.getProductId(),
                    productInfo.getTitle(),
                    productInfo.getDescription());
            if (payCallback != null) {
                payCallback.onGooglePurchased(payResult, info.getOrderId(), info.getProductId(), info.getPurchaseToken());
            }

        } else if (result.getResponseCode() == 7) {
            // 商品已拥有：先查询并消耗库存，再重新购买
            wrapper.queryAndConsumeInventory(new ConsumeListener(this, result));
        } else {
            // The developer payload goes into the order id slot, as in launchPurchase's error path.
            if (payCallback != null) {
                payCallback.onPaymentError(new GooglePayResult(result,
                        developerPayload,
                        productInfo.getProductId(),
                        productInfo.getTitle(),
                        productInfo.getDescription()));
            }


        }
    }
}
