package com.leo.game.sdk.login;

import com.leo.game.common.SdkInterface;

/**
 * The controller calls one of these at most once per logout call and then drops the listener.
 */
public interface OnLogoutFinishedListener extends SdkInterface {
    void onLogoutSuccess();
    void onLogoutFailed(int errorCode, String errorMsg);
}
