/*
 * Callback the game registers through PayActivity.setPayListener to receive the final payment
 * outcome.
 */
package com.leo.game.sdk.pay;

import com.leo.game.common.SdkInterface;

public interface OnPayFinishedListener extends SdkInterface {

    void onPaySuccess(PayResult payResult);

    void onPayFail(PayResult payResult);
}
