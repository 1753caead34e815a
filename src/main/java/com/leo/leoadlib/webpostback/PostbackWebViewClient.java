/*
 * Receives load callbacks for the WebView that WebPostback drives, and only logs when the injected
 * script page finishes or fails; because Logger discards messages, neither callback has any
 * visible effect.
 */
package com.leo.leoadlib.webpostback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leo.leoadlib.util.Logger;

class PostbackWebViewClient extends WebViewClient {
    final WebPostback webPostback;

    PostbackWebViewClient(WebPostback webPostback) {
        this.webPostback = webPostback;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Defers entirely to the default WebViewClient behaviour.
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug("LeoWebPostback", "run js completed");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug("LeoWebPostback", "run js error");
    }
}
