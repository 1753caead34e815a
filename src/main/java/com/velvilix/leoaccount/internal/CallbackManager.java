/*
 * Routes activity results to callbacks registered by request code, and builds or reads the Intents
 * that carry a login outcome. Every Intent made here stores the client's running id under
 * "LeoAccount.RunningClientId". A result Intent adds a parcelable LoginResult and an error Intent
 * adds a serializable exception; the static getters read those same keys back.
 */
package com.velvilix.leoaccount.internal;

import android.content.Intent;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.LoginManager;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class CallbackManager
{
  private Map callbacks = new HashMap();

  public enum LoginRequestCode
  {

	  Login(0);

    private final int requestCode;

    private LoginRequestCode(final int start)
    {
      this.requestCode = start;
    }

    public int getRequestCode()
    {
      // Codes are shifted by the SDK's offset; with an offset of 64, Login gives 64 + 0 = 64.
      return LeoAccountSdk.getCallbackRequestCodeOffset() + this.requestCode;
    }
  }
  public static int getClientId(Intent data){
	  // Falls back to LoginManager.INVALID_RUNNING_CLIENT_ID when the Intent carries no client id.
	  return data.getIntExtra("LeoAccount.RunningClientId", LoginManager.INVALID_RUNNING_CLIENT_ID);
  }
  public static Intent createClientIntent(LoginClient client) {
	  Intent result = new Intent();
	  result.putExtra("LeoAccount.RunningClientId", client.getRunningClientId());
	  return result;
  }
  public static Intent createErrorIntent(LoginClient client, LeoAccountException error) {
	  Intent result = new Intent();
	  result.putExtra("LeoAccount.RunningClientId", client.getRunningClientId());
	  result.putExtra("LeoAccount.LoginError", error);
	  return result;
  }
  public static Intent createResultIntent(LoginClient client, LoginResult loginResult) {
	  Intent result = new Intent();
	  result.putExtra("LeoAccount.RunningClientId", client.getRunningClientId());
	  result.putExtra("LeoAccount.LoginResult", loginResult);
	  return result;
  }
  public static LoginResult getLoginResult(Intent data) {
	  return data.getParcelableExtra("LeoAccount.LoginResult");
  }
  public static LeoAccountException getLoginError(Intent data) {
	  return (LeoAccountException) data.getSerializableExtra("LeoAccount.LoginError");
  }
  public void registerCallback(int requestCode, ActivityResultCallback callback)
  {
    LogUtil.checkNotNull(callback, "leoaccount.CallbackManager", "callback");
    // A second registration under the same code replaces the earlier callback. The int is boxed to
    // Integer, matching the boxed lookup in dispatchResult.
    this.callbacks.put(requestCode, callback);
  }

  public boolean dispatchResult(int requestCode, int resultCode, Intent data)
  {
    ActivityResultCallback callback = (ActivityResultCallback)this.callbacks.get(requestCode);
    // False when nothing is registered for the code, so the caller learns the result was not
    // consumed.
    return callback != null ? callback.onActivityResult(resultCode, data) : false;
  }

  public static abstract interface ActivityResultCallback
  {
    public abstract boolean onActivityResult(int resultCode, Intent data);
  }
}
