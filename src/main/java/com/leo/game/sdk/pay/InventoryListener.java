/*
 * Receives the Google Play inventory query started by PayActivity.startGooglePayFlow. It either
 * continues to startGooglePurchase with the sku details for activity.productId, or ends the
 * payment with a failure message that names that product.
 */
package com.leo.game.sdk.pay;

import android.text.TextUtils;

import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.GoogleInventory;
import com.leo.game.sdk.pay.googleplay.billing.GooglePurchaseInfo;
import com.leo.game.sdk.pay.paytm.PaytmResult;

class InventoryListener implements BillingHelper.InventoryCallback {
    final PayActivity activity;

    InventoryListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, GoogleInventory inv) {
        GooglePurchaseInfo purchaseInfo = null;
        // inv is touched only after isSuccess passes; getSkuDetails is called twice, once to test
        // for null and once to keep the value.
        if (result.isSuccess()
                && inv.getSkuDetails(activity.productId) != null) {
            purchaseInfo = inv.getSkuDetails(activity.productId);
        }
        // An empty original JSON counts as missing because startGooglePurchase parses that JSON
        // into the order request.
        if (purchaseInfo == null || TextUtils.isEmpty(purchaseInfo.getOriginalJson())) {
            activity.notifyFailure(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER,
                    "can't get product details: " + activity.productId));
        } else {
            activity.startGooglePurchase(purchaseInfo);
        }
    }
}
