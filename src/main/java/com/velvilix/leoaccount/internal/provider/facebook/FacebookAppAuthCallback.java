/*
 * Receives the server's auth-config reply for FacebookAppAuth and first runs the UI callback's
 * onPostResponseConfig with the owner's view on each path. A result is cast to AuthStartResult and
 * passed to the owner's startLogin. An error is forwarded to the owner's callback, while
 * onComplete only runs the UI hook.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.AuthStartResult;

class FacebookAppAuthCallback implements LoginCallback {

	final FacebookAppAuth owner;

	FacebookAppAuthCallback(FacebookAppAuth owner) {
		this.owner = owner;

	}

	@Override
	public void onComplete() {
		owner.provider.getLoginClient().getUICallback()
				.onPostResponseConfig(owner.provider.getLoginClient(), owner.view);
	}

	@Override
	public void onError(LeoAccountException error) {
		owner.provider.getLoginClient().getUICallback()
				.onPostResponseConfig(owner.provider.getLoginClient(), owner.view);

		owner.callback.onError(error);
	}

	public void onAppAuthorized(AuthStartResult result) {
		owner.provider.getLoginClient().getUICallback()
				.onPostResponseConfig(owner.provider.getLoginClient(), owner.view);

		owner.startLogin(result);
	}

	@Override
	public void onResult(Object result) {
		onAppAuthorized((AuthStartResult) result);
	}

}
