package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;

/**
 * Icon callbacks for an interstitial. They only log, so the icon's outcome never changes what the
 * caller is told, and the ad field is not read.
 */
class InterstitialSmallImageListener implements com.b.a.b.f.a {
    final LeoInterstitialAd ad;

    InterstitialSmallImageListener(LeoInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void a(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load start");
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load complete!!");
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load failed");
    }

    @Override
    public void b(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load canceled!!");
    }
}
