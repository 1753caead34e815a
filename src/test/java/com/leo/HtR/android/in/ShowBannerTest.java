/*
 * Drives a banner through its life. showBanner p1 draws the ad's icon and image and records one
 * impression, and a click opens the landing URL and records a click. Thirty seconds of looper time
 * bring a second fetch and impression. destroyBanner removes the views, and sixty more seconds
 * leave no ad listener for p1.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.game.sdk.ad.engine.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.AdServer;
import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShowBannerTest {

    @Test
    public void bannerShowsTheAdCountsItsViewAndClickRefreshesAndGoes() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // An initialised ImageLoader is the sign the configuration has reached the ad code, and
        // the banner is asked for only after that.
        assertTrue("config reached AdManager", game.waitFor(() -> ImageLoader.getInstance().isInited()));
        Activity main = game.mainActivity().get();
        AdServer ads = game.adServer;

        game.call("showBanner p1");
        assertTrue(game.waitFor(() -> UnityPlayer.sentMessages.contains("VelviLixSdk.OnAdLoaded(p1)")
                && ads.impressions.size() == 1 && drawn(main, R.id.app_icon) && drawn(main, R.id.image)));
        TextView title = main.findViewById(R.id.app_title);
        assertEquals("Castle Builder", title.getText().toString());

        ((View) title.getParent().getParent()).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The landing URL is served from ads.host() and names the ad s1.
        assertEquals(ads.host() + "/landing?ad=s1", opened.getDataString());
        assertTrue(game.waitFor(() -> ads.clicks.size() == 1
                && UnityPlayer.sentMessages.contains("VelviLixSdk.OnAdClick(p1)")));

        // Thirty seconds of main-looper time bring the refresh; the wait expects exactly two
        // fetches and two impressions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(game.waitFor(() -> ads.fetches.size() == 2 && ads.impressions.size() == 2));

        game.call("destroyBanner");
        assertNull(main.findViewById(R.id.app_title));
        // A further sixty seconds would run any refresh still pending, so a null listener
        // afterwards shows none was left behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull("no refresh once destroyed", AdManager.getInstance().getAdListener("p1"));
    }

    /**
     * True when the view with this id has a drawable. The view must exist and be an ImageView, or
     * the call throws.
     */
    private static boolean drawn(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }
}
