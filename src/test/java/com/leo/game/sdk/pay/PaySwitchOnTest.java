/*
 * Checks payment with the switch on. The pay screen shows both Google Play and Paytm options with
 * their prices, and choosing either one creates an order of that type and then fails as cancelled.
 * The two payments run back to back in one session, so the second also shows that a new pay works
 * after the first one ended.
 */
package com.leo.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaySwitchOnTest {

    @Test
    public void bothPricesShowAndGooglePlayAndPaytmEachEndUnpaid() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getGooglePlayPublicKey() != null));
        game.call("pay gold_100");
        // The pay screen is the front activity once the pay call returns.
        Activity pay = game.front();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.google_container).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.paytm_container).getVisibility());
        // Prices come from the price answer: 1.0 for Google Play and 65.0 for Paytm.
        assertEquals("1.0", ((TextView) pay.findViewById(R.id.currency_google)).getText().toString());
        assertEquals("65.0", ((TextView) pay.findViewById(R.id.currency_paytm)).getText().toString());

        assertTrue(game.call("click google_container").contains("UnitySendMessage VelviLixSdk.OnPayFailed(1|User canceled. (response: -1005))"));
        // Matched by prefix, because the order body continues past the sku.
        assertTrue(sent(game, "POST /v1/app/key1/iap/order {\"type\":\"google\",\"productsku\":\"gold_100\""));

        // a second payment in the same run
        game.call("pay gold_100");
        // The Paytm cancel message is worded differently and carries no response code.
        assertTrue(game.call("click paytm_container").contains("UnitySendMessage VelviLixSdk.OnPayFailed(1|User cancelled)"));
        assertTrue(sent(game, "POST /v1/app/key1/iap/order {\"type\":\"paytm\",\"productsku\":\"gold_100\""));
        // The checksum request comes from the Paytm path and is made exactly once.
        assertEquals(1, game.gameServer.count("/key1/payment/paytm/checksum/generate"));
    }

    /**
     * True if any recorded request starts with the given method, path and body prefix.
     */
    private static boolean sent(UnityStandIn game, String request) {
        return game.gameServer.requests.stream().anyMatch(r -> r.startsWith(request));
    }
}
