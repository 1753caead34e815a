/*
 * Turns the reply to a LoginSessionClient's auth callback request into a notification for its
 * internalCallback. OkHttp calls this handler on its own worker thread. Each outcome is wrapped in
 * a Runnable and posted to the owner's Handler, so the callback runs on that Handler's thread. The
 * outcomes are a network failure, a non-2xx status, a JSON body with ok false, an unparsable body
 * and success.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class AuthResponseHandler implements Callback {
    
    /**
     * The login client whose handler, source, url and internalCallback the notifiers use.
     */
    final LoginSessionClient owner;
    
    AuthResponseHandler(LoginSessionClient outer) {
        this.owner = outer;
    }
    
    @Override
    public void onFailure(Request request, IOException e) {
        LeoAccountException ex = new LeoAccountException(e);
        owner.handler.post(new FailureNotifier(this, ex));
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // isSuccessful covers status codes 200 to 299; any other code takes the status-code path
        // below.
        if (response.isSuccessful()) {
            String body = response.body().string();
            String session;
            String accessToken = null;
            String sidSeq;
            String uid;
            try {
                JSONObject data = new JSONObject(body);
                // A missing reason field throws JSONException, so this case then ends in the
                // invalid-body path instead of the server-error one.
                if(!data.getBoolean("ok")) {
                    LeoAccountException e = new LeoAccountException("auth callback response server error for :" + data.getString("reason"));
                    owner.handler.post(new ServerErrorNotifier(this, e));
                    return;
                }
                data = data.getJSONObject("data");
                session = data.getString("session");
                // access_token is optional and stays null when absent; session, sid_seq and uid
                // are required, and a missing one counts as an invalid body.
                if(data.has("access_token"))
                    accessToken = data.getString("access_token");
                sidSeq = data.getString("sid_seq");
                uid = data.getString("uid");
            } catch (JSONException e) {
                owner.handler.post(new InvalidBodyNotifier(this, body));
                return;
            }
            // The source comes from the owning client, not from the response.
            LoginSession loginSession = new LoginSession(session, owner.source, uid, sidSeq);
            LoginResult result = new LoginResult(loginSession, accessToken);
            owner.handler.post(new SuccessNotifier(this, result));
        } else {
            final int code = response.code();
            // The body is never read on this path, so it is closed here to release the connection.
            response.body().close();
            owner.handler.post(new StatusCodeNotifier(this, code));
        }
    }
}
