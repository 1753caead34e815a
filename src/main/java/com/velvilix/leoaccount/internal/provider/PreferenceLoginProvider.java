/*
 * Login handler registered under "preference" that resumes a sign-in from a session saved in the
 * app's default SharedPreferences under the key LEO_ACCOUNT_LOGIN_SESSION. startLogin loads that
 * session and fails through the callback when none is stored. Otherwise it passes the session to a
 * BaseLoginSessionClient, which reports the outcome to the same callback. The handler reports
 * itself unavailable and without SSO, and token login only reports an error.
 */
package com.velvilix.leoaccount.internal.provider;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.LoginSession;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

public class PreferenceLoginProvider extends LoginHandler {

	private BaseLoginSessionClient request;
	private LoginCallback callback;
	private LoginSession session;

	PreferenceLoginProvider(LoginClient client) {
		super(client);
	}

	public static void register() {
		LeoAccountSdk.getLoginManager().registerProvider("preference",
				new PreferenceProviderFactory());
	}

	@Override
	public String getHandlerName() {
		return "preference";
	}

	@Override
	public void startLogin(LoginActivity activity, LoginCallback callback) {

		LogUtil.checkNull(this.callback, "leoaccount.PrefLoginProvider",
				"mCallback");

		this.callback = callback;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(LeoAccountSdk.getContext());

		// Unlike the application provider, no auth URL is built here; the loaded session itself is
		// given to the client builder.
		session = LoginSession.load(prefs, "LEO_ACCOUNT_LOGIN_SESSION");

		// A null result means nothing loadable is stored, so the callback gets the error and no
		// request is made.
		if (session == null) {
			this.callback.onError(new LeoAccountException(
					"no session storing in preference"));
			return;
		}

		request = new BaseLoginSessionClient.LoginSessionClientBuilder()
				.setApplicationInfo(this.getLoginClient().getAppInfo())
				.setSession(this.session).build();

		request.login(this.callback);
	}

	@Override
	public void loginWithToken(LoginCallback cb, String accessToken) {

		LogUtil.checkCondition(false, "leoaccount.PrefLoginProvider",
				"startWithAccessToken has no impl");
		cb.onError(new LeoAccountException(new LeoAccountException(
				"not impl")));
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean supportsSso() {
		return false;
	}

	@Override
	public void cancel() {

	}

	@Override
	public void stop() {
		return;
	}
}
