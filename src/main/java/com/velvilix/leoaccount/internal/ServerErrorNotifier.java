/*
 * Delivers to internalCallback.onError, on the login client's Handler thread, the error built when
 * the auth callback reply says ok is false.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class ServerErrorNotifier implements Runnable {
    
    final AuthResponseHandler owner;
    final LeoAccountException error;
    
    ServerErrorNotifier(AuthResponseHandler outer, LeoAccountException e) {
        this.owner = outer;
        this.error = e;
    }
    @Override
    public void run() {
        owner.owner.internalCallback.onError(error);
    }
}
