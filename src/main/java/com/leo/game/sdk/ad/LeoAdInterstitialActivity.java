/*
 * Full-screen activity that shows the interstitial ad for the placement id passed in its launch
 * intent. onCreate builds a view matching the current orientation, fills it from the manager's
 * current ad and registers it. If no ad is ready yet it schedules CampaignCheckTask, which retries
 * every two seconds. onResume reports the display and closes the screen if the manager now holds a
 * different ad. onDestroy reports dismissal, tells the manager the ad closed and cancels any
 * pending check.
 */
package com.leo.game.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ThreadManager;
import com.leo.game.sdk.R;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoAdListener;
import com.leo.game.sdk.ad.engine.LeoInterstitialAdListener;
import com.leo.game.sdk.ad.view.AdInterstitialLandscapeView;
import com.leo.game.sdk.ad.view.AdInterstitialProtraitView;
import com.leo.game.sdk.ad.view.BaseAdRelativeLayout;

public class LeoAdInterstitialActivity extends Activity {

    /**
     * Read from the intent extra keyed by LeoInterstitialAd.TAG; CampaignCheckTask and the
     * lifecycle callbacks all use it.
     */
    String placementId;

    BaseAdRelativeLayout adView;

    /**
     * Null until an ad is available; CampaignCheckTask may set it later, and onResume compares it
     * by reference with the manager's ad.
     */
    LeoAdInfo adInfo;

    private RelativeLayout adContainer;

    /**
     * One shared instance, so the scheduler can remove it by reference before posting it again.
     */
    private Runnable checkTask = new CampaignCheckTask(this);

    LeoInterstitialAdListener listener;

    private void initAd() {
        Intent intent = getIntent();
        placementId = intent.getStringExtra(LeoInterstitialAd.TAG);
        if (TextUtils.isEmpty(placementId)) {
            LogEx.e(LeoInterstitialAd.TAG, "placementId not found !!");
            finish();
        } else {
            // 获取广告数据
            adInfo = AdManager.getInstance().getAdInfo(placementId);
            if (adInfo == null) {
                LogEx.e(LeoInterstitialAd.TAG, "ad adInfo not found, finish ad show !!");
            }
            LeoAdListener innerListener = AdManager.getInstance().getAdListener(placementId);
            if (innerListener instanceof LeoInterstitialAdListener) {
                listener = (LeoInterstitialAdListener) innerListener;
            }
            int orientation = this.getResources().getConfiguration().orientation;
            LogEx.d(LeoInterstitialAd.TAG, "orientaition " + orientation);
            // Locks the screen to the orientation it had at launch so the chosen layout class
            // stays valid; any other orientation value closes the screen instead.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                adView = new AdInterstitialLandscapeView(this.getApplicationContext(), placementId);
            }
            else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                adView = new AdInterstitialProtraitView(this.getApplicationContext(), placementId);
            }
            else {
                this.finish();
                return;
            }

            adView.setAutoRefresh(false);

            // 广告view还未准备好
            if (adInfo == null) {
                scheduleCampaignCheck();
            }

            // updateUI is called here even when adInfo is null; the check task calls it again once
            // the real ad arrives.
            adView.updateUI(adInfo);
            AdManager.getInstance().registerView(placementId, adView);

            this.setContentView(R.layout.lg_ad_interstitial);
            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
            adContainer.addView(adView);

            Button closeBtn = (Button) findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new InterstitialCloseListener(this));
            // Keeps the close button above the ad view that was just added to the container.
            closeBtn.bringToFront();
        }

    }

    final void scheduleCampaignCheck() {
        // Cancelling first means repeated calls do not stack duplicate pending checks.
        cancelCampaignCheck();
        // 2秒后检查campaign是否准备好
        ThreadManager.runOnUiThreadDelay(checkTask, 2 * 1000);
    }

    private void cancelCampaignCheck() {
        ThreadManager.removeMainThreadRunnable(checkTask);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
    }

    @Override
    protected void onDestroy() {

        LogEx.enter();
        if (listener != null && adInfo != null)
            listener.onInterstitialDismissed(adInfo);

        AdManager.getInstance().onAdClosed(placementId);
        cancelCampaignCheck();
        super.onDestroy();
        LogEx.leave();
    }

    @Override
    protected void onResume() {
        LogEx.enter();
        super.onResume();
        // Runs on every resume, so coming back to the screen reports the display again.
        if (listener != null && adInfo != null) {
            listener.onInterstitialDisplayed(adInfo);
        }
        // 本身持有的广告与manager内不是同一个,直接关闭本页面
        if (AdManager.getInstance().getAdInfo(placementId) != adInfo) {
            finish();
        }
        LogEx.leave();
    }
}
