/*
 * Reports on the login client's Handler thread that the auth callback request got a non-2xx
 * status. The error names the URL and the status code.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class StatusCodeNotifier implements Runnable {
    
    final AuthResponseHandler owner;
    final int code;
    
    StatusCodeNotifier(AuthResponseHandler outer, int code) {
        this.owner = outer;
        this.code = code;
    }
    
    @Override
    public void run() {
        owner.owner.internalCallback.onError(new LeoAccountException("auth callback url '" + owner.owner.url.toString() + "' repsonse status code:" + code));
    }
}
