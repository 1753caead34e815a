/*
 * Completes a login synchronously. It saves the session into the app's default SharedPreferences
 * under "LEO_ACCOUNT_LOGIN_SESSION", then passes the whole LoginResult to the callback's onResult.
 */
package com.velvilix.leoaccount.internal;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LeoApplicationInfo;

final class PreferenceLoginSessionClient extends BaseLoginSessionClient {
    private LoginResult result;

    private LoginCallback callback;

    protected PreferenceLoginSessionClient(LoginResult result,
                                 LeoApplicationInfo info) {
        super(info);
        this.result = result;
    }

    @Override
    public void login(LoginCallback loginCallback) {
		// Fails once login has run with a non-null callback on this instance; a failure logs and
		// throws only in debug mode.
		LogUtil.checkNull(callback, "leoaccount.LoginSessionClient", "LoginSessionClient.login");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeoAccountSdk.getContext());
        result.getSession().save(prefs, "LEO_ACCOUNT_LOGIN_SESSION");
        this.callback = loginCallback;
		this.callback.onResult(result);
    }
}
