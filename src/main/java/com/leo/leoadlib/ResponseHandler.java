/*
 * Takes the ad request result on a pool thread and posts exactly one runnable to the MaxSdk
 * handler for each outcome: success, server failure, no campaign, malformed JSON or network error.
 * Each runnable reaches the controller through the adNative field.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler implements ResponseListener {
    final LeoAdNative adNative;

    ResponseHandler(LeoAdNative adNative) {
        this.adNative = adNative;
    }

    @Override
    public void onError(int reason) {
        MaxSdk.getInstance().runOnUiThread(new NetworkErrorRunnable(this));
    }

    @Override
    public void onSuccess(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Cleared before parsing so that a failed load leaves no stale campaign from an
            // earlier request.
            adNative.campaign = null;
            Campaign campaign = Campaign.fromJsonObject(json);
            if (campaign != null) {
                // A code of 0 means success; any other code, for example 5, goes to the failure
                // runnable carrying the campaign's message.
                if (campaign.getCode() == 0) {
                    MaxSdk.getInstance().runOnUiThread(new LoadSuccessRunnable(this, campaign));
                } else{
                    MaxSdk.getInstance().runOnUiThread(new LoadFailRunnable(this, campaign));
                }
            } else{
                MaxSdk.getInstance().runOnUiThread(new NullResponseRunnable(this));
            }
        } catch (JSONException e) {
            MaxSdk.getInstance().runOnUiThread(new MalformedJsonRunnable(this));
            e.printStackTrace();
        }
    }
}
