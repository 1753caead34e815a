package com.leo.game.sdk.ad.view;

import android.content.Context;

import com.leo.game.sdk.R;

/**
 * The banner the game shows at the bottom of its screen: the ad's icon, title, image and install
 * button.
 */
public class AdBannerView extends BaseAdRelativeLayout {
    public AdBannerView(Context context, String placementId) {
        super(context, placementId);
        // Inflated into this view itself, so updateUI finds the layout's ids here.
        inflate(context, R.layout.lg_ad_banner_view, this);
    }
}
