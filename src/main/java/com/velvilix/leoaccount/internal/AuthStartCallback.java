/*
 * Turns the OkHttp outcome of the auth-start request into a listener call. Each handled outcome
 * (connection failure, non-success status, ok false, malformed JSON, success) builds a small task
 * and posts it to config.handler. The listener is therefore never called directly inside the
 * OkHttp callback, but from whatever runs that handler's queue.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class AuthStartCallback implements Callback {
    final LoginCallback listener;
    final AuthStartResult.AuthStartConfig config;

    AuthStartCallback(AuthStartResult.AuthStartConfig config, LoginCallback listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // The IOException is logged and then wrapped, so the listener always receives a
        // LeoAccountException whatever OkHttp reported.
        LogUtil.logErrorWithCause("leoaccount.AuthConfig.Request", "request auth start failed for connection error : ", e);
        final LeoAccountException err = new LeoAccountException(e);
        config.handler.post(new AuthConnectionErrorTask(this, err));
    }

    @Override
    public void onResponse(Response response)
            throws IOException {

        if (response.isSuccessful()) {
            AuthStartResult result = new AuthStartResult();
            // An OkHttp body can be consumed only once, so it is read into a string before
            // parsing.
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                // If "ok" is absent or not a boolean, getBoolean throws JSONException, which lands
                // in the parse-error branch rather than the server-error one.
                if(!json.getBoolean("ok")) {
                    final LeoAccountException err = new LeoAccountException(
                            " load auth start url failed for server response : " + json.getString("reason"));
                    config.handler.post(new AuthServerErrorTask(this, err));
                    return;
                }
                // From here json is the nested data object; getJSONObject throws if "data" is
                // missing, which is again reported as a parse error.
                json = json.getJSONObject("data");
                // Each field is optional: a data object holding only auth_url yields a result
                // whose other three fields keep their defaults.
                if(json.has("auth_url")) {
                    result.authUrl = json.getString("auth_url");
                }
                if(json.has("callback_uri")) {
                    result.callbackUri = json.getString("callback_uri");
                }
                if(json.has("clear_cookie_domain")) {
                    result.clearCookieDomain = json.getString("clear_cookie_domain");
                }
                if(json.has("client_id")) {
                    result.clientId = json.getString("client_id");
                }
            } catch (JSONException e) {
                final LeoAccountException err = new LeoAccountException(e);
                config.handler.post(new AuthParseErrorTask(this, err));
                return;
            }
            // Posted outside the try, so success is reported only after the whole data object was
            // read without a JSONException.
            config.handler.post(new AuthSuccessTask(this, result));
        } else {
            // For a failed status such as 404, the message embeds the code and the raw body text.
            final LeoAccountException err = new LeoAccountException(
                    " load auth start url failed status : " + response.code() + " body :" + response.body().string());

            config.handler.post(new AuthHttpErrorTask(this, err));
        }
    }
}
