/*
 * Logs in by fetching a given auth callback URL and letting AuthResponseHandler turn the reply
 * into calls on internalCallback. Those calls are posted to a Handler created in the constructor,
 * so construction must happen on a thread with a Looper. A second login call is reported through
 * LogUtil because callback is already set.
 */
package com.velvilix.leoaccount.internal;

import android.os.Handler;

import com.velvilix.leoaccount.LeoApplicationInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.URL;

final class LoginSessionClient extends BaseLoginSessionClient {

    private OkHttpClient httpClient;
    URL url;
    String source;
    LoginCallback callback;
    BaseLoginSessionClient authResult;
    Handler handler;
    LoginCallback internalCallback;

    protected LoginSessionClient(String source, URL url, LeoApplicationInfo info) {
        super(info);
        internalCallback = new LoginSessionCallback(this);
        this.url = url;
        this.source = source;
        handler = new Handler();
    }

    @Override
    public void login(LoginCallback callback) {
        LogUtil.checkNull(this.callback, "leoaccount.LoginSessionClient", "LoginSessionClient.login");
        this.callback = callback;
        httpClient = new HttpClientImpl();
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new AuthResponseHandler(this));
    }
    
}
