/*
 * One instance is made per load call and bound to that load's placement id. It writes directly
 * into AdManager's package-private adInfos and listeners maps. The listener is looked up when each
 * event arrives, not when the load starts, so a later loadAd that replaces the listener also
 * receives events from earlier loads.
 */
package com.leo.game.sdk.ad.engine;

import com.leo.leoadlib.AdListener;
import com.leo.leoadlib.model.Campaign;

/**
 * The ad library's answer for one placement: a loaded campaign becomes the placement's ad, and
 * each event goes to the placement's current listener.
 */
class CampaignListener implements AdListener {
    final AdManager manager;
    final String placementId;

    CampaignListener(AdManager manager, String placementId) {
        this.manager = manager;
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded(Campaign campaign) {
        LeoAdInfo adInfo = new LeoAdInfo(campaign);
        manager.adInfos.put(placementId, adInfo);
        LeoAdListener listener = manager.listeners.get(placementId);
        if (listener != null) {
            listener.onAdLoaded(adInfo);
        }
    }

    @Override
    public void onAdLoadError(int code, String errMsg) {
        LeoAdListener listener = manager.listeners.get(placementId);
        if (listener != null) {
            listener.onAdLoadError(code, errMsg);
        }
    }

    @Override
    public void onAdClick(Campaign campaign) {
        LeoAdListener listener = manager.listeners.get(placementId);
        if (listener != null) {
            // A click wraps the campaign in a new LeoAdInfo and leaves the stored ad unchanged.
            listener.onAdClick(new LeoAdInfo(campaign));
        }
    }
}
