package com.velvilix.leoaccount.internal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page loads of an {@link AuthWebView} to the view itself, which catches the sign-in
 * callback URL.
 */
class AuthWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Throws ClassCastException if this client is set on any WebView other than an
        // AuthWebView.
        return ((AuthWebView) view).shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ((AuthWebView) view).onPageFinished(url);
    }
}
