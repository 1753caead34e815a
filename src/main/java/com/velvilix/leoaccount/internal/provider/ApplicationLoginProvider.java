/*
 * Login handler registered under "application" that signs in by building a server callback URL and
 * handing it to a BaseLoginSessionClient, whose result goes to the caller's callback. The URL is
 * built from the API server address, the login client's app display name, the SDK main version,
 * this handler's application display name and a session value. The session must be supplied
 * through setSession before startLogin runs, because startLogin reads both its value and its
 * source. The handler reports itself unavailable and without SSO, and token login only reports an
 * error.
 */
package com.velvilix.leoaccount.internal.provider;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.LoginSession;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

import java.net.MalformedURLException;
import java.net.URL;

public class ApplicationLoginProvider extends LoginHandler {

	private BaseLoginSessionClient request;
	private LoginCallback callback;
	private LoginSession session;

	ApplicationLoginProvider(LoginClient client) {
		super(client);
	}

	/**
	 * Maps the "application" name to a factory, so the login manager can create instances through
	 * the package-private constructor.
	 */
	public static void register() {
		LeoAccountSdk.getLoginManager().registerProvider("application",
				new ApplicationProviderFactory());
	}

	@Override
	public String getHandlerName() {
		return "application";
	}

	@Override
	public void startLogin(LoginActivity activity, LoginCallback callback) {
		LogUtil.checkNull(this.callback, "leoaccount.ApplicationLoginProvider",
				"LoginProvider callback");

		this.callback = callback;

		// Example: with API server S, client name A, version V, application name B and session X,
		// the URL is S/auth/callback/application/A?version=V&application=B&session=X, with each
		// part joined as it stands.
		String strUrl = LeoAccountSdk.getApiServerUrl() + "/auth/callback/application/"
				+ this.getLoginClient().getAppInfo().getDisplayName()
				+ "?version=" + LeoAccountSdk.getMainVersion() + "&application="
				+ this.getApplicationInfo().getDisplayName() + "&session="
				+ this.session.getSession();

		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			LogUtil.logErrorWithCause("leoaccount.ApplicationLoginProvider",
					"strUrl is not valid", e);
			// A malformed URL ends the attempt here, and no request is created.
			this.callback.onError(new LeoAccountException(e));
			return;
		}

		// The session's source becomes the client id of the request.
		request = new BaseLoginSessionClient.LoginSessionClientBuilder()
				.setApplicationInfo(
						this.getLoginClient().getAppInfo())
				.setAuthUrl(url).setClientId(this.session.getSource()).build();

		request.login(this.callback);
	}

	public void setSession(LoginSession session) {
		this.session = session;
	}

	@Override
	public void loginWithToken(LoginCallback cb, String accessToken) {

		LogUtil.checkCondition(false, "leoaccount.ApplicationLoginProvider",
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
