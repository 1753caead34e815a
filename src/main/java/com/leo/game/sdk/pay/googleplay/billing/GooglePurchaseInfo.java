/*
 * Parses one product-details JSON string into fields and keeps the raw string, which
 * getOriginalJson and toString return.
 */
package com.leo.game.sdk.pay.googleplay.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseInfo {
    private String productId;
    private String title;
    private String description;
    private String type;
    private String price;
    private String originalJson;

    /**
     * Malformed JSON makes the JSONObject constructor throw JSONException. A missing key does not
     * fail, because optString returns an empty string, so a detail without "productId" is stored
     * by GoogleInventory under the empty key.
     */
    public GooglePurchaseInfo(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(this.originalJson);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getOriginalJson() {
        return this.originalJson;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + this.originalJson;
    }
}
