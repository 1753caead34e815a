/*
 * Receives the outcome of loading an interstitial ad's main image and turns it into the result the
 * publisher sees. Success reports the ad as loaded, while failure or cancellation reports a load
 * error. LeoInterstitialAd.loadImages creates one of these per ad, so the ad counts as loaded only
 * once its main image is available.
 */
package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.ad.engine.LeoAdInfo;

class InterstitialBigImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final LeoInterstitialAd ad;
    final LeoAdInfo adInfo;

    InterstitialBigImageListener(LeoInterstitialAd ad, LeoAdInfo adInfo) {
        this.ad = ad;
        this.adInfo = adInfo;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "big image load start");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LogEx.i(LeoInterstitialAd.TAG, "big image load complete!!");
        if (ad.adListener != null) {
            ad.adListener.onAdLoaded(adInfo);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        LogEx.i(LeoInterstitialAd.TAG, "big image load fail!!");
        if (ad.adListener != null) {
            // Failure and cancellation share code -1005 and the same message, so a listener cannot
            // tell them apart.
            ad.adListener.onAdLoadError(-1005, "load image fail!!");
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        LogEx.i(LeoInterstitialAd.TAG, "big image load canceled!!");
        if (ad.adListener != null) {
            ad.adListener.onAdLoadError(-1005, "load image fail!!");
        }
    }
}
