/*
 * Checks payment with the configuration's paymentSwitch turned off. pay skips the price lookup,
 * creates exactly one order, goes to Google Play, and ends with the user-cancel failure code 1.
 */
package com.leo.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaySwitchOffTest {

    @Test
    public void goesStraightToGooglePlayAndEndsUnpaid() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/game/configurations.json")), "UTF-8");
        // Must be set before onInit, which fetches the configuration. The replace only takes
        // effect if the stub file spells the field exactly this way; otherwise the switch stays
        // on.
        game.gameServer.answer("configurations", config.replace("\"paymentSwitch\": true", "\"paymentSwitch\": false"));
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getGooglePlayPublicKey() != null));

        assertTrue(game.call("pay gold_100").contains("UnitySendMessage VelviLixSdk.OnPayFailed(1|User canceled. (response: -1005))"));
        // No /price request shows that the price screen was skipped.
        assertEquals(0, game.gameServer.count("/price"));
        assertEquals(1, game.gameServer.count("/v1/app/key1/iap/order"));
    }
}
