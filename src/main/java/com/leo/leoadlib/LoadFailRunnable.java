/*
 * Runs on the MaxSdk handler's thread when the server answered with a nonzero code, passing error
 * 1 and the campaign's own message to the listener if one is set.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;

class LoadFailRunnable implements Runnable {
    final ResponseHandler handler;
    final Campaign campaign;

    LoadFailRunnable(ResponseHandler handler, Campaign campaign) {
        this.handler = handler;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        if (handler.adNative.listener != null) {
            handler.adNative.listener.onAdLoadError(1, campaign.getMsg());
        }
    }
}
