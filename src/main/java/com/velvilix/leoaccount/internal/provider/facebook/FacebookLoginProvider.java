/*
 * Facebook login handler that first tries the native app through FacebookAppAuth and switches to
 * the web flow in FacebookWebAuth when the app route cannot be used. It keeps the activity and
 * callback from startLogin so that retryWebLogin can reuse them. loginWithToken skips both flows
 * and sends an existing access token straight to the server. nativeAuth records which entry point
 * ran last, and supportsSso reports it.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import android.content.Intent;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

import java.net.MalformedURLException;
import java.net.URL;

public final class FacebookLoginProvider extends LoginHandler {

	private FacebookAppAuth appAuth;
	private FacebookWebAuth webAuth;
	private LoginActivity activity;
	private LoginCallback callback;
	private boolean nativeAuth = true;

	FacebookLoginProvider(LoginClient client) {
		super(client);
	}

	public static void register() {
		LeoAccountSdk.getLoginManager().registerProvider("facebook",
				new FacebookProviderFactory());
	}

	@Override
	public String getHandlerName() {
		return "facebook";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the app flow only until the web flow has started; once webAuth is set,
		// they are ignored here.
		if ((appAuth != null) && (webAuth == null)) {
			appAuth.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startLogin(LoginActivity activity, LoginCallback callback) {

		LogUtil.checkNull(appAuth, "leoaccount.FacebookLoginProvider",
				"FacebookLoginProvider start ");

		this.activity = activity;
		this.callback = callback;
		// Each start resets nativeAuth and creates a fresh FacebookAppAuth.
		nativeAuth = true;

		appAuth = new FacebookAppAuth(this);

		appAuth.start(this.activity, callback);
	}

	@Override
	public void loginWithToken(LoginCallback cb, String accessToken) {

		// The URL has the same shape as the one FacebookAppAuth builds after a successful app
		// login.
		String strUrl = LeoAccountSdk.getApiServerUrl() + "/auth/callback/facebook/"
				+ this.getLoginClient().getAppInfo().getDisplayName()
				+ "?version="
				+ LeoAccountSdk.getMainVersion()
				+ "&access_token="
				+ accessToken
				+ "&platform=android";
		this.callback = cb;

		// After a token login, supportsSso returns false until startLogin runs again.
		nativeAuth = false;

		BaseLoginSessionClient.LoginSessionClientBuilder builder = new BaseLoginSessionClient.LoginSessionClientBuilder();

		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			LogUtil.logErrorWithCause("leoaccount.FacebookLoginProvider",
					"callback url is not valid", e);
			this.callback.onError(new LeoAccountException(e));
			return;
		}

		BaseLoginSessionClient loginClient = builder
				.setApplicationInfo(
						this.getLoginClient().getAppInfo())
				.setAuthUrl(url)
				.setClientId(this.getProviderName()).build();

		loginClient.login(this.callback);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean supportsSso() {
		return nativeAuth;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void stop() {

		if (webAuth != null) {
			webAuth.destroy();
		}

		return;
	}

	public String getProviderName() {
		return "facebook";
	}

	/**
	 * Called from FacebookAppAuth; it relies on the activity and callback that startLogin saved.
	 */
	public void retryWebLogin() {

		LogUtil.checkNull(webAuth, "leoaccount.FacebookLoginProvider",
				"FacebookLoginProvider.retryWebProvider");

		webAuth = new FacebookWebAuth(this);

		webAuth.start(this.activity, callback);
	}

}
