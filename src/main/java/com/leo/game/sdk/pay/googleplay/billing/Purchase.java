/*
 * Parses the purchase JSON once in the constructor into final fields that the getters return
 * unchanged. A parse error surfaces as JSONException, and a missing field becomes an empty string
 * rather than null.
 */
package com.leo.game.sdk.pay.googleplay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the INAPP_PURCHASE_DATA JSON that Google Play returns.
 */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String productId;
    private final String purchaseToken;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.orderId = o.optString("orderId");
        this.productId = o.optString("productId");
        // Prefers "token" and falls back to "purchaseToken"; when neither key exists the token is
        // empty.
        this.purchaseToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
