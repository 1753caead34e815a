/*
 * Runs on the MaxSdk handler's thread when the reply is not valid JSON, reporting error 1.
 */
package com.leo.leoadlib;

class MalformedJsonRunnable implements Runnable {
    final ResponseHandler handler;

    MalformedJsonRunnable(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.adNative.listener.onAdLoadError(1, "Malformed response");
    }
}
