/*
 * Thin publisher wrapper for a native ad on one placement: loading, view registration and
 * destruction all go to the manager, keyed by the placement id.
 */
package com.leo.game.sdk.ad;

import android.content.Context;
import android.view.View;

import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.IAd;
import com.leo.game.sdk.ad.engine.LeoAdListener;

public class LeoNativeAd implements IAd {

    private LeoAdListener adListener;

    private String placementId;

    public LeoNativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void destroy() {
        adListener = null;
        AdManager.getInstance().destroyAd(placementId);
    }

    @Override
    public void loadAd() {
        // The listener is read at call time, so setAdListener must come before loadAd for events
        // to arrive.
        AdManager.getInstance().loadAd(placementId, adListener, false);
    }

    public void registerView(View view) {
        AdManager.getInstance().registerView(placementId, view);
    }

    public void setAdListener(LeoAdListener adListener) {
        this.adListener = adListener;
    }

}
