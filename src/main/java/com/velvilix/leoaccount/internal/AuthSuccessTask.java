/*
 * Posted by AuthStartCallback after a successful parse; running it hands the filled
 * AuthStartResult to the owner's listener.onResult.
 */
package com.velvilix.leoaccount.internal;

class AuthSuccessTask implements Runnable {
    final AuthStartCallback owner;
    final AuthStartResult result;

    AuthSuccessTask(AuthStartCallback owner, AuthStartResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.listener.onResult(result);
    }
};
