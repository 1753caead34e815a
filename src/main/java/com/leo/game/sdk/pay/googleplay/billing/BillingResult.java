/*
 * Holds one billing response code with a readable message; code 0 counts as success and every
 * other code counts as failure.
 */
package com.leo.game.sdk.pay.googleplay.billing;

/**
 * Represents the result of a {@link Purchase Purchase} or {@link GoogleInventory} request.
 */
public class BillingResult {
    private int responseCode;
    private String message;

    /**
     * A null or blank message is replaced by BillingHelper's description of the code. Otherwise
     * the code is appended, so "Failed to send intent." with code -1004 becomes "Failed to send
     * intent. (response: -1004)".
     */
    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(responseCode);
        } else {
            this.message = message + " (response: " + responseCode + ")";
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
