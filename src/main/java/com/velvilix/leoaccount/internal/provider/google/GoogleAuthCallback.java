/*
 * Relays events from the authentication web view to the Google provider. Errors go straight to the
 * provider's stored login callback. Each URL the view offers becomes a new session client, stored
 * back on the provider, whose login reports to that same callback.
 */
package com.velvilix.leoaccount.internal.provider.google;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.internal.AuthWebView;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

import java.net.URL;

/**
 * Forwards {@link AuthWebView} events to the {@link GoogleLoginProvider}.
 */
class GoogleAuthCallback implements AuthWebView.AuthCallback {

    final GoogleLoginProvider provider;

    GoogleAuthCallback(final GoogleLoginProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onAuthError(LeoAccountException e) {
        this.provider.loginCallback.onError(e);
    }

    @Override
    public boolean shouldHandleUrl(URL url) {
        // The provider's current authRequest goes through LogUtil.checkNull before the field is
        // replaced below.
        LogUtil.checkNull(this.provider.authRequest, "leoaccount.GoogleLoginProvider", "AuthWebView.onAuthCallback");

        // The session client is built from three inputs: the login client's app info, the
        // intercepted URL, and "google" as the client id.
        BaseLoginSessionClient.LoginSessionClientBuilder builder = new BaseLoginSessionClient.LoginSessionClientBuilder();
        provider.authRequest = builder.setApplicationInfo(provider.getLoginClient().getAppInfo())
                            .setAuthUrl(url)
                            .setClientId(provider.getProviderName())
                            .build();

        this.provider.authRequest.login(this.provider.loginCallback);
        // True is returned for every URL, so each URL passed in starts a login.
        return true;
    }
}
