/*
 * Bridges a CallbackManager activity-result callback to LoginManager, forwarding each result code
 * and intent with the caller's LoginCallback to dispatchActivityResult and returning its handled
 * flag.
 */
package com.velvilix.leoaccount;

import android.content.Intent;

import com.velvilix.leoaccount.internal.CallbackManager;

class LoginCallbackAdapter implements CallbackManager.ActivityResultCallback {
    final LoginManager manager;
    final LoginManager.LoginCallback callback;

    LoginCallbackAdapter(LoginManager manager, LoginManager.LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return manager.dispatchActivityResult(resultCode, data, callback);
    }
}
