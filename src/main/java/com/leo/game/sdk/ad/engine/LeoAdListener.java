package com.leo.game.sdk.ad.engine;

/**
 * What happens to a placement's ad: loaded, failed to load, clicked.
 */
public interface LeoAdListener {
    void onAdLoaded(LeoAdInfo adInfo);

    /**
     * errorCode is the ad library's code or AdManager.ERR_UNKNOWN_PLACEMENT.
     */
    void onAdLoadError(int errorCode, String errorMsg);

    void onAdClick(LeoAdInfo adInfo);
}
