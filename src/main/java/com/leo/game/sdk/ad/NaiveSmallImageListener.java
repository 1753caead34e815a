package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;

/**
 * Icon callbacks only log. Neither success nor failure reaches the listener or restarts the
 * refresh timer.
 */
class NaiveSmallImageListener implements com.b.a.b.f.a {
    final LeoNaiveAdViewHelper helper;

    NaiveSmallImageListener(LeoNaiveAdViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void a(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load start");
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load complete!!");
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load failed");
    }

    @Override
    public void b(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load canceled!!");
    }
}
