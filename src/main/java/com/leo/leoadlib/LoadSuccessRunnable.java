/*
 * Runs on the MaxSdk handler's thread; stores the campaign on the controller before calling
 * onAdLoaded, so registerView and clicks see it.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;

class LoadSuccessRunnable implements Runnable {
    final ResponseHandler handler;
    final Campaign campaign;

    LoadSuccessRunnable(ResponseHandler handler, Campaign campaign) {
        this.handler = handler;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        handler.adNative.campaign = campaign;
        handler.adNative.listener.onAdLoaded(campaign);
    }
}
