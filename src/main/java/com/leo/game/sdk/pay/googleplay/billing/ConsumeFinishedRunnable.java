/*
 * Wraps one delivery of a ready-made BillingResult to a PurchaseFinishedListener, so the call can
 * be posted and run later.
 */
package com.leo.game.sdk.pay.googleplay.billing;

class ConsumeFinishedRunnable  implements Runnable {
    final BillingHelper.PurchaseFinishedListener listener;
    final BillingResult result;
    final BillingHelper helper;

    ConsumeFinishedRunnable(BillingHelper helper, final BillingHelper.PurchaseFinishedListener listener,final BillingResult result) {
        this.helper = helper;
        this.listener = listener;
        this.result = result;
    }
    @Override
    public void run() {
        // The purchase argument is always null here, so listeners receive only the result.
        listener.onPurchaseFinished(result, null);
    }
}
