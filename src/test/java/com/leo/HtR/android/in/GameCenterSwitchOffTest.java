/*
 * Checks that isShowGameCenter answers false after onInit when game.gameServer answers
 * "checkswitch" with show set to false.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

/** The server's switch set to true is answered in OnInitTest; this is the false one. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterSwitchOffTest {

    @Test
    public void isShowGameCenterAnswersTheServersSwitchOff() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        // The answer is registered before onInit, so the single checkswitch request receives it.
        game.gameServer.answer("checkswitch", "{\"data\": {\"show\": false}}");

        game.call("onInit market1 key1 sec1");

        // Waiting for exactly one request to the key1 path, and then settling, lets the answer be
        // applied before isShowGameCenter is asked.
        assertTrue(game.waitFor(() -> game.gameServer.count("/v1/center/key1/checkswitch") == 1));
        game.settle();
        assertEquals("[isShowGameCenter returned false]", game.call("isShowGameCenter").toString());
    }
}
