/*
 * Factory that GoogleLoginProvider.register installs. Each createHandler call returns a new
 * provider bound to the given login client.
 */
package com.velvilix.leoaccount.internal.provider.google;

import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.LoginHandler;

/**
 * Creates {@link GoogleLoginProvider} instances.
 */
final class GoogleProviderFactory implements LoginHandler.LoginHandlerFactory {

    @Override
    public LoginHandler createHandler(LoginClient client) {
        return new GoogleLoginProvider(client);
    }
}
