/*
 * Watches the loading of an interstitial ad's icon image and only logs each stage. Unlike the
 * main-image listener it never notifies the publisher, so a failed icon does not stop the ad from
 * being reported as loaded.
 */
package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;

class InterstitialSmallImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final LeoInterstitialAd ad;

    InterstitialSmallImageListener(LeoInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load start");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loaded bitmap is dropped here and nothing keeps it.
        LogEx.i(LeoInterstitialAd.TAG, "small image load complete!!");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load failed");
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "small image load canceled!!");
    }
}
