/*
 * OK-button listener for the alert dialog built by JsAlertChromeClient; clicking confirms the
 * JsResult, so the page's alert call returns.
 */
package com.velvilix.leoaccount.internal;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener {
    final JsAlertChromeClient owner;
    final JsResult result;
    JsAlertClickListener(JsAlertChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
