/*
 * Passes AuthWebView events back into FacebookWebAuth. Errors go straight to the caller's
 * callback. Any URL the view offers is claimed by returning true and becomes the auth URL of a new
 * BaseLoginSessionClient. That client is stored in the owner's task field and logs in with the
 * same callback.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.internal.AuthWebView;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

import java.net.URL;

class WebAuthCallback implements AuthWebView.AuthCallback {

	final FacebookWebAuth webAuth;

	WebAuthCallback(FacebookWebAuth webAuth) {
		this.webAuth = webAuth;

	}

	@Override
	public void onAuthError(LeoAccountException error) {

		webAuth.callback.onError(error);
	}

	@Override
	public boolean shouldHandleUrl(URL url) {

		LogUtil.checkNull(webAuth.task, "leoaccount.FacebookLoginProvider",
				"AuthWebView.onAuthCallback");

		BaseLoginSessionClient.LoginSessionClientBuilder builder = new BaseLoginSessionClient.LoginSessionClientBuilder();
		webAuth.task = builder
				.setApplicationInfo(
						webAuth.provider.getLoginClient().getAppInfo())
				.setAuthUrl(url).setClientId(webAuth.provider.getProviderName())
				.build();

		webAuth.task.login(webAuth.callback);

		return true;
	}

}
