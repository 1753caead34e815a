/*
 * Factory that the "facebook" registration hands to the login manager; each call creates a new
 * FacebookLoginProvider bound to the given login client.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LoginHandler;

final class FacebookProviderFactory implements LoginHandler.LoginHandlerFactory {

	@Override
	public LoginHandler createHandler(LoginClient loginClient) {
		return new FacebookLoginProvider(loginClient);
	}

}
