/*
 * Posted by AuthStartCallback when the JSON reply has ok set to false; running it passes the error
 * carrying the server's reason to the listener.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

class AuthServerErrorTask implements Runnable  {
    final AuthStartCallback owner;
    final LeoAccountException error;

    AuthServerErrorTask(AuthStartCallback owner, LeoAccountException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.listener.onError(error);
    }
}
