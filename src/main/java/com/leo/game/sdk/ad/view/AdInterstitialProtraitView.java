/*
 * Inflates the portrait layout into itself. Loading, refreshing and filling the fields all come
 * from BaseAdRelativeLayout.
 */
package com.leo.game.sdk.ad.view;

import android.content.Context;

import com.leo.game.sdk.R;

/**
 * The interstitial's ad for a portrait screen.
 */
public class AdInterstitialProtraitView extends BaseAdRelativeLayout {
    public AdInterstitialProtraitView(Context context, String placementId) {
        super(context, placementId);
        inflate(context, R.layout.lg_ad_protrait_view, this);
    }
}
