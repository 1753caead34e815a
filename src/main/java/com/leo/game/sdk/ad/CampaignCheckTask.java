package com.leo.game.sdk.ad;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.ad.engine.AdManager;

/**
 * Polls the manager until an ad exists for the activity's placement, then shows and registers it
 * (so its impression is sent). There is no retry limit; it stops only when an ad arrives or
 * onDestroy cancels it.
 */
class CampaignCheckTask implements Runnable {
    final LeoAdInterstitialActivity activity;

    CampaignCheckTask(LeoAdInterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adInfo = AdManager.getInstance().getAdInfo(activity.placementId);
        if (activity.adInfo != null) {
            LogEx.d(LeoInterstitialAd.TAG, "get Campaign!!");
            activity.adView.updateUI(activity.adInfo);
            AdManager.getInstance().registerView(activity.placementId, activity.adView);
        } else {
            LogEx.d(LeoInterstitialAd.TAG, "check Campaign fail!!");
            activity.scheduleCampaignCheck();
        }
    }
}
