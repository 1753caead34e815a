/*
 * Stand-in for the Paytm PG SDK 1.x order (ProGuard name d, PaytmOrder): the order's fields and
 * the request parameters c() built from them.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class d {
    protected String a;
    protected String c;
    protected String d;
    protected String e;

    public d(String orderId, String custId, String txnAmount, String email, String mobileNo) {
        a = orderId;
        c = txnAmount;
        d = email;
        e = mobileNo;
    }

    /**
     * Two parameters only; the SDK's order also sends CUST_ID, EMAIL and MOBILE_NO.
     */
    public Map<String, String> c() {
        Map<String, String> params = new HashMap<>();
        params.put("ORDER_ID", a);
        params.put("TXN_AMOUNT", c);
        return params;
    }
}
