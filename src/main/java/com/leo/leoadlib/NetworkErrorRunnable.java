/*
 * Runs on the MaxSdk handler's thread after a transport or HTTP failure, reporting error 0.
 */
package com.leo.leoadlib;

class NetworkErrorRunnable implements Runnable {
    final ResponseHandler handler;

    NetworkErrorRunnable(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.adNative.listener.onAdLoadError(0, "Network request failed");
    }
}
