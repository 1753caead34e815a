package com.leo.game.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.game.common.ResUtil;
import com.leo.game.sdk.R;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoInterstitialAdListener;
import com.leo.game.sdk.ad.view.AdBannerView;
import com.leo.game.sdk.ad.view.AdInterstitialLandscapeView;
import com.leo.game.sdk.ad.view.AdInterstitialProtraitView;
import com.leo.game.sdk.network.protocol.data.ConfigResult;
import com.leo.leoadlib.MaxSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AdServer;

/**
 * The ad jobs through the SDK's own classes, with AdManager started as the server config would
 * start it (p1 fills, p2 answers "no fill", p3's unit is unknown to the ad server).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AdServer server;
    private Activity game;
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private final LeoInterstitialAdListener listener = new LeoInterstitialAdListener() {
        public void onAdLoaded(LeoAdInfo adInfo) { heard.add("loaded " + adInfo.getTitle()); }
        public void onAdLoadError(int code, String msg) { heard.add("error " + code + " " + msg); }
        public void onAdClick(LeoAdInfo adInfo) { heard.add("click " + adInfo.getTitle()); }
        public void onInterstitialDisplayed(LeoAdInfo adInfo) { heard.add("displayed"); }
        public void onInterstitialDismissed(LeoAdInfo adInfo) { heard.add("dismissed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        MaxSdk.AD_SERVER_URL = server.adUrl();
        clearSingleton(MaxSdk.class);
        clearSingleton(AdManager.class);
        ResUtil.initRes("com.leo.HtR.android.in", R.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        List<ConfigResult.AdsItem> ads = new ArrayList<ConfigResult.AdsItem>();
        for (String[] pair : new String[][] {{"p1", "max_unit_1"}, {"p2", "max_unit_nofill"}, {"p3", "max_unit_gone"}}) {
            ConfigResult.AdsItem item = new ConfigResult.AdsItem();
            item.pId = pair[0];
            item.sId = pair[1];
            ads.add(item);
        }
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "max-key", ads);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerShowsReportsRefreshesAndGoes() {
        AdBannerView banner = new AdBannerView(game, "p1");
        banner.setAdListener(listener);
        game.addContentView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        banner.loadAd();
        waitFor(() -> heard.contains("loaded Castle Builder") && server.impressions.size() == 1);
        assertTrue(server.fetches.get(0).startsWith("aid=max_unit_1&appid=max-key"));
        assertEquals("Castle Builder", ((TextView) banner.findViewById(R.id.app_title)).getText().toString());
        waitFor(() -> ((ImageView) banner.findViewById(R.id.app_icon)).getDrawable() != null
                && ((ImageView) banner.findViewById(R.id.image)).getDrawable() != null);

        banner.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.host() + "/landing?ad=max_unit_1", opened.getDataString());
        waitFor(() -> server.clicks.size() == 1);
        assertTrue(heard.contains("click Castle Builder"));

        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        waitFor(() -> server.fetches.size() == 2 && server.impressions.size() == 2);

        ((FrameLayout) banner.getParent()).removeView(banner);
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertNull("no refresh after destroy", AdManager.getInstance().getAdListener("p1"));
        assertFalse(AdManager.getInstance().hasAd("p1"));
    }

    @Test
    public void interstitialOpensLandscapeAndTellsTheGame() {
        RuntimeEnvironment.setQualifiers("+land");
        LeoInterstitialAd ad = new LeoInterstitialAd(game, "p1");
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> heard.contains("loaded Castle Builder"));
        assertTrue(ad.show());

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LeoAdInterstitialActivity> screen =
                Robolectric.buildActivity(LeoAdInterstitialActivity.class, intent).setup();
        LeoAdInterstitialActivity activity = screen.get();
        assertTrue(activity.adView instanceof AdInterstitialLandscapeView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(heard.contains("displayed"));
        waitFor(() -> server.impressions.size() == 1);

        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(heard.contains("dismissed"));
        assertFalse(AdManager.getInstance().hasAd("p1"));
    }

    @Test
    public void interstitialWhoseAdComesLateIsShownAndCounted() {
        Intent intent = new Intent(game, LeoAdInterstitialActivity.class).putExtra(LeoInterstitialAd.TAG, "p1");
        LeoAdInterstitialActivity activity =
                Robolectric.buildActivity(LeoAdInterstitialActivity.class, intent).setup().get();
        assertTrue(activity.adView instanceof AdInterstitialProtraitView);
        new LeoInterstitialAd(game, "p1").loadAd();
        waitFor(() -> AdManager.getInstance().hasAd("p1"));

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("Castle Builder", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        waitFor(() -> server.impressions.size() == 1);
    }

    @Test
    public void nativeAdLoadsRegistersAndIsDestroyed() {
        LeoNativeAd ad = new LeoNativeAd(game, "p1");
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> heard.contains("loaded Castle Builder"));
        View view = new View(game);
        ad.registerView(view);
        waitFor(() -> server.impressions.size() == 1);
        view.performClick();
        waitFor(() -> server.clicks.size() == 1);

        ad.destroy();
        assertFalse(AdManager.getInstance().hasAd("p1"));
    }

    @Test
    public void failuresReachTheGameAsLoadErrors() {
        for (String placement : new String[] {"p2", "p3", "p9"}) {
            LeoInterstitialAd ad = new LeoInterstitialAd(game, placement);
            ad.setAdListener(listener);
            ad.loadAd();
        }
        waitFor(() -> heard.size() == 3);
        assertTrue(heard.toString(), heard.contains("error 1 Malformed response"));
        assertTrue(heard.toString(), heard.contains("error 0 Network request failed"));
        assertTrue(heard.toString(), heard.contains("error -1001 unknown placement p9"));
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each test is a fresh start of the program: no ad library or manager left from another. */
    private static void clearSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
