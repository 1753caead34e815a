/*
 * Adapts a BillingResult plus order and product details to the app's PayResult interface. The
 * message and success flag come straight from the BillingResult. getResponse translates the
 * numeric billing code into PayResult's constants. The other values are stored as given and
 * returned unchanged.
 */
package com.leo.game.sdk.pay.googleplay;

import com.leo.game.sdk.pay.PayResult;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;

/**
 * Google支付结果,实现统一的{@link PayResult}方法
 *
 */
public class GooglePayResult implements PayResult {


    /**
     * Wrapped result. getMessage, getResponse, isSuccess and toString all read it, so it must not
     * be null.
     */
    private BillingResult billingResult;
    private String orderId;
    private String productId;
    private String productTitle;
    private String productDesc;

    public GooglePayResult(BillingResult billingResult, String orderId, String productId,
                           String productTitle, String productDesc) {
        this.billingResult = billingResult;
        this.orderId = orderId;
        this.productId = productId;
        this.productTitle = productTitle;
        this.productDesc = productDesc;
    }

    @Override
    public String getMessage() {
        return billingResult.getMessage();
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getProductTitle() {
        return productTitle;
    }

    @Override
    public String getProductDesc() {
        return productDesc;
    }

    @Override
    public int getResponse() {
        // 将Google结算响应码映射为统一的支付响应码
        switch (billingResult.getResponseCode()) {
            // Only code 0 maps to RESPONSE_RESULT_OK.
            case 0:
                return RESPONSE_RESULT_OK;

            case 1:
            // Two codes count as a user cancel, so a result built with -1005 gives the same
            // response as one built with 1.
            case -1005:
                return RESPONSE_RESULT_ERROR_USER_CANCEL;

            case 2:
                return RESPONSE_RESULT_ERROR_NETWORK_FAILED;

            // Any unlisted code lands here, for example the -1011 that GooglePayWrapper builds
            // when it has no helper.
            default:
                return RESPONSE_RESULT_ERROR_OTHER;
        }
    }

    @Override
    public boolean isSuccess() {
        return billingResult.isSuccess();
    }

    @Override
    public String toString() {
        // The labels in the output use m-prefixed names that differ from the field names.
        return "GooglePayResult{" +
                "mIabResult=" + billingResult +
                ", mOrderId='" + orderId + '\'' +
                ", mProductId='" + productId + '\'' +
                ", mProductTitle='" + productTitle + '\'' +
                ", mProductDesc='" + productDesc + '\'' +
                '}';
    }
}
