/*
 * Drives one native ad from request to click. loadAd keeps the listener and asks MaxSdk to fetch
 * through a ResponseHandler, whose runnables later set campaign on the handler's thread.
 * registerView makes this object the view's click handler and sends the show postback. A click
 * opens the click URL, tells the listener and sends the click postback, and each postback picks
 * its tracker by the campaign's action type.
 */
package com.leo.leoadlib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.leo.leoadlib.model.ActionType;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.postback.UrlPostbackTracker;
import com.leo.leoadlib.webpostback.WebPostback;
import com.leo.leoadlib.util.Logger;

import java.util.Map;

public class LeoAdNative implements View.OnClickListener {

    private Context context;
    private String adUnitId;
    AdListener listener;
    Campaign campaign;

    LeoAdNative(Context context, String adUnitId) {
        // Only the application context is kept, which is why openUrl must add
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * Call this method to load an ad
     */
    public void loadAd(Map<String, String> reqConf, AdListener listener) {
        this.listener = listener;

        Logger.debug("LeoAdNative", "loadAd() called");
        MaxSdk.getInstance().fetchAd(adUnitId, reqConf, new ResponseHandler(this));
    }

    /**
     * Call this method to set the current controller to track ad impression
     * <p/>
     * Do NOT call this method more than ONCE for every loaded ad
     */
    public void registerView(View view) {
        view.setOnClickListener(this);

        // Uses whatever campaign the last successful load stored; if no load has succeeded yet,
        // campaign is null and no show postback is sent.
        postbackOnAdShow(campaign);
    }

    private void handleAction(Campaign campaign) {
        if (campaign != null) {
            ActionType type = campaign.getActionType();
            // Only the api and web action types send a click postback; any other type falls to
            // default and nothing is sent.
            switch (type) {
                default:
                    break;

                case api:
                    new UrlPostbackTracker().onAdClicked(campaign);
                    break;
                case web:
                    new WebPostback(context).onAdClicked(campaign);
                    break;
            }
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Run it in new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info("LeoAdNative", "failed to view url: " + url);
            e.printStackTrace();
        }
    }

    public void postbackOnAdShow(Campaign campaign) {
        if (campaign != null) {
            ActionType type = campaign.getActionType();
            switch (type) {
                default:
                    break;

                case api:
                    new UrlPostbackTracker().onAdShown(campaign);
                    break;
                case web:
                    new WebPostback(context).onAdShown(campaign);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (campaign != null) {
            openUrl(campaign.getClickUrl());
        }
        Logger.info("LeoAdNative", v.toString());

        // With a null campaign every step of a click is skipped except the log line, so a view
        // clicked before loading finishes reports nothing.
        if (listener != null && campaign != null) {
            listener.onAdClick(campaign);
        }
        handleAction(campaign);
    }
}
