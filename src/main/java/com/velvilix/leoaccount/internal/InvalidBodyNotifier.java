/*
 * Reports on the login client's Handler thread that the auth callback reply could not be parsed.
 * The error message carries the request URL and the raw body text.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class InvalidBodyNotifier implements Runnable {
    
    final String body;
    final AuthResponseHandler owner;

    InvalidBodyNotifier(AuthResponseHandler outer, String body) {
        this.owner = outer;
        this.body = body;
    }

    @Override
    public void run() {
        owner.owner.internalCallback.onError(new LeoAccountException("auth callback url '" + owner.owner.url.toString() + "' response invalid body :" + body));
    }
}
