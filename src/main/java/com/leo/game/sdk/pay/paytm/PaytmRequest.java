/*
 * Builds the parameter map for one payment request. The map holds fixed merchant, channel,
 * industry and website entries, plus order, customer, amount, email and mobile entries set through
 * setters. The superclass receives only nulls, and c() hands this map out.
 */
package com.leo.game.sdk.pay.paytm;

import android.text.TextUtils;

import com.paytm.pgsdk.d;

import java.util.HashMap;
import java.util.Map;

public class PaytmRequest extends d {
    private Map<String, String> params;
    private String txnToken;
    private String txnAmount;
    private String custId;

    public PaytmRequest() {
        super(null, null, null, null, null);

        // Runs after super, so it sees the inherited fields as the superclass constructor left
        // them. custId, declared in this class, is still null here, so CUST_ID is never added at
        // this point.
        initParams();
    }

    private void initParams() {
        params = new HashMap<>();

        //static pars
        params.put("MID", "YOUR_PAYTM_MID");
        params.put("CHANNEL_ID", "WAP");
        params.put("INDUSTRY_TYPE_ID", "Retail");
        params.put("WEBSITE", "PaytmMktPlace");

        //edit pars
        if (a != null) {
            // Each inherited value is copied only when non-null, so an absent value leaves its key
            // out of the map instead of mapping it to null.
            params.put("ORDER_ID", a);
        }
        if (custId != null) {
            params.put("CUST_ID", custId);
        }
        if (c != null) {
            params.put("TXN_AMOUNT", c);
        }
        if (d != null) {
            params.put("EMAIL", d);
        }
        if (e != null) {
            params.put("MOBILE_NO", e);
        }
    }

    public String getCustId() {
        return custId;
    }

    public String getTxnToken(){
        return txnToken;
    }

    public void setOrderId(String orderId) {
        // Null or empty values are ignored and any earlier value stays in place, while a non-empty
        // value replaces the previous ORDER_ID; the other setters follow the same rule.
        if (orderId == null || TextUtils.isEmpty(orderId)) {
            return;
        }

        params.put("ORDER_ID", orderId);
    }

    public void setCustId(String custId) {
        if (custId == null || TextUtils.isEmpty(custId)) {
            return;
        }

        // Kept in a field as well as in the map, because PaytmCallback reads it through getCustId
        // for every result.
        this.custId = custId;
        params.put("CUST_ID", custId);
    }

    @Override
    public Map<String, String> c() {
        // Returns the map itself rather than a copy, so setter calls made after it is obtained
        // still show in it.
        return params;
    }

    public void setTxnAmount(String amount) {
        if (amount == null || TextUtils.isEmpty(amount)) {
            return;
        }

        txnAmount = amount;
        params.put("TXN_AMOUNT", amount);
    }

    public void setEmail(String email) {
        if (email == null || TextUtils.isEmpty(email)) {
            return;
        }

        params.put("EMAIL", email);
    }

    public void setMobileNo(String mobile) {
        if (mobile == null || TextUtils.isEmpty(mobile)) {
            return;
        }

        params.put("MOBILE_NO", mobile);
    }

}
