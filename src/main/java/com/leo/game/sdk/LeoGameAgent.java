package com.leo.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.leo.game.common.SdkInterface;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ExceptionUtil;
import com.leo.game.sdk.analytics.StatReporter;
import com.leo.game.sdk.facebook.ShareManager;
import com.leo.game.sdk.pay.OnPayFinishedListener;
import com.leo.game.sdk.pay.PayActivity;
import com.leo.game.sdk.plugin.GameCenterPluginManager;
import com.morgoo.droidplugin.PluginHelper;

import java.util.Locale;

/**
 * Static SDK entry point. Most calls check appContext and call throwNotInitialized until init has
 * run.
 */
public class LeoGameAgent implements SdkInterface {

    public static String mMarketId;
    public static String mAppKey;

    private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static Locale sdkLanguage = Locale.ENGLISH;
    private static Context appContext;

    private static void throwNotInitialized() {
        ExceptionUtil.throwNotInit(LeoGameAgent.class.getSimpleName());
    }

    /**
     * Init the sdk.
     * <p>
     * This method should be called before using other apis.
     * <p>
     * The method is recommended to be used in the place like the entry fragment or
     * activity.
     * <p>
     * While the method is in use,
     * {@link com.leo.game.sdk.LeoGameAgent#enableLog(boolean)},
     * {@link com.leo.game.sdk.LeoGameAgent#setScreenOrientation(int)},
     * {@link com.leo.game.sdk.LeoGameAgent#setSdkLanguage(java.util.Locale)},
     * these three methods can be optional called, use the default values instead.
     * 
     * @param context
     * @param marketId
     * @param appKey
     */
    public static void init(Context context, String marketId, String appKey) {
        LogEx.enter();
        // marketId is not checked and may be null or empty.
        if (context == null || TextUtils.isEmpty(appKey)) {
            throwNotInitialized();
        }
        // Only the application context is kept, so an activity passed here is not retained.
        // appContext doubles as the sole "initialized" marker.
        appContext = context.getApplicationContext(); 
        mMarketId = marketId;
        mAppKey = appKey;
        // Creates the GameAgentImpl instance during init rather than on first use.
        GameAgentImpl.getInstance();
        LogEx.leave();
    }

    public static boolean isShowGameCenter(){
        return GameAgentImpl.getInstance().isGameCenterAvailable();
    }

    /**
     * 与Activity的生命周期同步
     * 
     * @param activity 调用该方法的Activity实例
     */
    public static void onCreate(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        LogEx.leave();
    }

    public static void onDestroy(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        LogEx.leave();
    }

    public static void onStop(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        LogEx.leave();
    }

    public static void onPause(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        // The screen is reported by the simple class name of the passed context, so it must not be
        // null.
        StatReporter.reportPause(activity.getClass().getSimpleName());
        LogEx.leave();
    }

    public static void onResume(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        StatReporter.reportResume(activity.getClass().getSimpleName());
        LogEx.leave();
    }

    public static void onStart(Context activity) {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        LogEx.leave();
    }

    
    /**
     * 启动游戏中心
     */
    public static void openGameCenter() {
        LogEx.enter();
        if (appContext == null) {
            throwNotInitialized();
        }
        // The plugin manager gets the application context, not an activity.
        GameCenterPluginManager.getInstance(appContext).openPlugin();
        LogEx.leave();
    }
    
    /**
     * 发起单次支付
     * 
     * @param activity Current activity
     * @param productId Product id.
     * @param onSinglePayFinishedListener A listener for the payment.
     */
    public static void singlePay(Activity activity, final String productId,
            OnPayFinishedListener onSinglePayFinishedListener) {
        // All four inputs are required; an empty productId counts as missing.
        if (appContext == null) {
            throwNotInitialized();
        }
        if (activity == null) {
            ExceptionUtil.throwNotInit("activity");
        }
        if (TextUtils.isEmpty(productId)) {
            ExceptionUtil.throwNotInit("productId");
        }
        if (onSinglePayFinishedListener == null) {
            ExceptionUtil.throwNotInit("onSinglePayFinishedListener");
        }

        // The listener goes through a static setter before the activity starts, since an Intent
        // cannot carry it.
        PayActivity.setPayListener(onSinglePayFinishedListener);
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        // The "productid" extra key must match what PayActivity reads.
        intent.putExtra("productid", productId);
        activity.startActivity(intent);
    }

    /**
     * 分享功能
     * 
     * @param activity Current activity
     */
    public static void shareLinkToFacebook(Activity activity) {
        // Unlike the other entry points, this call does not check for init.
        ShareManager.share(activity);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Locale getSdkLanguage() {
        return sdkLanguage;
    }

    public static int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Set the screen orientation of the game, which will be applied to the sub UIs of
     * the sdk.
     * 
     * @param screenOrientation
     *            Set to the orientation of either the portrait (
     *            {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_PORTRAIT})
     *            or the landscape (
     *            {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
     * @see android.content.pm.ActivityInfo
     */
    public static void setScreenOrientation(int screenOrientation) {
        // The value is stored without validation.
        LeoGameAgent.screenOrientation = screenOrientation;
    }

    /**
     * Set the language of the game. {@link java.util.Locale} provides some common
     * languages as its constants.
     * <p>
     * e.g set the language of a game to the French like this:
     * <p>
     * <code>
     * LeoGameAgent.setSdkLanguage(Locale.FRENCH);
     * </code>
     * 
     * @param language
     */
    public static void setSdkLanguage(Locale language) {
        // The value is stored as given; null is not rejected.
        sdkLanguage = language;
    }

    /**
     * 动态打开日志
     * @param isDebug 设为true则打印日志。
     */
    public static void enableLog(boolean isDebug) {
        // This sets a global switch on LogEx and takes effect for all later log calls.
        LogEx.isLoggable = isDebug;
    }

    public static String getSdkVersion() {
        return "2.0.1";
    }

    /**
     * 适配droidplugin
     * @param base
     */
    public static void applicationAttachBaseContext(Context base) {
         // Meant to be forwarded from the host Application's attachBaseContext;
         // applicationOnCreate pairs with its onCreate.
         PluginHelper.getInstance().applicationAttachBaseContext(base);
    }
    
    public static void applicationOnCreate(Context base){
        PluginHelper.getInstance().applicationOnCreate(base);        
    }
}
