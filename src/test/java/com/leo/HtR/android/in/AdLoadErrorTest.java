/*
 * Robolectric test that drives the SDK through the Unity test harness. It checks that each failed
 * interstitial request ends in an OnAdLoadError message to the game, carrying the placement, code
 * and text.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdLoadErrorTest {

    /** p2's ad unit answers c=1, p3's is unknown to the ad server (404), p9 is not in the config. */
    @Test
    public void noFillFailedFetchAndUnknownPlacementReachTheGame() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue("config reached AdManager", game.waitFor(() -> ImageLoader.getInstance().isInited()));

        for (String error : new String[] {"p2|1|no fill", "p3|0|Network request failed",
                "p9|-1001|unknown placement p9"}) {
            // The first two characters of each case are the placement passed to showInterstitial,
            // and the whole string is the expected message payload, for example "p2|1|no fill".
            game.call("showInterstitial " + error.substring(0, 2));
            assertTrue(error, game.waitFor(() -> UnityPlayer.sentMessages.contains("VelviLixSdk.OnAdLoadError(" + error + ")")));
        }
    }
}
