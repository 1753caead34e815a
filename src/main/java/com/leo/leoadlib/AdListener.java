package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;

/**
 * Load results arrive through MaxSdk.runOnUiThread; clicks come from the registered view's click
 * handler.
 */
public interface AdListener {

    /**
     * Called when an ad is loaded and ready to be displayed
     */
    void onAdLoaded(Campaign campaign);

    /**
     * Called when an ad request failed
     */
    void onAdLoadError(int code, String errMsg);

    /**
     * Called when an ad is clicked.
     */
    void onAdClick(Campaign campaign);
}
