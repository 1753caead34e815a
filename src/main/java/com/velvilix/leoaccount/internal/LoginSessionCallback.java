/*
 * Internal callback of a LoginSessionClient. Errors go straight to the caller's callback. A
 * LoginResult is turned into a second session client, which then logs in with that same caller
 * callback.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class LoginSessionCallback implements LoginCallback {

    final LoginSessionClient owner;

    LoginSessionCallback(LoginSessionClient outer) {
        owner = outer;
    }

    @Override
    public void onError(LeoAccountException e) {
        LogUtil.checkNotNull(owner.callback, "leoaccount.LoginSessionClient", "LoginSessionClient.mCallback");
        owner.callback.onError(e);
    }

    @Override
    public void onComplete() {
    }

    public void onLoginSuccess(LoginResult result) {
        BaseLoginSessionClient.LoginSessionClientBuilder builder = new BaseLoginSessionClient.LoginSessionClientBuilder();

        // Only one follow-up client is expected per LoginSessionClient; a second result is
        // reported through LogUtil before authResult is replaced.
        LogUtil.checkNull(owner.authResult, "leoaccount.LoginSessionClient", "LoginSessionClient.mAuthCallback.onSuccess");
        owner.authResult = builder.setApplicationInfo(owner.info).setSession(result.getSession()).setExtra(result.getData()).build();
        owner.authResult.login(owner.callback);
    }

    @Override
    public void onResult(Object body) {
        onLoginSuccess((LoginResult) body);
    }

}
