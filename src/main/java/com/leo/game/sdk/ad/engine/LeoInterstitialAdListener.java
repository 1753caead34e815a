package com.leo.game.sdk.ad.engine;

/**
 * Adds the interstitial screen's shown and closed events.
 */
public interface LeoInterstitialAdListener extends LeoAdListener {
    void onInterstitialDisplayed(LeoAdInfo adInfo);

    void onInterstitialDismissed(LeoAdInfo adInfo);
}
