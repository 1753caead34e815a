/*
 * Holds one ad campaign parsed from a server JSON object: display text, an app id, and either API
 * tracking URLs or web JavaScript data, depending on the action type. fromJsonObject is the only
 * code here that fills it from JSON. It reads the result code, then the common fields, then picks
 * the keys inside "s" by the "at" string. Setters are public, so the object stays mutable after
 * parsing. The order of setActionType and setJavascriptLandingUrl matters, because the latter
 * copies the landing URL into clickUrl only for web campaigns.
 */
package com.leo.leoadlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    /**
     * Result code from the server: 0 marks a filled campaign, and any other value gives a campaign
     * carrying only msg.
     */
    private int code;
    private String msg = "";

    /**
     * String fields start empty, so a field the parser never reached reads as "" rather than null.
     */
    private String title = "";
    private String description = "";
    private String iconUrl = "";
    private String previewUrl = "";
    private String cta = "";
    private String packageName = "";
    /**
     * Defaults to api, which is also what a campaign keeps when "at" names neither enum constant.
     */
    private ActionType actionType = ActionType.api;

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    private String clickUrl = "";
    private String clickReportUrl = "";
    private String impressionUrl = "";

    private String javascriptContent = "";

    public void setJavascriptNameSpace(String javascriptNameSpace) {
        this.javascriptNameSpace = javascriptNameSpace;
    }

    private String javascriptNameSpace = "";
    private String javascriptLandingUrl = "";


    private String appId = "";

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setClickReportUrl(String clickReportUrl) {
        this.clickReportUrl = clickReportUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCta() {
        return cta;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getPackageName() {
        return packageName;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Returns null for a null object, or when any required key is missing or has the wrong type.
     * A nonzero "c" gives a campaign holding only that code and the server's message "m". Any
     * other result is a filled campaign.
     */
    public static Campaign fromJsonObject(JSONObject jsonObject) {
        Campaign ad = null;
        if (null != jsonObject) {
            ad = new Campaign();
            try {
                int c = jsonObject.getInt("c");
                // Only code 0 is parsed. Any other code keeps just the code and the message.
                if (0 == c) {
                    ad.setMsg(jsonObject.getString("m"));
                    // Re-reads "c", which is always 0 on this branch.
                    ad.setCode(jsonObject.getInt("c"));
                    ad.setTitle(jsonObject.getString("tt"));
                    ad.setDescription(jsonObject.getString("ds"));
                    ad.setIconUrl(jsonObject.getString("il"));
                    ad.setPreviewUrl(jsonObject.getString("ml"));
                    ad.setCta(jsonObject.getString("ct"));
                    ad.setAppId(jsonObject.getString("ai"));
                    // The package name comes from the same "ai" key as the app id, so both getters
                    // return the same string.
                    ad.setPackageName(jsonObject.getString("ai"));

                    // getJSONObject throws when "s" is missing or not an object, which sends
                    // control to the catch and returns null.
                    JSONObject resources = jsonObject.getJSONObject("s");

                    // An "at" value matching neither constant, for example "video", skips both
                    // branches. The campaign then keeps action type api and empty click,
                    // impression and report URLs.
                    String actionType = jsonObject.getString("at");

                    if (null != actionType && !"".equals(actionType)) {
                        if (ActionType.api.toString().equals(actionType)) {
                            ad.setActionType(ActionType.api);
                            if (null != resources && !"".equals(resources)) {

                                ad.setClickUrl(resources.getString("cl"));
                                ad.setImpressionUrl(resources.getString("irl"));
                                ad.setClickReportUrl(resources.getString("crl"));

                            } else if ("".equals(resources)) { //Count for returning null when api format is wrong
                                ad = null;
                            }
                        } else if (ActionType.web.toString().equals(actionType)) {
                            // The action type must be web before setJavascriptLandingUrl runs, or
                            // the landing URL would not be copied into clickUrl.
                            ad.setActionType(ActionType.web);
                            if (null != resources && !"".equals(resources)) {
                                ad.setJavascriptContent(resources.getString("c"));
                                ad.setJavascriptNameSpace(resources.getString("n"));
                                ad.setJavascriptLandingUrl(resources.getString("l"));
                            } else if ("".equals(resources)) { //Count for returning null when api format is wrong
                                ad = null;
                            }
                        }
                    }
                } else {
                    ad.setMsg(jsonObject.getString("m"));
                    ad.setCode(c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Drops the partly filled campaign, so callers get either a full parse or null.
                ad = null;
            }
        }

        return ad;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getClickReportUrl() {
        return clickReportUrl;
    }

    public String getJavascriptContent() {
        return javascriptContent;
    }

    public String getJavascriptNameSpace() {
        return javascriptNameSpace;
    }

    public String getJavascriptLandingUrl() {
        return javascriptLandingUrl;
    }

    public void setJavascriptContent(String javascriptContent) {
        this.javascriptContent = javascriptContent;
    }

    /**
     * For web campaigns getClickUrl then returns the landing URL. If the action type becomes web
     * only after this call, clickUrl is left unchanged.
     */
    public void setJavascriptLandingUrl(String javascriptLandingUrl) {
        this.javascriptLandingUrl = javascriptLandingUrl;
        if (actionType == ActionType.web) {
            this.clickUrl = this.javascriptLandingUrl;
        }
    }

    public String getAppId() {
        return appId;
    }
}
