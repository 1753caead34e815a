/*
 * Posted by LeoNaiveAdViewHelper with a 30-second delay; each run requests a fresh ad for the
 * helper's placement.
 */
package com.leo.game.sdk.ad;

class NaiveRefreshTask implements Runnable {
    final LeoNaiveAdViewHelper helper;

    NaiveRefreshTask(LeoNaiveAdViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.requestAd();
    }
}
