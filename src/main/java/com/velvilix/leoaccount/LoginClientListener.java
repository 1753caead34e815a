/*
 * Turns the outcome of a login attempt into an activity result on the owning LoginClient:
 * completion without a result maps to RESULT_CANCELED, an error maps to result code 2 with an
 * error intent, and a LoginResult maps to RESULT_OK.
 */
package com.velvilix.leoaccount;

import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginResult;

class LoginClientListener implements LoginCallback {

	final LoginClient client;

	LoginClientListener(LoginClient client) {
		this.client = client;
	}

	@Override
	public void onComplete() {
		client.returnResult(android.app.Activity.RESULT_CANCELED,
				CallbackManager.createClientIntent(client));
	}

	@Override
	public void onError(LeoAccountException exception) {
		client.returnResult(2,
				CallbackManager.createErrorIntent(client, exception));
	}

	@Override
	public void onResult(Object result) {
		LoginResult loginResult = (LoginResult) result;
		onLoginSuccess(loginResult);
	}

	/**
	 * The result is stored on the client before returnResult runs, and it is also passed to
	 * createResultIntent.
	 */
	public void onLoginSuccess(LoginResult loginResult) {
		client.loginResult = loginResult;
		client.returnResult(android.app.Activity.RESULT_OK, 
				CallbackManager.createResultIntent(client, loginResult));
	}

}
