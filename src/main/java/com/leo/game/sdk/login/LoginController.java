/*
 * Singleton that drives login, logout and auto-login for guest and Facebook accounts and reports
 * each result once to a listener. A guest login finishes on the calling thread. A Facebook login
 * goes through the account SDK, FacebookLoginCallback and FacebookProfileFetcher on a worker
 * thread, then back to notifySuccess or notifyFailure on the UI thread. The player is kept in
 * CurrentPlayer for the running process and in SettingManager keys so autoLogin can restore it
 * later. Facebook logins also trigger a one-time first-login reward task that ends in a broadcast.
 */
package com.leo.game.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.SettingManager;
import com.leo.game.common.utils.ThreadManager;
import com.leo.game.common.utils.Utility;
import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.R;
import com.leo.game.sdk.analytics.StatReporter;
import com.leo.game.sdk.device.SdkDeviceInfo;
import com.leo.game.sdk.network.protocol.data.RewardCompleteTaskData;
import com.leo.game.sdk.network.protocol.task.RewardCompleteTask;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LeoApplicationInfo;
import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.LoginManager;
import com.velvilix.leoaccount.SessionClient;
import com.velvilix.leoaccount.ui.Callback;
import com.velvilix.leoaccount.ui.LeoAccountDefaultUI;

public final class LoginController {
    private static volatile LoginController instance = null;

    /**
     * Built in a field initializer, so it exists before the constructor calls initSdk and
     * SdkInitCallback can register it.
     */
    LoginManager.LoginCallback loginCallback = new FacebookLoginCallback(this);

    Context appContext;

    private OnLoginFinishedListener loginListener;
    private OnLogoutFinishedListener logoutListener;

    /**
     * Set by FacebookLoginCallback on success and used by logout to end the Facebook session; it
     * stays null for guests.
     */
    SessionClient sessionClient;

    private LoginController(Context context) {
        // The application context is kept instead of the caller's, so this long-lived singleton
        // does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        initSdk();
    }

