package com.leo.game.sdk.ad.engine;

import com.leo.leoadlib.model.Campaign;

/**
 * One loaded ad: the ad library's campaign, as the views show it.
 */
public class LeoAdInfo {
    /**
     * Never null-checked, so every getter needs a non-null campaign.
     */
    private final Campaign campaign;

    LeoAdInfo(Campaign campaign) {
        // Package-private: only the engine wraps campaigns, from load and click answers.
        this.campaign = campaign;
    }

    public String getTitle() {
        return campaign.getTitle();
    }

    public String getDescription() {
        return campaign.getDescription();
    }

    public String getCta() {
        return campaign.getCta();
    }

    public String getIconUrl() {
        return campaign.getIconUrl();
    }

    /** The campaign's main (preview) image. */
    public String getImageUrl() {
        return campaign.getPreviewUrl();
    }
}
