/*
 * Factory that the "application" registration hands to the login manager; each call creates a new
 * ApplicationLoginProvider bound to the given login client.
 */
package com.velvilix.leoaccount.internal.provider;

import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LoginHandler;

final class ApplicationProviderFactory implements
		LoginHandler.LoginHandlerFactory {

	@Override
	public LoginHandler createHandler(LoginClient loginClient) {
		return new ApplicationLoginProvider(loginClient);
	}

}
