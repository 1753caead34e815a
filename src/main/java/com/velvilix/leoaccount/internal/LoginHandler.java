/*
 * Base for one login mechanism tied to a single LoginClient, which is set at construction and
 * never changed; application info can be set later. Subclasses report availability and SSO
 * support, start a login from a LoginActivity or with an access token, and implement cancel and
 * stop. Activity results are ignored unless onActivityResult is overridden. A nested factory
 * creates a handler for a given client.
 */
package com.velvilix.leoaccount.internal;

import android.content.Intent;

import com.velvilix.leoaccount.LeoApplicationInfo;
import com.velvilix.leoaccount.LoginClient;

public abstract class LoginHandler
{
  private LeoApplicationInfo info;
  private final LoginClient client;

  protected LoginHandler(LoginClient loginClient)
  {
    this.client = loginClient;
  }

  public abstract boolean isAvailable();

  public abstract boolean supportsSso();

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  public void setApplicationInfo(LeoApplicationInfo applicationInfo) {
    this.info = applicationInfo;
  }

  public abstract void startLogin(LoginActivity loginActivity, LoginCallback loginCallback);

  public abstract void loginWithToken(LoginCallback loginCallback, String accessToken);

  public abstract void cancel();

  public abstract String getHandlerName();

  public LoginClient getLoginClient()
  {
    return this.client;
  }

  public LeoApplicationInfo getApplicationInfo() {
    return this.info;
  }

  public abstract void stop();

  public static abstract interface LoginHandlerFactory
  {
    public abstract LoginHandler createHandler(LoginClient loginClient);
  }
}
