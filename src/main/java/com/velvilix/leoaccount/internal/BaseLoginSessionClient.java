/*
 * Base for clients that carry out a login through a LoginCallback, plus a builder that picks the
 * concrete client from what was set. A session takes priority. With a session, build returns a
 * LeoLoginSessionClient when LeoAccountSdk.isLeoAccountLoginUsed() is true and a
 * PreferenceLoginSessionClient otherwise; both wrap the session and extra in a LoginResult.
 * Without a session, an auth URL and a client ID together give a LoginSessionClient.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LeoApplicationInfo;

import java.net.URL;

public abstract class BaseLoginSessionClient {
	protected LeoApplicationInfo info;

	protected BaseLoginSessionClient(LeoApplicationInfo info) {
		this.info = info;
	}

	public abstract void login(LoginCallback callback);

	public static class LoginSessionClientBuilder {
	    private LeoApplicationInfo info;
	    private LoginSession session;
	    private String extra;
	    private String clientId;
	    private URL authUrl;

	    public LoginSessionClientBuilder setApplicationInfo(LeoApplicationInfo info) {
	      this.info = info;
	      return this;
	    }

	    public LoginSessionClientBuilder setSession(LoginSession session) {
	      this.session = session;
	      return this;
	    }

	    public LoginSessionClientBuilder setClientId(String clientId) {
	      this.clientId = clientId;
	      return this;
	    }

	    public LoginSessionClientBuilder setExtra(String extra) {
	      this.extra = extra;
	      return this;
	    }

	    public LoginSessionClientBuilder setAuthUrl(URL authUrl) {
	      this.authUrl = authUrl;
	      return this;
	    }

	    public BaseLoginSessionClient build() {
	    	BaseLoginSessionClient client = null;
	      if (this.session != null)
	        if (LeoAccountSdk.isLeoAccountLoginUsed()) {
	          client = new LeoLoginSessionClient(new LoginResult(this.session, this.extra), this.info);
	        } else {
	          client = new PreferenceLoginSessionClient(new LoginResult(this.session, this.extra), this.info);
	        }
	      else if ((this.authUrl != null) && (this.clientId != null)) {
	        client = new LoginSessionClient(this.clientId, this.authUrl, this.info);
	      } else {
	        // When there is neither a session nor both authUrl and clientId, the failed check
	        // logs; in debug mode it throws, otherwise build returns null.
	        LogUtil.checkCondition(false, "leoaccount.LoginSessionClient", "default LoginSessionClient");
	      }
	      return client;
	    }
	  }
}
