/*
 * Completes the server logout request sent by LeoSessionClient.logout. Failures are ignored, and a
 * reply body is closed unread so its connection is released.
 */
package com.velvilix.leoaccount.internal;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class LogoutCallback implements Callback {

    final LeoSessionClient client;
    
    LogoutCallback(LeoSessionClient owner) {
        this.client = owner;
    }

    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        response.body().close();
    }

}
