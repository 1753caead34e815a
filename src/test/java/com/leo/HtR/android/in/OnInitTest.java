/*
 * Checks that one onInit with market1, key1 and sec1 makes exactly one request each to the key1
 * configurations and checkswitch paths. GameAgentImpl then serves the Facebook name and id, share
 * link, payment switch and Google Play key from those answers, and isShowGameCenter answers true.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnInitTest {

    @Test
    public void fetchesTheConfigurationAndTheSwitchAndServesThem() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();

        game.call("onInit market1 key1 sec1");

        GameAgentImpl agent = GameAgentImpl.getInstance();
        // The two values come from separate requests, so the wait covers both before any count is
        // asserted.
        assertTrue(game.waitFor(() -> agent.getFacebookAppName() != null && agent.isGameCenterAvailable()));
        // Counts of one show that onInit did not repeat either request.
        assertEquals(1, game.gameServer.count("/v1/app/key1/configurations"));
        assertEquals(1, game.gameServer.count("/v1/center/key1/checkswitch"));
        assertEquals("HtR Game", agent.getFacebookAppName());
        assertEquals("100200300", agent.getFacebookAppId());
        assertEquals("https://www.htr-game.com/play", agent.getShareLink());
        assertTrue(agent.isPaymentEnabled());
        assertTrue(agent.getGooglePlayPublicKey().startsWith("MIIB"));
        assertEquals("[isShowGameCenter returned true]", game.call("isShowGameCenter").toString());
    }
}
