/*
 * Bridges the game's script calls to the SDK's login, payment, ad, share and game-center calls.
 * Create must run first, because every method that posts work uses the stored activity's
 * runOnUiThread. The posted work runs on the UI thread, and send turns each SDK callback into a
 * UnitySendMessage call with a method name such as OnLoginSuccess or OnAdLoaded. The banner and
 * interstitial fields each hold at most one live ad: a new request tears down the old one, and
 * destroyAd releases both.
 */
package com.leo.HtR.android.in;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.LoginHelper;
import com.leo.game.sdk.ad.LeoInterstitialAd;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoAdListener;
import com.leo.game.sdk.ad.engine.LeoInterstitialAdListener;
import com.leo.game.sdk.ad.view.AdBannerView;
import com.leo.game.sdk.login.LeoPlayer;
import com.leo.game.sdk.login.OnLoginFinishedListener;
import com.leo.game.sdk.login.OnLogoutFinishedListener;
import com.leo.game.sdk.pay.OnPayFinishedListener;
import com.leo.game.sdk.pay.PayResult;
import com.unity3d.player.UnityPlayer;

/**
 * The game's scripts' way into the SDK. Calls arrive on the game's thread and run on the UI
 * thread; each result goes back to the game object UNITY_OBJECT through UnitySendMessage, as
 * "code|message" or, for a player, "id|name|accountType".
 */
public class VelviLixSdk {
    public static final String UNITY_OBJECT = "VelviLixSdk";

    /**
     * Created lazily by getInstance, which is synchronized so that two first calls from different
     * threads can't make two bridges.
     */
    private static VelviLixSdk instance;

    /**
     * Set by Create and used both to post to the UI thread and as the host for login, pay and ad
     * views; it is null until Create runs.
     */
    private Activity activity;
    /**
     * The banner now attached, or null; it is read and replaced by the posted UI-thread work.
     */
    private AdBannerView banner;
    private LeoInterstitialAd interstitial;

    public static synchronized VelviLixSdk getInstance() {
        if (instance == null) {
            instance = new VelviLixSdk();
        }
        return instance;
    }

    /** Keeps the game's activity and restores the last player. */
    public void Create(Activity activity) {
        this.activity = activity;
        // Asks the SDK to restore the last player, so isLogin may already be true before login is
        // called.
        LoginHelper.autoLogin();
    }

    public void login(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginHelper.login(activity, type, new OnLoginFinishedListener() {
                    @Override
                    public void onLoginSuccess(LeoPlayer player) {
                        // A player 42 named Ace with account type 1 reaches the game as
                        // "42|Ace|1".
                        send("OnLoginSuccess", player.getPlayerId() + "|" + player.getPlayerName() + "|"
                                + player.getPlayerAccountType());
                    }

                    @Override
                    public void onLoginFailed(int errorCode, String errorMsg) {
                        // Error code 3 with message "timeout" reaches the game as "3|timeout".
                        send("OnLoginFailed", errorCode + "|" + errorMsg);
                    }
                });
            }
        });
    }

    public void logOut() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginHelper.logout(new OnLogoutFinishedListener() {
                    @Override
                    public void onLogoutSuccess() {
                        // Success carries an empty message.
                        send("OnLogoutSuccess", "");
                    }

                    @Override
                    public void onLogoutFailed(int errorCode, String errorMsg) {
                        send("OnLogoutFailed", errorCode + "|" + errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Answers at once on the caller's thread, unlike the posted calls.
     */
    public boolean isLogin() {
        return LoginHelper.isLogin();
    }

    public void pay(final String productId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeoGameAgent.singlePay(activity, productId, new OnPayFinishedListener() {
                    @Override
                    public void onPaySuccess(PayResult result) {
                        // Success sends three fields (response, product id, order id), while
                        // failure sends two (response, message).
                        send("OnPaySuccess", result.getResponse() + "|" + result.getProductId() + "|" + result.getOrderId());
                    }

                    @Override
                    public void onPayFail(PayResult result) {
                        send("OnPayFailed", result.getResponse() + "|" + result.getMessage());
                    }
                });
            }
        });
    }

    public void showBannerAd(final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier banner is torn down first, so at most one banner stays attached to
                // the content view.
                removeBanner();
                banner = new AdBannerView(activity, placementId);
                banner.setAdListener(new AdEvents(placementId));
                // Attached full width at the bottom edge, over the game's own content.
                activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                banner.loadAd();
            }
        });
    }

    public void showInterstitialAd(final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous interstitial is destroyed before it is replaced, whether or not it
                // was ever shown.
                if (interstitial != null) {
                    interstitial.destroy();
                }
                interstitial = new LeoInterstitialAd(activity, placementId);
                interstitial.setAdListener(new AdEvents(placementId) {
                    @Override
                    public void onAdLoaded(LeoAdInfo adInfo) {
                        // The game is told of the load first and then the ad is shown right away,
                        // so one showInterstitialAd call both loads and displays the ad.
                        super.onAdLoaded(adInfo);
                        interstitial.show();
                    }
                });
                interstitial.loadAd();
            }
        });
    }

    public void destroyBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeBanner();
            }
        });
    }

    /**
     * Detaches the view from its parent, destroys it and clears the field, so a second call does
     * nothing.
     */
    private void removeBanner() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner.destroy();
            banner = null;
        }
    }

    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeoGameAgent.shareLinkToFacebook(activity);
            }
        });
    }

    public boolean isShowGameCenter() {
        return LeoGameAgent.isShowGameCenter();
    }

    public void openGameCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeoGameAgent.openGameCenter();
            }
        });
    }

    /** Called from MainActivity.onDestroy on the UI thread, also when onInit never ran. */
    public void destroyAd() {
        // Each ad is released only when its field is set, so calling this with no ads does
        // nothing.
        removeBanner();
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Every result goes to the same game object; method names the script method to call there.
     */
    private static void send(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }

    /** Tells the game each ad event of a placement as "placementId[|code|message]". */
    private static class AdEvents implements LeoInterstitialAdListener {
        /**
         * Leads every message, so the game can tell which placement an event belongs to.
         */
        private final String placementId;

        AdEvents(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoaded(LeoAdInfo adInfo) {
            send("OnAdLoaded", placementId);
        }

        @Override
        public void onAdLoadError(int errorCode, String errorMsg) {
            // Placement "main" failing with code 2 and message "no fill" reaches the game as
            // "main|2|no fill".
            send("OnAdLoadError", placementId + "|" + errorCode + "|" + errorMsg);
        }

        @Override
        public void onAdClick(LeoAdInfo adInfo) {
            send("OnAdClick", placementId);
        }

        @Override
        public void onInterstitialDisplayed(LeoAdInfo adInfo) {
            send("OnInterstitialDisplayed", placementId);
        }

        @Override
        public void onInterstitialDismissed(LeoAdInfo adInfo) {
            send("OnInterstitialDismissed", placementId);
        }
    }
}
