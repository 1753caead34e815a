/*
 * Checks that a purchase whose signature does not verify against the configured Google Play key
 * fails with response -1003 and is never passed on to the game server's /google endpoint.
 */
package com.leo.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PlayBilling;
import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaySignatureRefusedTest {

    @Test
    public void aPurchaseNotSignedWithTheConfiguredKeyIsRefused() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getGooglePlayPublicKey() != null));
        // Marks gold_100 as paid in PlayBilling so the flow reaches signature verification instead
        // of ending as a cancel.
        PlayBilling.setPaid("gold_100");
        game.call("pay gold_100");

        List<String> out = game.call("click google_container");
        assertTrue(out.toString(), out.contains("UnitySendMessage VelviLixSdk.OnPayFailed(3|Signature verification failed for sku gold_100 (response: -1003))"));
        // A count of zero means no request path containing /google was made for the refused
        // purchase.
        assertEquals(0, game.gameServer.count("/google"));
    }
}
