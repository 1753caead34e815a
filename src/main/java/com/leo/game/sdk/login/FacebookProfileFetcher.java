/*
 * Runs on an executor thread, fetching the Facebook profile with the access token and turning it
 * into the current player. Success and failure are both reported by posting a runnable to the UI
 * thread, so the login listener is called there. Any exception from the request or the JSON
 * parsing ends in the failure runnable.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.json.JsonHelper;
import com.github.kevinsawicki.http.HttpRequest;
import com.leo.game.common.utils.ThreadManager;

public class FacebookProfileFetcher implements Runnable {
    /** The Graph API's profile URL; a setting, so it can be pointed elsewhere. */
    public static String GRAPH_URL = "https://graph.facebook.com/v2.5/me";

    final LoginController controller;

    final String accessToken;
    final String leoAccountId;

    FacebookProfileFetcher(LoginController controller, String accessToken, String leoAccountId) {
        this.controller = controller;
        this.accessToken = accessToken;
        this.leoAccountId = leoAccountId;
    }

    @Override
    public void run() {
        boolean success = false;
        // The true argument makes HttpRequest encode the URL that is built with the access_token
        // parameter.
        HttpRequest request = HttpRequest.get(GRAPH_URL, true,
                "access_token", accessToken);
        try {
            String response = request.body();
            FacebookUser facebookUser = JsonHelper.fromJson(response, FacebookUser.class);
            if (facebookUser != null) {
                LogEx.i("LoginMgr", "get facebook leoPlayer = " + facebookUser.toString());
                final LeoPlayer player = CurrentPlayer.createPlayer(facebookUser.getId(), LeoPlayer.ACCOUNT_TYPE_FACEBOOK, facebookUser.getName(), leoAccountId);
                ThreadManager.runOnUiThread(new LoginSuccessRunnable(this, player));
                // Set before completeFirstLoginTask runs, so an exception from that call is only
                // logged and no failure is posted after the success.
                success = true;
                controller.completeFirstLoginTask();
            }
        } catch (Exception e) {
            LogEx.i("LoginMgr", "exception on get facebook message :" + e.getMessage());
        }

        // Also reached when parsing returns null, not only after an exception.
        if (!success) {
            ThreadManager.runOnUiThread(new ProfileFailRunnable(this));
        }
    }
}
