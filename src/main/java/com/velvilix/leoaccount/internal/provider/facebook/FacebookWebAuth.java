/*
 * Runs the Facebook web sign-in inside an AuthWebView that replaces the activity's content. start
 * wires the view to the login client, a WebAuthCallback and the UI callback, then initializes it.
 * It then loads the start URL for the provider name and the app display name. destroy undoes the
 * initialization and assumes start has already created the view.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import com.velvilix.leoaccount.internal.AuthWebView;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

public class FacebookWebAuth {

	private AuthWebView webView;
	private LoginActivity activity;
	/**
	 * Package-private so WebAuthCallback can store the session client it creates and reach the
	 * caller's callback.
	 */
	BaseLoginSessionClient task;
	LoginCallback callback;
	FacebookLoginProvider provider;

	public FacebookWebAuth(FacebookLoginProvider provider) {
		super();
		this.provider = provider;
	}

	public void destroy() {

		webView.uninitAuth();
		return;
	}

	public void start(LoginActivity activity, LoginCallback callback) {
		LogUtil.checkNotNull(callback, "leoaccount.FacebookLoginProvider",
				"callback");

		LogUtil.checkNull(this.callback, "leoaccount.FacebookLoginProvider",
				"LoginProvider.login");

		this.callback = callback;
		this.activity = activity;

		webView = new AuthWebView(this.activity);

		webView.setCallback(
				this.provider.getLoginClient(),
				new WebAuthCallback(this), this.provider.getLoginClient()
						.getUICallback());
		webView.initAuth();

		this.activity.setContentView(webView);

		webView.loadAuthStartUrl(this.provider.getProviderName(),
				this.provider.getLoginClient().getAppInfo().getDisplayName());
	}

}
