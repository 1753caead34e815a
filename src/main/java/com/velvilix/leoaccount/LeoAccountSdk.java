/*
 * Holds the SDK's process-wide state and its one-time setup. sdkInitialize stores the context,
 * flags and log level, creates the CallbackManager and LoginManager, registers the four login
 * providers and sets up the session client. When the Leo account sign-in flag is set, the SDK is
 * marked initialized only once ServiceConnector reports success; otherwise it is marked at once.
 * Hosts forward activity results through onActivityResult to the CallbackManager, and
 * sdkUninitialize only disconnects the service.
 */
package com.velvilix.leoaccount;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.LeoSessionClient;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.ServiceConnector;
import com.velvilix.leoaccount.internal.provider.ApplicationLoginProvider;
import com.velvilix.leoaccount.internal.provider.PreferenceLoginProvider;
import com.velvilix.leoaccount.internal.provider.facebook.FacebookLoginProvider;
import com.velvilix.leoaccount.internal.provider.google.GoogleLoginProvider;

/**
 * Don't use any LeoAccountSdk feature without call sdkInitialize!!
 */
public final class LeoAccountSdk {
    public static final String API_SERVER_DOMAIN = "accounts.example";
    /**
     * Resolves to "api.account." followed by API_SERVER_DOMAIN. Every sign-in URL is built from
     * API_SERVER_PROTOCOL and this host (which may carry a port), so a run can point both elsewhere.
     */
    public static String API_SERVER_HOST = "api.account." + API_SERVER_DOMAIN;
    public static String API_SERVER_PROTOCOL = "https://";
    public static final String TAG = "leoaccount.LeoAccountSdk";

    /**
     * Bit flags for sdkInitialize, combined with OR; for example INIT_FLAG_USE_LEO_ACCOUNT_SIGN_IN
     * | INIT_FLAG_DEBUG_ON is 3, and isLeoAccountLoginUsed and isDebugOn each test their own bit.
     */
    public static final int INIT_FLAG_DEFAULT = 0;
    public static final int INIT_FLAG_USE_LEO_ACCOUNT_SIGN_IN = 1;
    public static final int INIT_FLAG_DEBUG_ON = 1 << 1;
    /**
     * Becomes initialized only in markInitialized and never goes back, since sdkUninitialize does
     * not touch it.
     */
    private static InitializeState initializeState = InitializeState.SdkInitializeStateNotInitialized;
    //data from global initialize
    private static int flags = INIT_FLAG_DEFAULT;
    /**
     * Log.ERROR until sdkInitialize stores the caller's level.
     */
    private static int logLevel = Log.ERROR;
    private static Context applicationContext = null;
    private static LoginManager loginManager = null;
    private static CallbackManager callbackManager = null;

    private enum InitializeState {
        SdkInitializeStateNotInitialized,
        SdkInitializeStateInitialized,
    }

    public static CallbackManager getCallbackManager() {
        LogUtil.assertSdkInitialized();
        return callbackManager;
    }

    /**
     * A fixed value; the getter adds only the initialization check.
     */
    public static int getCallbackRequestCodeOffset() {
        LogUtil.assertSdkInitialized();
        return 480;
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static LoginManager getLoginManager() {
        return loginManager;
    }

    /** The sign-in server's base URL, built from API_SERVER_PROTOCOL and API_SERVER_HOST. */
    public static String getApiServerUrl() {
        return API_SERVER_PROTOCOL + API_SERVER_HOST;
    }

    public static int getMainVersion() {
        return 1;
    }

    public static int getServiceVersion() {
        return 1;
    }

    public static int getVersionCode() {
        return 3;
    }

    public static boolean isDebugOn() {
        return (flags & INIT_FLAG_DEBUG_ON) != 0;
    }

    public static boolean isInitialized() {
        return initializeState == InitializeState.SdkInitializeStateInitialized;
    }

    public static boolean isLeoAccountLoginUsed() {
        return (flags & INIT_FLAG_USE_LEO_ACCOUNT_SIGN_IN) != 0;
    }

    /**
     * Can run before initialization: with no CallbackManager yet it returns false, meaning the
     * result was not handled.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.assertMainThread(TAG, "onActivityResult");
        return callbackManager != null ? callbackManager.dispatchResult(requestCode, resultCode, data) : false;
    }

    public static void sdkInitialize(Context appContext, int flags,
                                     int logLvl, InitializeCallback callback) {
        LogUtil.assertMainThread(TAG, "sdkInitialize");
        LogUtil.checkNotNull(callback, TAG, "callback");
        LogUtil.checkNotNull(appContext, TAG, "applicationContext");

        // A repeat call ignores its new context, flags and level and just runs the callback. While
        // the service connection is still pending the state is not yet initialized, so a repeat
        // call then redoes the whole setup.
        if (isInitialized()) {
            LogUtil.logWarning(TAG, "sdk has initialized, call callback directly");
            callback.onInitialized();
            return;
        }

        // State is stored before the providers register and the session client is set up, so
        // getLoginManager and getContext return the new objects from here on.
        logLevel = logLvl;
        applicationContext = appContext;
        LeoAccountSdk.flags = flags;
        callbackManager = new CallbackManager();
        loginManager = new LoginManager();

        //init login provider
        GoogleLoginProvider.register();
        FacebookLoginProvider.register();
        ApplicationLoginProvider.register();
        PreferenceLoginProvider.register();

        LeoSessionClient.initGlobal(applicationContext);

        // With Leo account sign-in the SDK is initialized once LeoAccountService is bound.
        if (isLeoAccountLoginUsed()) {
            // Only onResult completes initialization; onError just logs, so the callback never
            // runs and isInitialized stays false.
            ServiceConnector.getInstance().connect(applicationContext, new LoginCallback() {
                public void onResult(Object connector) {
                    markInitialized(callback);
                }

                public void onError(LeoAccountException error) {
                    LogUtil.logErrorWithCause(TAG, "leo account service not usable", error);
                }

                public void onComplete() {
                }
            });
            return;
        }

        markInitialized(callback);
    }

    /**
     * Disconnects the service only when Leo sign-in is in use; the initialized state, managers and
     * context are all kept.
     */
    public static void sdkUninitialize() {
        LogUtil.assertMainThread(TAG, "sdkUninitialize");
        LogUtil.assertSdkInitialized();
        if (!isLeoAccountLoginUsed()) {
            return;
        }

        ServiceConnector.getInstance().disconnect();
    }

    /**
     * Sets the state before running the callback, so isInitialized is already true inside it.
     */
    private static void markInitialized(InitializeCallback callback) {
        LogUtil.assertMainThread(TAG, "sdkUninitialize");
        initializeState = InitializeState.SdkInitializeStateInitialized;
        callback.onInitialized();
    }

    /**
     * Run by markInitialized, or straight away by a repeat sdkInitialize; it is not run if the
     * service fails to connect.
     */
    public interface InitializeCallback {
        void onInitialized();
    }
}
