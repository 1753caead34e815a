/*
 * Checks the interstitial ad screen when it opens before its ad exists. After init, the activity
 * starts for placement p1 and shows the portrait ad view. The test then loads an ad for p1, runs
 * pending main-thread work, and expects the screen to show the ad's title and the ad server to
 * record one impression.
 */
package com.leo.game.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.leo.game.sdk.R;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.view.AdInterstitialProtraitView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class LeoAdInterstitialActivityTest {

    /** The screen opened before its ad: the ad shows when it comes, and its impression is sent. */
    @Test
    public void adArrivingAfterTheScreenOpenedIsShownAndCounted() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // The assertion message ties image-loader initialization to the configuration reaching
        // AdManager, so the screen is opened only after that point.
        assertTrue("config reached AdManager", game.waitFor(() -> ImageLoader.getInstance().isInited()));
        game.front().startActivity(new Intent(game.front(), LeoAdInterstitialActivity.class)
                .putExtra(LeoInterstitialAd.TAG, "p1"));
        // settle brings the started activity to the front, so game.front() returns the ad screen
        // on the next line.
        game.settle();
        LeoAdInterstitialActivity screen = (LeoAdInterstitialActivity) game.front();
        assertTrue(screen.adView instanceof AdInterstitialProtraitView);

        // The load starts after the screen is already showing, which is the order this test is
        // about.
        new LeoInterstitialAd(screen, "p1").loadAd();
        assertTrue(game.waitFor(() -> AdManager.getInstance().hasAd("p1")));
        // Runs main-looper work scheduled up to two seconds ahead, which the title check below
        // depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Castle Builder", ((TextView) screen.findViewById(R.id.app_title)).getText().toString());
        // The impression reaches the ad server asynchronously, so its count is polled.
        assertTrue(game.waitFor(() -> game.adServer.impressions.size() == 1));
    }
}
