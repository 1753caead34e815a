/*
 * Shows JavaScript alerts from the WebView as a native dialog instead of the default handling.
 */
package com.velvilix.leoaccount.internal;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsAlertChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
        alert.setTitle("Alert");
        alert.setMessage(message);
        alert.setPositiveButton(android.R.string.ok, new JsAlertClickListener(this, result));
        // Not cancelable, so the only way out is OK, which confirms the JsResult and lets the page
        // script continue.
        alert.setCancelable(false);
        alert.create();
        alert.show();

        return true;
    }
}
