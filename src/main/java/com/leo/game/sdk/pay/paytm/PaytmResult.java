/*
 * Stores one payment outcome (code, message, order id and three product fields) and exposes it
 * through the PayResult getters. Both shorter constructors chain to the six-argument one, which
 * derives the message.
 */
package com.leo.game.sdk.pay.paytm;

import com.leo.game.sdk.pay.PayResult;

public class PaytmResult implements PayResult {

    private String mMessage;
    private int mResponse;
    private String mOrderId;
    private String mProductId;
    private String mProductTitle;
    private String mProductDesc;

    /**
     * @param responseCode
     * @param message
     */
    public PaytmResult(int responseCode, String message) {
        // Fills the order and product fields with empty strings.
        this(responseCode, message, "", "", "", "");
    }

    /**
     * @param responseCode
     * @param orderId
     * @param productId
     * @param productTitle
     * @param productDesc
     */
    public PaytmResult(int responseCode, String orderId, String productId, String productTitle, String productDesc) {
        // Always passes an empty message, so the text comes from PaytmPayer.getResultMessage: code
        // 1 gives "User cancelled" and code 5 gives "Unknown".
        this(responseCode, "", orderId, productId, productTitle, productDesc);
    }

    public PaytmResult(int responseCode, String message, String orderId, String productId, String productTitle, String productDesc) {
        mResponse = responseCode;
        // A whitespace-only message such as "  " also counts as missing. Otherwise the code is
        // appended, so "Timeout" with code 2 becomes "Timeout (response: 2)".
        if (message == null || message.trim().length() == 0) {
            mMessage = PaytmPayer.getResultMessage(responseCode);
        } else {
            mMessage = message + " (response: " + responseCode + ")";
        }
        // Null order or product values are stored as given, and toString then prints them as
        // 'null'.
        mOrderId = orderId;
        mProductId = productId;
        mProductTitle = productTitle;
        mProductDesc = productDesc;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getProductDesc() {
        return mProductDesc;
    }

    @Override
    public String getProductId() {
        return mProductId;
    }

    @Override
    public String getProductTitle() {
        return mProductTitle;
    }

    @Override
    public int getResponse() {
        return mResponse;
    }

    @Override
    public boolean isSuccess() {
        // Only code 0 counts as success; any other code, negative ones included, is a failure.
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "PaytmResult{" +
                "mMessage='" + mMessage + '\'' +
                ", mResponse=" + mResponse +
                ", mOrderId='" + mOrderId + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mProductTitle='" + mProductTitle + '\'' +
                ", mProductDesc='" + mProductDesc + '\'' +
                '}';
    }
}
