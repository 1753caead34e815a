/*
 * Declares callbacks for reporting that a campaign was shown or clicked.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;

public interface CampaignCallback {
    void onAdShown(Campaign campaign);

    void onAdClicked(Campaign campaign);
}
