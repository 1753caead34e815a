/*
 * Passes the parsed LoginResult to the login client's internalCallback on its Handler thread,
 * which starts the follow-up session login.
 */
package com.velvilix.leoaccount.internal;

class SuccessNotifier implements Runnable {
    
    final AuthResponseHandler owner;
    final LoginResult result;

    SuccessNotifier(AuthResponseHandler outer, LoginResult result) {
        this.owner = outer;
        this.result = result;
    }

    @Override
    public void run() {    
        owner.owner.internalCallback.onResult(result);
    }
}
