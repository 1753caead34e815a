/*
 * A WebView used inside FacebookWebDialog that keeps the owning dialog and guards the base
 * focus-change handler so a NullPointerException there does not escape.
 */
package com.leo.game.sdk.facebook;

import android.content.Context;
import android.webkit.WebView;

class DialogWebView extends WebView {
    final FacebookWebDialog dialog;

    DialogWebView(FacebookWebDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            // 忽略WebView在焦点变化时可能抛出的空指针
        }
    }
}
