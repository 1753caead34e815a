/*
 * Google login handler that signs in through an AuthWebView shown as the activity's content.
 * startLogin stores the callback and activity, then wires the view to a GoogleAuthCallback, which
 * reads and writes authRequest and loginCallback back on this object. Those two fields are
 * package-visible for that reason. Token login has no implementation and reports an error at once.
 * stop releases the web view only if startLogin created one.
 */
package com.velvilix.leoaccount.internal.provider.google;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.internal.AuthWebView;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

/**
 * Login provider for Google accounts, authenticating through an {@link AuthWebView}.
 */
public final class GoogleLoginProvider extends LoginHandler {

    /**
     * Replaced by GoogleAuthCallback each time the web view offers a URL.
     */
    BaseLoginSessionClient authRequest;
    LoginCallback loginCallback;
    private LoginActivity activity;
    private AuthWebView webView;
    /**
     * Cleared by loginWithToken and set again by startLogin; supportsSso returns it.
     */
    private boolean supported = true;

    GoogleLoginProvider(final LoginClient loginClient) {
        super(loginClient);
    }

    public static void register() {
        // Registers the factory under "google", the same name getHandlerName and getProviderName
        // return.
        LeoAccountSdk.getLoginManager().registerProvider("google", new GoogleProviderFactory());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean supportsSso() {
        return supported;
    }

    @Override
    public String getHandlerName() {
        return "google";
    }

    @Override
    public void startLogin(final LoginActivity activity, final LoginCallback loginCallback) {
        LogUtil.checkNotNull(loginCallback, "leoaccount.GoogleLoginProvider", "callback");
        // Any callback kept from an earlier start goes through LogUtil.checkNull before being
        // replaced.
        LogUtil.checkNull(this.loginCallback, "leoaccount.GoogleLoginProvider", "LoginProvider.login");

        this.loginCallback = loginCallback;
        this.activity = activity;
        this.supported = true;

        // popup auth ui
        this.webView = new AuthWebView(this.activity);
        // The callbacks are set before initAuth and before the start URL loads, so the view has
        // them from its first request.
        this.webView.setCallback(getLoginClient(), new GoogleAuthCallback(this), getLoginClient().getUICallback());
        this.webView.initAuth();
        this.activity.setContentView(webView);
        // The start URL request takes the provider name and the app's display name.
        this.webView.loadAuthStartUrl(getProviderName(), getLoginClient().getAppInfo().getDisplayName());
    }

    @Override
    public void loginWithToken(LoginCallback callback, String accessToken) {
        LogUtil.checkCondition(false, "leoaccount.GoogleLoginProvider","startWithAccessToken has no impl");

        this.loginCallback = callback;
        this.supported = false;

        // The callback receives a LeoAccountException wrapping another one that carries "not
        // impl".
        loginCallback.onError(new LeoAccountException(new LeoAccountException("not impl")));
    }

    @Override
    public void cancel() {
    }

    @Override
    public void stop() {
        // webView is null until startLogin has run, and loginWithToken never sets it.
        if (this.webView != null) {
            this.webView.uninitAuth();
        }
    }

    public String getProviderName() {
        return "google";
    }
}