    /**
     * Only the context of the first caller is used; later callers' contexts are ignored.
     */
    public static LoginController getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) {
                    instance = new LoginController(context);
                }
            }
        }
        return instance;
    }

    private String getFacebookAppName() {
        return Utility.trimAll(GameAgentImpl.getInstance().getFacebookAppName());
    }

    // requestType: 0 = login, 1 = logout
    void notifyFailure(int requestType, int errorCode) {
        // A code with no entry in LoginError gives a null message.
        String errMsg = LoginError.getErrorMsg(errorCode);
        switch (requestType) {
            case 0:
                if (loginListener != null) {
                    loginListener.onLoginFailed(errorCode, errMsg);
                    // Dropping the listener makes each request report at most once; later results
                    // for the same request reach no one.
                    loginListener = null;
                }
                break;
            case 1:
                if (logoutListener != null) {
                    logoutListener.onLogoutFailed(errorCode, errMsg);
                    logoutListener = null;
                }
                break;
        }
    }

    // requestType: 0 = login, 1 = logout
    void notifySuccess(int requestType, LeoPlayer player) {
        switch (requestType) {
            case 0:
                // Saved before the listener runs. When autoLogin restores a player, this rewrites
                // the same values.
                savePlayer(player);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(player);
                    loginListener = null;
                }
                break;
            case 1:
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                    logoutListener = null;
                }
                break;
        }
    }

    private void startFacebookLogin(Activity callerActivity, String provider) {
        // An app name that is empty after trimAll fails the login with ERROR_EXCEPTION before any
        // SDK call.
        if (TextUtils.isEmpty(getFacebookAppName())) {
            notifyFailure(0, LoginError.ERROR_EXCEPTION);
            return;
        }

        LeoApplicationInfo appInfo = new LeoApplicationInfo(getFacebookAppName(), appContext.getPackageName(), null);
        LoginClient client = new LoginClient.Builder()
                .setProvider(provider)
                .setAppInfo(appInfo)
                .setCallerActivity(callerActivity)
                .setUICallback(new Callback(Callback.LOADING_ANIMATION_ROTATE_ANTICLOCKWISE, 1000))
                .build();

        // Only starts the flow; the result arrives later through the LoginCallback that
        // SdkInitCallback registers.
        client.login();
        LogEx.i("LoginMgr", "login in facebook start...");
    }

    void fetchFacebookProfile(String accessToken, String leoAccountId) {
        // Runs the network fetch off the calling thread.
        ThreadManager.getExecutorInstance().execute(new FacebookProfileFetcher(this, accessToken, leoAccountId));
    }

    private void initSdk() {
        if (!LeoAccountSdk.isInitialized()) {
            // The account SDK's debug mode follows LogEx.isLoggable.
            int flags = LogEx.isLoggable ? LeoAccountSdk.INIT_FLAG_DEBUG_ON : LeoAccountSdk.INIT_FLAG_DEFAULT;
            LeoAccountSdk.sdkInitialize(appContext, flags, Log.VERBOSE, new SdkInitCallback(this));
            LeoAccountDefaultUI.initialize(appContext);
        }
    }

    private LeoPlayer readSavedPlayer() {
        LeoPlayer savedPlayer = null;

        String playerName;
        int playerAccountType;
        // An empty stored id means no saved player, which is how the empty values written by
        // clearSavedPlayer read back.
        String playerId = SettingManager.getValue(appContext, "pref_key_login_user_id", "");
        if (!TextUtils.isEmpty(playerId)) {
            playerName = SettingManager.getValue(appContext, "pref_key_login_user_name", "");
            // A missing type reads as 0, which is ACCOUNT_TYPE_GUEST.
            playerAccountType = SettingManager.getValue(appContext, "pref_key_login_user_type", 0);
            String leoAccountId = SettingManager.getValue(appContext, "pref_key_login_user_leo_account_id", "");
            savedPlayer = new LeoPlayer(playerId, playerAccountType, playerName, leoAccountId);
            LogEx.d("LoginMgr", "readUser = " + savedPlayer);
        }
        return savedPlayer;
    }

    final void completeFirstLoginTask() {
        // RewardTaskListener sets this flag on any delivered result, so the task is retried until
        // one response arrives and is then skipped.
        boolean hasDone = SettingManager.getValue(appContext, "has_done_complete_task", false);
        if (!hasDone) {
            RewardCompleteTaskData rewardTaskData = new RewardCompleteTaskData();
            rewardTaskData.type = "FIRSTLOGIN";
            RewardCompleteTask task = new RewardCompleteTask(new RewardTaskListener(this), rewardTaskData);
            task.execute();
        }
    }

    final void sendCompleteTaskBroadcast() {
        LeoPlayer player = CurrentPlayer.getPlayer();
        // Guests have an empty Leo account id, so only Facebook players get the broadcast.
        if (player != null && !TextUtils.isEmpty(player.getLeoAccountId())) {
            Intent intent = new Intent("com.leo.game.ACTION_COMPLETE_TASK");
            Bundle extras = new Bundle();
            extras.putInt("type", 0);
            extras.putString("pkg_name", appContext.getPackageName());
            extras.putString("leo_id", player.getLeoAccountId());
            intent.putExtras(extras);
            LogEx.d("LoginMgr", "send broadcast after execute login task, data = " + extras);
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Needs no network: builds a device-based id, makes the player current, saves it through
     * notifySuccess, reports success and logs a guest launch.
     */
    private void loginAsGuest() {
        String playerId = buildGuestId();
        LogEx.d("LoginMgr", "userId = md5DeviceId hashCode = " + playerId);
        String leoAccountId = "";
        String playerName = appContext.getString(R.string.lg_login_guest_name);
        LeoPlayer player = CurrentPlayer.createPlayer(playerId, LeoPlayer.ACCOUNT_TYPE_GUEST, playerName, leoAccountId);
        notifySuccess(0, player);
        StatReporter.reportLaunch("guest");
    }

    // "001" followed by six digits taken from the md5 of the device id
    private String buildGuestId() {
        String md5 = Utility.MD5(SdkDeviceInfo.getInstance().getDeviceId());
        StringBuilder idBuilder = new StringBuilder("001");
        // Fallback when no usable hash exists, giving the id "001000901".
        if (md5 == null || md5.length() < 6) {
            idBuilder.append("000901");
        } else {
            char[] chars = md5.toCharArray();
            for (int i = 0; i < 6; ++i) {
                // Appends the char code modulo 10, not the hex digit's value. A hash starting
                // "3f9a0c" has codes 51, 102, 57, 97, 48, 99, which gives "001127789".
                idBuilder.append(chars[i] % 10);
            }
        }
        return idBuilder.toString();
    }

    private void clearSavedPlayer() {
        // Writes empty values instead of removing the keys; readSavedPlayer treats the empty id as
        // no player.
        SettingManager.save(appContext, "pref_key_login_user_id", "");
        SettingManager.save(appContext, "pref_key_login_user_name", "");
        SettingManager.save(appContext, "pref_key_login_user_type", 0);
        SettingManager.save(appContext, "pref_key_login_user_leo_account_id", "");
        LogEx.i("LoginMgr", "clear user info success!");
    }

    public void login(Activity activity, int loginType, OnLoginFinishedListener listener) {
        // Stored before the checks so that the failures below still reach this listener.
        this.loginListener = listener;
        if (activity == null) {
            notifyFailure(0, LoginError.ERROR_ACTIVITY_IS_NULL);
            return;
        }

        // A second login is refused while a player is current. Callers must call logout first.
        if (CurrentPlayer.isLoggedIn()) {
            LogEx.i("LoginMgr", "user has already logined!  please call logout() method and try login again.");
            notifyFailure(0, LoginError.ERROR_PLAYER_HAS_ALREADY_LOGINED);
            return;
        }

        // Any type other than the two constants fails with ERROR_UNKNOWN_ACCOUNT_TYPE.
        switch (loginType) {
            case LeoPlayer.ACCOUNT_TYPE_GUEST:
                loginAsGuest();
                break;
            case LeoPlayer.ACCOUNT_TYPE_FACEBOOK:
                startFacebookLogin(activity, "facebook");
                break;
            default:
                notifyFailure(0, LoginError.ERROR_UNKNOWN_ACCOUNT_TYPE);
                break;
        }
    }

    public void savePlayer(LeoPlayer player) {
        if (player != null) {
            SettingManager.save(appContext, "pref_key_login_user_id", player.getPlayerId());
            SettingManager.save(appContext, "pref_key_login_user_name", player.getPlayerName());
            SettingManager.save(appContext, "pref_key_login_user_type", player.getPlayerAccountType());
            SettingManager.save(appContext, "pref_key_login_user_leo_account_id", player.getLeoAccountId());
            LogEx.i("LoginMgr", "writeUser = " + player);
        }
    }

    public void logout(OnLogoutFinishedListener listener) {
        this.logoutListener = listener;
        // Null for guests and before any Facebook login; then only local state is cleared.
        if (sessionClient != null) {
            sessionClient.logout();
        }
        CurrentPlayer.clearPlayer();
        clearSavedPlayer();
        // Reports success once state is cleared; no path in this method reports a logout failure.
        notifySuccess(1, null);
        LogEx.i("LoginMgr", "logout success!");
    }

    /**
     * Restores the saved player without checking CurrentPlayer and without a network call. Returns
     * false and reports ERROR_LAST_LOGINED_PLAYER_IS_NULL when no player is saved.
     */
    public boolean autoLogin(OnLoginFinishedListener listener) {
        boolean success = true;
        this.loginListener = listener;
        LeoPlayer savedPlayer = readSavedPlayer();
        if (savedPlayer == null) {
            success = false;
            LogEx.i("LoginMgr", "autoLogin failed!");
            notifyFailure(0, LoginError.ERROR_LAST_LOGINED_PLAYER_IS_NULL);
        } else {
            CurrentPlayer.setPlayer(savedPlayer);
            notifySuccess(0, savedPlayer);
            if (savedPlayer.getPlayerAccountType() == LeoPlayer.ACCOUNT_TYPE_FACEBOOK) {
                // Facebook players retry the first-login reward task here in case no response
                // arrived earlier.
                completeFirstLoginTask();
                StatReporter.reportLaunch("facebook");
            } else {
                StatReporter.reportLaunch("guest");
            }
            LogEx.i("LoginMgr", "autoLogin success!");
        }
        return success;
    }
}
