/*
 * Posted to the UI thread when the Facebook profile fetch fails; it ends the login with
 * ERROR_GET_FACEBOOK_PROFILE_FAILED.
 */
package com.leo.game.sdk.login;

class ProfileFailRunnable implements Runnable {
    final FacebookProfileFetcher fetcher;

    ProfileFailRunnable(FacebookProfileFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.controller.notifyFailure(0, LoginError.ERROR_GET_FACEBOOK_PROFILE_FAILED);
    }
}
