/*
 * Provides static entry points for account login. Login, logout and auto-login are passed to the
 * LoginController singleton, player state is read from CurrentPlayer, and third-party activity
 * results go to LeoAccountSdk. logout and autoLogin take their context from
 * LeoGameAgent.getAppContext(), which stays null until LeoGameAgent.init has run. login instead
 * uses the application context of the activity it is given.
 */
package com.leo.game.sdk;

import android.app.Activity;
import android.content.Intent;

import com.leo.game.common.SdkInterface;
import com.leo.game.sdk.login.CurrentPlayer;
import com.leo.game.sdk.login.LeoPlayer;
import com.leo.game.sdk.login.LoginController;
import com.leo.game.sdk.login.OnLoginFinishedListener;
import com.leo.game.sdk.login.OnLogoutFinishedListener;
import com.velvilix.leoaccount.LeoAccountSdk;

public final class LoginHelper implements SdkInterface{
    /**
     * The private constructor blocks instances; every member is static.
     */
    private LoginHelper() {};

   
    /**
     * 登陆接口
     * @param activity 
     * @param loginType 登陆类型
     * @param onLoginFinishedListener 登陆完成的回调
     */
    public static void login(Activity activity,int loginType, OnLoginFinishedListener onLoginFinishedListener) {
        LoginController.getInstance(activity.getApplicationContext()).login(activity, loginType, onLoginFinishedListener);
    }
    
    /**
     * 登出
     * @param onLogoutFinishedListener
     */
    public static void logout(OnLogoutFinishedListener onLogoutFinishedListener) {
        LoginController.getInstance(LeoGameAgent.getAppContext()).logout(onLogoutFinishedListener);
    }
    
    /**
     * 自动登陆
     * @return if autoLogin is invoked
     */
    public static boolean autoLogin() {
        // A null listener means no completion callback is delivered. The result only says whether
        // auto-login was started.
        return LoginController.getInstance(LeoGameAgent.getAppContext()).autoLogin(null);
    }

    /**
     * @return 当前登陆用户(Leo account)
     */
    public static LeoPlayer getCurrentPlayerInfo() {
        return CurrentPlayer.getPlayer();
    }
    
    public static boolean isLogin() {
        return CurrentPlayer.isLoggedIn();
    }

    
    /**
     * 接受第三方登陆的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Host activities pass their onActivityResult arguments here, and they go unchanged to
        // LeoAccountSdk.
        LeoAccountSdk.onActivityResult(requestCode, resultCode, data);
    }
    

}
