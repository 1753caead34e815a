/*
 * Checks an interstitial shown in landscape. showInterstitial p1 brings LeoAdInterstitialActivity
 * to the front with landscape orientation and the ad's title, and records one impression. Clicking
 * close_btn finishes the activity and sends OnInterstitialDismissed. After end(), AdManager holds
 * no listener for p1.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.leo.game.sdk.ad.LeoAdInterstitialActivity;
import com.leo.game.sdk.ad.engine.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShowInterstitialTest {

    @Test
    public void interstitialOpensAfterTheScreenAndClosesTellingTheGame() throws Exception {
        // The landscape qualifier is set before launch, so the requested orientation is checked
        // under a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue("config reached AdManager", game.waitFor(() -> ImageLoader.getInstance().isInited()));

        game.call("showInterstitial p1");
        // The front activity, the displayed message and the impression are awaited together, since
        // each arrives on its own schedule.
        assertTrue(game.waitFor(() -> game.front() instanceof LeoAdInterstitialActivity
                && UnityPlayer.sentMessages.contains("VelviLixSdk.OnInterstitialDisplayed(p1)")
                && game.adServer.impressions.size() == 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.front().getRequestedOrientation());
        assertEquals("Castle Builder", ((TextView) game.front().findViewById(R.id.app_title)).getText().toString());

        List<String> closed = game.call("click close_btn");
        // The failure message carries every output of the click, so a miss shows what was actually
        // sent.
        assertTrue(closed.toString(), closed.contains("Activity finished: LeoAdInterstitialActivity")
                && closed.contains("UnitySendMessage VelviLixSdk.OnInterstitialDismissed(p1)"));
        game.end();
        // The listener is checked only after end(), so its removal may happen as the run ends.
        assertNull(AdManager.getInstance().getAdListener("p1"));
    }
}
