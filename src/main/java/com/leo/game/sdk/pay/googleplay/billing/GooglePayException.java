/*
 * An exception that carries a BillingResult. The code-and-message constructors build the result
 * first. Every constructor ends in the last one, which uses the result's message as the exception
 * message.
 */
package com.leo.game.sdk.pay.googleplay.billing;

public class GooglePayException extends Exception {

    /**
     * This is the same result object passed in or built by the constructors, so the response code
     * stays available to callers.
     */
    private BillingResult billingResult;

    public GooglePayException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public GooglePayException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public GooglePayException(BillingResult billingResult) {
        this(billingResult, null);
    }

    public GooglePayException(BillingResult billingResult, Exception cause) {
        super(billingResult.getMessage(), cause);
        this.billingResult = billingResult;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
