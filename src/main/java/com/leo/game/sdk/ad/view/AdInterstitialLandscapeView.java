/*
 * Inflates the landscape layout into itself. Loading, refreshing and filling the fields all come
 * from BaseAdRelativeLayout.
 */
package com.leo.game.sdk.ad.view;

import android.content.Context;

import com.leo.game.sdk.R;

/**
 * The interstitial's ad for a landscape screen.
 */
public class AdInterstitialLandscapeView extends BaseAdRelativeLayout {
    public AdInterstitialLandscapeView(Context context, String placementId) {
        super(context, placementId);
        inflate(context, R.layout.lg_ad_landscape_view, this);
    }
}
