/*
 * Closes the interstitial screen when its close button is tapped, and finishing the activity leads
 * to its onDestroy cleanup.
 */
package com.leo.game.sdk.ad;

import android.view.View;

class InterstitialCloseListener implements View.OnClickListener {
    final LeoAdInterstitialActivity activity;

    InterstitialCloseListener(LeoAdInterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
