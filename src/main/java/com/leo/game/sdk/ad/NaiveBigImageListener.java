/*
 * Handles the main image of a native ad loaded by LeoNaiveAdViewHelper. On success it fills and
 * registers the helper's view and reports the ad; on failure or cancellation it reports error
 * -1005. Every outcome ends by scheduling the next refresh, so a failed image still leads to a new
 * request after 30 seconds when refresh is on and the view is visible.
 */
package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.LeoAdInfo;

class NaiveBigImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final LeoNaiveAdViewHelper helper;
    final LeoAdInfo adInfo;

    NaiveBigImageListener(LeoNaiveAdViewHelper helper, LeoAdInfo adInfo) {
        this.helper = helper;
        this.adInfo = adInfo;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "big image load start");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LogEx.i("LeoNaiveAdViewHelper", "big image load complete!!");
        if (helper.adView != null) {
            helper.adView.updateUI(adInfo);
            // Registration comes after updateUI, so the manager receives the view already showing
            // this ad.
            AdManager.getInstance().registerView(helper.placementId, helper.adView);
        }

        if (helper.listener != null) {
            helper.listener.onAdLoaded(adInfo);
        }

        // 加载完毕后开始刷新计时
        helper.scheduleRefresh();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        LogEx.i("LeoNaiveAdViewHelper", "big image load fail!!");
        if (helper.listener != null) {
            helper.listener.onAdLoadError(-1005, "load image fail!!");
        }
        // Scheduling after an error keeps the refresh cycle going.
        helper.scheduleRefresh();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "big image load canceled!!");
        if (helper.listener != null) {
            helper.listener.onAdLoadError(-1005, "load image fail!!");
        }
        helper.scheduleRefresh();
    }
}
