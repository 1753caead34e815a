/*
 * Listener for fire-and-forget report requests: success and error are both ignored, so no result
 * of a report reaches any caller.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.network.ResponseListener;

class NoOpResponseListener implements ResponseListener {
    final MaxSdk maxSdk;

    NoOpResponseListener(MaxSdk maxSdk) {
        this.maxSdk = maxSdk;
    }

    @Override
    public void onSuccess(String jsonString) {
        // Do nothing.
    }

    @Override
    public void onError(int reason) {
        // Do nothing.
    }
}
