/*
 * Publisher entry point for interstitial ads on one placement. loadAd asks the manager for an ad
 * through an inner listener that forwards events to the publisher's listener. A loaded ad is held
 * back until its images are fetched, and the main-image listener then reports it. show launches
 * LeoAdInterstitialActivity with the placement id when the manager has an ad, and may request the
 * next ad right away.
 */
package com.leo.game.sdk.ad;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.Utility;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.IAd;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoInterstitialAdListener;

public class LeoInterstitialAd implements IAd {
    /**
     * Also used as the intent extra key that carries the placement id to the activity.
     */
    public static String TAG = "LeoInterstitialAd";

    private Context context;

    private String placementId;


    LeoInterstitialAdListener adListener;

    public LeoInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        this.context = context;
    }

    private void requestAd() {
        // A new inner listener is created for each request; the last argument is false here and
        // true in the native helper.
        AdManager.getInstance().loadAd(placementId, new LeoInterstitialAdListener() {

            @Override
            public void onAdLoadError(int errorCode, String errorMsg) {
                if (adListener != null) {
                    adListener.onAdLoadError(errorCode, errorMsg);
                }

            }

            @Override
            public void onAdClick(LeoAdInfo adInfo) {
                if (adListener != null) {
                    adListener.onAdClick(adInfo);
                }
            }

            @Override
            public void onAdLoaded(LeoAdInfo adInfo) {
                // Not forwarded directly: the publisher hears onAdLoaded only after the main image
                // arrives.
                loadImages(adInfo);
            }

            @Override
            public void onInterstitialDismissed(LeoAdInfo adInfo) {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(adInfo);
                }
            }

            @Override
            public void onInterstitialDisplayed(LeoAdInfo adInfo) {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(adInfo);
                }
            }

        }, false);
    }

    final void loadImages(LeoAdInfo adInfo) {
        ImageLoader.getInstance().loadImage(adInfo.getIconUrl(), new InterstitialSmallImageListener(this));
        ImageLoader.getInstance().loadImage(adInfo.getImageUrl(), new InterstitialBigImageListener(this, adInfo));
    }

    @Override
    public void destroy() {
        context = null;
        AdManager.getInstance().destroyAd(placementId);
    }

    @Override
    public void loadAd() {
        requestAd();
    }

    public void setAdListener(LeoInterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns true when the activity launch was attempted and false when the manager had no ad; in
     * both cases the preload check still runs.
     */
    public boolean show() {
        LogEx.enter();
        boolean started = false;
        // 检测内部数据是否有广告
        if (AdManager.getInstance().hasAd(placementId)) {
            Intent intent = new Intent();
            intent.setClass(context, LeoAdInterstitialActivity.class);
            intent.putExtra(TAG, placementId);
            Utility.startActivitySafely(context, intent);
            started = true;
        }
        else {
            LogEx.e(TAG, "no adInfo !!!");
        }
        
        // 提前请求下一个广告
        if(AdManager.getInstance().shouldPreload(placementId)) {
            requestAd();
        }
        LogEx.leave();
        
        return started;
    }
}
