/*
 * Adapts LoginCallback to an AuthWebView. Each path notifies the view's UI callback through
 * onPostResponseConfig, errors also go to onAuthError, and a result is loaded as the auth URL.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class AuthWebViewCallback implements LoginCallback {
    final AuthWebView webView;
    AuthWebViewCallback(AuthWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onComplete() {
        webView.mUICallback.onPostResponseConfig(webView.mLoginClient, webView);

    }

    @Override
    public void onError(LeoAccountException error) {
        webView.mUICallback.onPostResponseConfig(webView.mLoginClient, webView);
        webView.mCallback.onAuthError(error);
    }

    public void onAuthUrlReady(AuthStartResult result) {
        // The URL is loaded before the UI callback hears that the configuration response arrived.
        webView.loadAuthUrl(result);
        webView.mUICallback.onPostResponseConfig(webView.mLoginClient, webView);
    }

    @Override
    public void onResult(Object result) {
        onAuthUrlReady((AuthStartResult) result);
    }
};
