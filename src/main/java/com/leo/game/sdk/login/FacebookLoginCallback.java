/*
 * Receives the results of the account SDK's Facebook login and turns them into controller calls
 * for a login request (type 0). Cancel and error end the login with a failure code. Success stores
 * the session, then either fails on an empty access token or starts the profile fetch that creates
 * the player.
 */
package com.leo.game.sdk.login;

import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.LoginManager;
import com.velvilix.leoaccount.SessionClient;

class FacebookLoginCallback implements LoginManager.LoginCallback {
    final LoginController controller;

    FacebookLoginCallback(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(LoginClient client) {
        LogEx.i("LoginMgr", "login in facebook canceled!");
        controller.notifyFailure(0, LoginError.ERROR_CANCELED);
    }

    @Override
    public void onError(LoginClient client, LeoAccountException e) {
        LogEx.i("LoginMgr", "login in facebook error, caused by:" + e.getCause() + ", e.message:" + e.getMessage());
        controller.notifyFailure(0, LoginError.ERROR_EXCEPTION);
    }

    @Override
    public void onSuccess(LoginClient client, SessionClient sessionClient, String accessToken) {
        // Stored so that logout can end this session.
        controller.sessionClient = sessionClient;
        // The session's user id becomes the player's Leo account id.
        String leoAccountId = controller.sessionClient.getUserId();
        LogEx.i("LoginMgr", "login in facebook success!, leoAccountId = " + leoAccountId);
        // The Graph API profile request needs the token, so without it no player can be built.
        if (TextUtils.isEmpty(accessToken)) {
            LogEx.i("LoginMgr", "facebook access token 为空，获取facebook用户信息失败！");
            controller.notifyFailure(0, LoginError.ERROR_FACEBOOK_ACCESS_TOKEN_IS_NULL);
        } else {
            controller.fetchFacebookProfile(accessToken, leoAccountId);
        }
    }
}
