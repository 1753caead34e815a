/*
 * Reports ad impressions and clicks by firing an asynchronous GET at the campaign's own URL
 * through the shared NetworkAgent, but only for campaigns whose action type is api; web campaigns
 * are handled by WebPostback instead.
 */
package com.leo.leoadlib.postback;

import com.leo.leoadlib.CampaignCallback;
import com.leo.leoadlib.model.ActionType;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.network.NetworkAgent;
import com.leo.leoadlib.util.Logger;

public class UrlPostbackTracker implements CampaignCallback {

    @Override
    public void onAdShown(Campaign campaign) {
        // A missing campaign, a non-api campaign, or a null or empty URL sends nothing, so no
        // request ever goes out with a blank address.
        if(campaign != null && campaign.getActionType() == ActionType.api){
            String impressionUrl = campaign.getImpressionUrl();
            if (null != impressionUrl && ! "".equals(impressionUrl)){
                Logger.debug("LeoPostback", "impressionUrl ---> send");
                NetworkAgent.getInstance().getAsync(impressionUrl, null);
            }
        }
    }

    @Override
    public void onAdClicked(Campaign campaign) {
        if(campaign != null && campaign.getActionType() == ActionType.api){
            String url = campaign.getClickReportUrl();
            if(null != url && !"".equals(url))
                NetworkAgent.getInstance().getAsync(url, null);
        }
    }
}
