/*
 * When run, reports a failure with code -1004 and no purchase to a PurchaseFinishedListener.
 */
package com.leo.game.sdk.pay.googleplay.billing;

class IntentFailedRunnable implements Runnable {
    final BillingHelper.PurchaseFinishedListener listener;
    final BillingHelper helper;

    IntentFailedRunnable(BillingHelper helper, final BillingHelper.PurchaseFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }
    @Override
    public void run() {
        // BillingResult's constructor turns this into the message "Failed to send intent.
        // (response: -1004)", and isFailure is true because the code is not 0.
        listener.onPurchaseFinished(new BillingResult(-1004,
                "Failed to send intent."), null);
    }
}
