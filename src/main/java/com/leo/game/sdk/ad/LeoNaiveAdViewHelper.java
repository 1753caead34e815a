/*
 * Drives a native ad view that reloads itself. requestAd asks the manager for an ad, the inner
 * listener fetches its images, and the main-image listener fills the view, reports success and
 * schedules the next request 30 seconds later through NaiveRefreshTask. Refreshing runs only while
 * autoRefresh is on and the host has marked the view visible through onResume. onPause cancels the
 * pending refresh.
 */
package com.leo.game.sdk.ad;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ThreadManager;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoAdListener;
import com.leo.game.sdk.ad.view.BaseAdRelativeLayout;

public class LeoNaiveAdViewHelper {
    private Context context;

    protected String placementId;

    protected LeoAdListener listener;

    /**
     * Starts false, so nothing is scheduled until the host calls onResume.
     */
    private boolean visible;

    protected boolean autoRefresh;

    public LeoNaiveAdViewHelper(Context context, String placementId, BaseAdRelativeLayout adView) {
        this.adView = adView;
        this.context = context;
        this.placementId = placementId;
        autoRefresh = true;
    }

    BaseAdRelativeLayout adView;

    /**
     * Errors and clicks pass straight to the publisher listener, but a loaded ad goes through
     * image loading first.
     */
    private LeoAdListener innerListener = new LeoAdListener() {
        @Override
        public void onAdLoadError(int errorCode, String errorMsg) {
            if (listener != null) {
                listener.onAdLoadError(errorCode, errorMsg);
            }
        }

        @Override
        public void onAdClick(LeoAdInfo adInfo) {
            if (listener != null) {
                listener.onAdClick(adInfo);
            }
        }

        @Override
        public void onAdLoaded(LeoAdInfo adInfo) {
            loadImages(adInfo);
        }
    };

    // 自动刷新
    private Runnable refreshTask = new NaiveRefreshTask(this);

    final void scheduleRefresh() {
        // Both flags must hold; for example, after onPause a load that finishes later schedules
        // nothing.
        if (autoRefresh && visible) {
            cancelRefresh();
            // 30秒后重新请求广告
            ThreadManager.runOnUiThreadDelay(refreshTask, 30 * 1000);
        }
    }

    private void cancelRefresh() {
        ThreadManager.removeMainThreadRunnable(refreshTask);
    }

    public void requestAd() {
        AdManager.getInstance().loadAd(placementId, innerListener, true);
    }

    public void loadImages(LeoAdInfo adInfo) {
        ImageLoader.getInstance().loadImage(adInfo.getIconUrl(), new NaiveSmallImageListener(this));
        ImageLoader.getInstance().loadImage(adInfo.getImageUrl(), new NaiveBigImageListener(this, adInfo));
    }

    public void setAdListener(LeoAdListener adListener) {
        this.listener = adListener;
    }

    /**
     * Changing this neither cancels nor starts a refresh by itself; it takes effect at the next
     * scheduleRefresh, onPause or onResume.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void onPause() {
        LogEx.enter();

        visible = false;
        if (autoRefresh) {
            cancelRefresh();
        }

        LogEx.leave();
    }

    public void onResume() {
        LogEx.enter();

        visible = true;
        if (autoRefresh) {
            scheduleRefresh();
        }

        LogEx.leave();
    }

    public void destroy() {
        // Cancels the refresh first so a pending task does not request an ad for a destroyed
        // placement.
        cancelRefresh();
        AdManager.getInstance().destroyAd(placementId);
    }

}
