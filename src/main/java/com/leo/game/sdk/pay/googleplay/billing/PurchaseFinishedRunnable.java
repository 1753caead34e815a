/*
 * When run, delivers a BillingResult fixed at construction to a PurchaseFinishedListener with a
 * null purchase, in the same way as ConsumeFinishedRunnable.
 */
package com.leo.game.sdk.pay.googleplay.billing;

class PurchaseFinishedRunnable implements Runnable {
    final BillingHelper.PurchaseFinishedListener listener;
    final BillingResult result;
    final BillingHelper helper;

    PurchaseFinishedRunnable(BillingHelper helper, final BillingHelper.PurchaseFinishedListener listener,final BillingResult result) {
        this.helper = helper;
        this.listener = listener;
        this.result = result;
    }
    @Override
    public void run() {
        // Listeners must handle the null purchase argument.
        listener.onPurchaseFinished(result, null);
    }
}
