/*
 * Runs on the MaxSdk handler's thread when the JSON parsed but yielded no campaign, reporting
 * error 1.
 */
package com.leo.leoadlib;

class NullResponseRunnable implements Runnable {
    final ResponseHandler handler;

    NullResponseRunnable(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.adNative.listener.onAdLoadError(1, "Malformed response");
    }
}
