/*
 * When run, reports a failure with code -1001 and no purchase to a PurchaseFinishedListener.
 */
package com.leo.game.sdk.pay.googleplay.billing;

class RemoteErrorRunnable implements Runnable {
    final BillingHelper.PurchaseFinishedListener listener;
    final BillingHelper helper;

    RemoteErrorRunnable(BillingHelper helper, final BillingHelper.PurchaseFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each run builds a new BillingResult, whose message reads "Remote exception while
        // starting purchase flow (response: -1001)".
        listener.onPurchaseFinished(new BillingResult(-1001,
                "Remote exception while starting purchase flow"), null);
    }
}
