/*
 * Callback for login or autoLogin; the controller calls at most one of its methods per request,
 * then drops it.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.SdkInterface;

public interface OnLoginFinishedListener extends SdkInterface {
    void onLoginSuccess(LeoPlayer player);
    void onLoginFailed(int errorCode, String errorMsg);
}
