/*
 * Keeps login provider factories by name and started LoginClients by running id, and turns a
 * finished login's intent into calls on the app's LoginCallback. LoginClient registers itself
 * through addRunningClient when it starts. A result arrives either through the CallbackManager
 * registration made by setCallback or directly through onActivityResult, and
 * dispatchActivityResult then removes the client and reports success, cancel or error.
 */
package com.velvilix.leoaccount;

import android.app.Activity;
import android.content.Intent;

import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.LeoSessionClient;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginHandler;
import com.velvilix.leoaccount.internal.LoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LoginManager {
    /**
     * Zero marks a client that has not started; handed-out ids start at 1.
     */
    public static final int INVALID_RUNNING_CLIENT_ID = 0;
    private LoginCallback loginCallback;
    private HashMap providers = new HashMap();
    private int nextClientId = 1;
    private Map runningClients = new TreeMap();

    public interface LoginCallback {
        void onCancel(LoginClient loginClient);

        void onError(LoginClient loginClient, LeoAccountException leoAccountException);

        void onSuccess(LoginClient loginClient, SessionClient sessionClient, String accessToken);
    }

    /**
     * Post-increment: the first call returns 1, the next 2.
     */
    private int nextRunningClientId() {
        int id = this.nextClientId;
        this.nextClientId = id + 1;
        return id;
    }

    /**
     * The client is removed before the result code is examined, so an unknown code returns false
     * with the client already gone. On RESULT_OK the login result's session becomes a new
     * LeoSessionClient and its data the access token passed to onSuccess; code 2 yields onError
     * with the error read from the intent.
     */
    final boolean dispatchActivityResult(int resultCode, Intent result, LoginCallback callback) {
        LogUtil.assertMainThread("leoaccount.LoginManager", "onActivityResult");
        boolean ret = false;
        LogUtil.checkNotNull(result, "leoaccount.LoginManager", "invalid intent");
        if (result != null) {
            int clientId = CallbackManager.getClientId(result);
            LogUtil.checkCondition(clientId != INVALID_RUNNING_CLIENT_ID, "leoaccount.LoginManager", "invalid intent");
            LoginClient client = removeRunningClient(clientId);
            LogUtil.checkNotNull(client, "leoaccount.LoginManager", "invalid client");
            if (client != null) {
                ret = true;
                if (resultCode == Activity.RESULT_OK) {
                    LoginResult loginResult = CallbackManager.getLoginResult(result);
                    callback.onSuccess(client, new LeoSessionClient(client.getAppInfo(), loginResult.getSession()), loginResult.getData());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel(client);
                } else if (resultCode == 2) {
                    callback.onError(client, CallbackManager.getLoginError(result));
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Refuses a client that already has a running id, returning false so tryStartLogin does not
     * start it twice.
     */
    public boolean addRunningClient(LoginClient client) {
        if (client.getRunningClientId() != INVALID_RUNNING_CLIENT_ID) {
            LogUtil.logWarning("leoaccount.LoginManager", "reenter addRunningClient on save client");
            return false;
        }
        client.setRunningClientId(nextRunningClientId());
        this.runningClients.put(client.getRunningClientId(), client);
        return true;
    }

    /**
     * Each call creates a new handler bound to the given client; an unregistered name gives null.
     */
    public LoginHandler getProvider(LoginClient client, String provider) {
        LoginHandler.LoginHandlerFactory fac = (LoginHandler.LoginHandlerFactory) this.providers.get(provider);
        return fac == null ? null : fac.createHandler(client);
    }

    public LoginClient getRunningClient(int clientId) {
        return (LoginClient) this.runningClients.get(clientId);
    }

    /**
     * Without a callback the intent is ignored and the client stays in the running table.
     */
    public void onActivityResult(int resultCode, Intent result) {
        if (this.loginCallback != null) {
            dispatchActivityResult(resultCode, result, this.loginCallback);
        }
    }

    /**
     * Registering the same name again replaces the earlier factory.
     */
    public void registerProvider(String provider, LoginHandler.LoginHandlerFactory fac) {
        this.providers.put(provider, fac);
    }

    public LoginClient removeRunningClient(LoginClient client) {
        return removeRunningClient(client.getRunningClientId());
    }

    public LoginClient removeRunningClient(int clientId) {
        return (LoginClient) this.runningClients.remove(Integer.valueOf(clientId));
    }

    /**
     * The callback is kept for direct delivery through onActivityResult and also wrapped for the
     * CallbackManager under the Login request code, so both routes reach it.
     */
    public void setCallback(final LoginCallback callback) {
        LogUtil.assertMainThread("leoaccount.LoginManager", "setCallback");
        this.loginCallback = callback;
        LeoAccountSdk.getCallbackManager().registerCallback(CallbackManager.LoginRequestCode.Login.getRequestCode(), new LoginCallbackAdapter(this, callback));
    }
}
