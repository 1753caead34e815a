/*
 * Handles the response of the first-login reward task that LoginController starts.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.utils.SettingManager;
import com.leo.game.sdk.network.protocol.data.RewardCompleteResult;

class RewardTaskListener implements HttpListener<RewardCompleteResult> {
    final LoginController controller;

    RewardTaskListener(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(RewardCompleteResult result) {
        // Marks the task done for any delivered result, even a null one or a nonzero status; only
        // onError leaves the flag unset so a later login retries.
        SettingManager.save(controller.appContext, "has_done_complete_task", true);
        LogEx.d("LoginMgr", "execute login task, result = " + result);
        // Status 0 is the only case that triggers the completion broadcast.
        if (result != null && result.data != null && result.data.status == 0) {
            controller.sendCompleteTaskBroadcast();
        }
    }

    @Override
    public void onError(HttpListener.HttpError error, String message) {
        LogEx.d("LoginMgr", "doRewardCompleteTask error = " + message);
    }
}
