/*
 * Logs a session in through the shared ServiceConnector first, then hands off to a
 * PreferenceLoginSessionClient, which saves the session and reports to the callback stored here.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoApplicationInfo;

final class LeoLoginSessionClient extends BaseLoginSessionClient {
    LoginResult result;
    private LoginCallback callback;
	private PreferenceLoginSessionClient prefClient;

    protected LeoLoginSessionClient(LoginResult result,
                               LeoApplicationInfo info) {
        super(info);
        this.result = result;
    }

    @Override
    public void login(LoginCallback loginCallback) {
		// Expects login not to have run on this instance yet; a repeat logs and throws only in
		// debug mode.
		LogUtil.checkNull(callback, "leoaccount.LoginSessionClient", "LoginSessionClient.login");
        this.callback = loginCallback;
        ServiceConnector conn = ServiceConnector.getInstance();
		conn.execute(new LeoLoginServiceCallback(this), 8);
    }

	final void startPreferenceLogin() {
		LogUtil.checkNull(prefClient, "leoaccount.LoginSessionClient", "startPrefClient");
		// Reuses the same LoginResult and info, so the preference client saves this session and
		// reports it to the callback stored by login.
		prefClient = new PreferenceLoginSessionClient(result, info);
		prefClient.login(callback);
	}
}
