/*
 * One sign-in attempt through one login provider, built with Builder and started with login or
 * loginFromAccessToken. Starting registers the client with LoginManager for a running id;
 * providers that report isAvailable run inside LoginActivity, which calls back onActivityCreated,
 * while others start without an activity. Results travel through returnToCaller, either to
 * LoginManager.onActivityResult or, for providers supporting SSO, through
 * LoginActivity.finishWithResult, and the returned flag lets only the first result through.
 */
package com.velvilix.leoaccount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.LoginResult;
import com.velvilix.leoaccount.internal.ServiceConnector;

public class LoginClient implements Cloneable {
    public static final String LOGIN_PLATFORM_ANDROID = "android";
    public static final String LOGIN_PLATFORM_WEB = "web";
    public static final String LOGIN_PROVIDER_APPLICATION = "application";
    public static final String LOGIN_PROVIDER_FACEBOOK = "facebook";
    public static final String LOGIN_PROVIDER_GOOGLE = "google";
    public static final String LOGIN_PROVIDER_PREFERENCE = "preference";
    private LeoApplicationInfo appInfo;
    private Activity callerActivity;
    private LoginActivity loginActivity;
    private LoginCallback providerCallback = new LoginClientListener(this);
    LoginHandler provider;
    /**
     * Stays INVALID_RUNNING_CLIENT_ID until LoginManager.addRunningClient assigns one, after which
     * a second start of the same client is refused.
     */
    private int runningClientId = LoginManager.INVALID_RUNNING_CLIENT_ID;
    /**
     * Set by the first returnToCaller so later results are dropped, unless a caller passes
     * notExecuted.
     */
    private boolean returned = false;
    private UICallback uiCallback = new DefaultUICallback();
    /**
     * Package-private; tryStartLogin refuses to start again once this is set.
     */
    LoginResult loginResult;

    public interface BuildLoginClientsCallback {
        void onError(LeoAccountException leoAccountException);

        void onSuccess(LoginClient[] loginClientArr);
    }

    public static class Builder {
        private LoginClient client = new LoginClient();

        public Builder setAppInfo(LeoApplicationInfo appInfo) {
            this.client.appInfo = appInfo;
            return this;
        }

        /**
         * Looks the name up in the LoginManager and binds the new handler to this client; an
         * unregistered name leaves provider null, which build then reports.
         */
        public Builder setProvider(String provider) {
            this.client.provider = LeoAccountSdk.getLoginManager().getProvider(this.client, provider);
            return this;
        }

        public Builder setCallerActivity(Activity callerActivity) {
            this.client.callerActivity = callerActivity;
            return this;
        }

        /**
         * A null callback is reported and then ignored, keeping the no-op default.
         */
        public Builder setUICallback(UICallback uiCallback) {
            LogUtil.checkNotNull(uiCallback, "leoaccount.LoginClient", "callback should not be null");
            if (uiCallback != null) {
                this.client.uiCallback = uiCallback;
            }
            return this;
        }

        /**
         * Each call hands back the same instance the builder has been filling.
         */
        public LoginClient build() {
            LogUtil.checkNotNull(this.client.provider, "leoaccount.LoginClient", "Login Provider");
            return this.client;
        }
    }

    public interface UICallback {
        void onPostResponseConfig(LoginClient loginClient, View view);

        void onPreRequestConfig(LoginClient loginClient, View view);
    }

    private class DefaultUICallback implements UICallback {
        @Override
        public void onPreRequestConfig(LoginClient client, View attachedView) {
        }

        @Override
        public void onPostResponseConfig(LoginClient client, View attachedView) {
        }
    }

    private LoginClient() {
    }

    final void returnResult(int resultCode, Intent data) {
        returnToCaller(resultCode, data, false, false);
    }

    /**
     * notExecuted bypasses the returned guard for a refused start, and force routes the result to
     * LoginManager even for SSO providers, as needed once LoginActivity is gone. Otherwise non-SSO
     * providers report through LoginManager and SSO providers by finishing LoginActivity with the
     * result.
     */
    private void returnToCaller(int resultCode, Intent data, boolean notExecuted, boolean force) {
        if (notExecuted || !this.returned) {
            LogUtil.logDebug("leoaccount.LoginClient", "login client returnToCaller");
            this.returned = true;
            this.provider.stop();
            if (force || !this.provider.supportsSso()) {
                LeoAccountSdk.getLoginManager().onActivityResult(resultCode, data);
            } else {
                this.loginActivity.finishWithResult(resultCode, data);
            }
        }
    }

