/*
 * Factory that the "preference" registration hands to the login manager; each call creates a new
 * PreferenceLoginProvider bound to the given login client.
 */
package com.velvilix.leoaccount.internal.provider;

import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LoginHandler;

final class PreferenceProviderFactory implements LoginHandler.LoginHandlerFactory {

	@Override
	public LoginHandler createHandler(LoginClient loginClient) {
		return new PreferenceLoginProvider(loginClient);
	}

}
