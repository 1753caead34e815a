/*
 * Collects purchases keyed by SKU and product details keyed by product id, each in its own hash
 * map. Adding a second entry with the same key replaces the first.
 */
package com.leo.game.sdk.pay.googleplay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleInventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();
    private Map<String, GooglePurchaseInfo> mPurchaseInfoMap = new HashMap<>();

    public GooglePurchaseInfo getSkuDetails(String sku) {
        return this.mPurchaseInfoMap.get(sku);
    }

    /**
     * Returns a fresh list, so callers may change it without touching the map. Its order follows
     * the HashMap and is not fixed.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(this.mPurchaseMap.values());
    }

    public void addPurchase(Purchase purchase) {
        this.mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public void addSkuDetails(GooglePurchaseInfo d) {
        this.mPurchaseInfoMap.put(d.getProductId(), d);
    }

    /**
     * Matches the item type with equals, so a case difference excludes a purchase, and a type with
     * no purchases yields an empty list.
     */
    public List<String> getOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();

        for (Purchase p : this.mPurchaseMap.values()) {
            if(p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }

        return result;
    }
}