    /**
     * A client that already has a result gets an error intent with result code 2, the code
     * LoginManager.dispatchActivityResult treats as an error, sent forcibly. Otherwise it returns
     * false when the client already holds a running id, so a second login before a result does
     * nothing.
     */
    private boolean tryStartLogin() {
        if (this.loginResult != null) {
            LogUtil.checkCondition(false, "leoaccount.LoginClient", "login with client already login!!!");
            returnToCaller(2, CallbackManager.createErrorIntent(this, new LeoAccountException("call login client login more then once")), true, true);
            return false;
        }
        LogUtil.checkNotNull(this.provider, "leoaccount.LoginClient", "Login Provider");
        return LeoAccountSdk.getLoginManager().addRunningClient(this);
    }

    /**
     * Works only with the Leo account sign-in flag; the request goes through ServiceConnector and
     * AppClientsCallback receives the outcome. Without the flag the condition is reported and the
     * callback is not invoked here.
     */
    public static void buildLeoAppLoginClients(Activity callerActivity, LeoApplicationInfo callerAppInfo,
                                               BuildLoginClientsCallback builderCallback) {
        if (LeoAccountSdk.isLeoAccountLoginUsed()) {
            ServiceConnector.getInstance().execute(new AppClientsCallback(callerActivity, callerAppInfo, builderCallback), 8);
            return;
        }
        LogUtil.checkCondition(false, "leoaccount.LoginClient", " getLeoAppLoginBuilders without init leo application login");
    }

    public void cancel() {
        LogUtil.assertMainThread("leoaccount.LoginClient", "cancel");
        LogUtil.checkNotNull(this.provider, "leoaccount.LoginClient", "Login Provider");
        this.provider.cancel();
    }

    /**
     * Builds a fresh client rather than copying every field, so the copy gets its own handler and
     * starts with no running id, no result and returned false, ready to log in again.
     */
    @Override
    public Object clone() {
        LoginClient client = new LoginClient();
        client.provider = LeoAccountSdk.getLoginManager().getProvider(client, this.provider.getHandlerName());
        client.appInfo = this.appInfo;
        client.callerActivity = this.callerActivity;
        client.uiCallback = this.uiCallback;
        return client;
    }

    public LeoApplicationInfo getAppInfo() {
        return this.appInfo;
    }

    public Activity getCallerActivity() {
        return this.callerActivity;
    }

    public String getProvider() {
        return this.provider.getHandlerName();
    }

    public LeoApplicationInfo getProviderAppInfo() {
        return this.provider.getApplicationInfo();
    }

    public int getRunningClientId() {
        return this.runningClientId;
    }

    public UICallback getUICallback() {
        return this.uiCallback;
    }

    /**
     * Does nothing when tryStartLogin refuses. Available providers need callerActivity to launch
     * LoginActivity and start later in onActivityCreated; others start here with a null activity.
     */
    public void login() {
        LogUtil.assertMainThread("leoaccount.LoginClient", "login");
        if (tryStartLogin()) {
            if (this.provider.isAvailable()) {
                LogUtil.checkNotNull(this.callerActivity, "leoaccount.LoginClient", "caller Activity");
                LoginActivity.start(this);
                return;
            }
            this.provider.startLogin(null, this.providerCallback);
        }
    }

    public void loginFromAccessToken(String accessToken) {
        LogUtil.assertMainThread("leoaccount.LoginClient", "loginFromAccessToken");
        if (tryStartLogin()) {
            this.provider.loginWithToken(this.providerCallback, accessToken);
        }
    }

    /**
     * LoginActivity calls this after start; keeping the activity lets returnToCaller finish it
     * with the result.
     */
    public void onActivityCreated(LoginActivity activity) {
        LogUtil.assertMainThread("leoaccount.LoginClient", "onActivityCreated");
        this.loginActivity = activity;
        this.provider.startLogin(activity, this.providerCallback);
    }

    public void onActivityCancel() {
        LogUtil.assertMainThread("leoaccount.LoginClient", "onActivityCancel");
        returnResult(Activity.RESULT_CANCELED, CallbackManager.createClientIntent(this));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        LogUtil.assertMainThread("leoaccount.LoginClient", "onActivityResult");
        this.provider.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Forced because the activity is going away; if a result was already returned, the guard makes
     * this a no-op.
     */
    public void onActivityDestroy() {
        LogUtil.logDebug("leoaccount.LoginClient", "on login activity destroy");
        returnToCaller(Activity.RESULT_CANCELED, CallbackManager.createClientIntent(this), false, true);
    }

    public void setRunningClientId(int runingClientId) {
        this.runningClientId = runingClientId;
    }
}
