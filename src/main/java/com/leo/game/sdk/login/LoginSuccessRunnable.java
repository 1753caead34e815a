/*
 * Posted to the UI thread after a Facebook profile is parsed; it completes the login through the
 * controller and logs a Facebook launch event.
 */
package com.leo.game.sdk.login;

import com.leo.game.sdk.analytics.StatReporter;

class LoginSuccessRunnable implements Runnable {
    final FacebookProfileFetcher fetcher;

    final LeoPlayer player;

    LoginSuccessRunnable(FacebookProfileFetcher fetcher, LeoPlayer player) {
        this.fetcher = fetcher;
        this.player = player;
    }

    @Override
    public void run() {
        fetcher.controller.notifySuccess(0, player);
        StatReporter.reportLaunch("facebook");
    }
}
