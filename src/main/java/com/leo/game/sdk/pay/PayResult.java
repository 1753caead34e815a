/*
 * Outcome of a payment as reported to OnPayFinishedListener. The four response codes run from 0
 * for success to 3 for other errors, and PayActivity reports its own failures with code 3.
 */
package com.leo.game.sdk.pay;

import com.leo.game.common.SdkInterface;

public interface PayResult extends SdkInterface{

    public static final int RESPONSE_RESULT_OK = 0;
    public static final int RESPONSE_RESULT_ERROR_USER_CANCEL = 1;
    public static final int RESPONSE_RESULT_ERROR_NETWORK_FAILED = 2;
    public static final int RESPONSE_RESULT_ERROR_OTHER = 3;

    public String getOrderId();
    public String getProductId();
    public String getProductTitle();
    public String getProductDesc();
    public int getResponse();
    public String getMessage();
    public boolean isSuccess();
}
