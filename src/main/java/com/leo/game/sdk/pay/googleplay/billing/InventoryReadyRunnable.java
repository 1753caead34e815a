/*
 * When run, hands the helper's inventory query outcome to an InventoryCallback.
 */
package com.leo.game.sdk.pay.googleplay.billing;

class InventoryReadyRunnable implements Runnable{
    final BillingHelper.InventoryCallback listener;
    final BillingHelper helper;

    InventoryReadyRunnable(BillingHelper helper, final BillingHelper.InventoryCallback listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Both values are read from the helper at run time, not at construction, so they reflect
        // whatever the helper holds when the runnable executes.
        listener.onQueryInventoryFinished(helper.getInventoryResult(), helper.getInventory());
    }
}
