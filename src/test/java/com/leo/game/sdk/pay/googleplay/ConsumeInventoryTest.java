/*
 * Checks that GooglePayWrapper.queryAndConsumeInventory still calls back when the account owns
 * nothing: exactly one callback, carrying an empty list of consumed purchases.
 */
package com.leo.game.sdk.pay.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConsumeInventoryTest {

    @Test
    public void queryAndConsumeAnswersWhenNothingIsOwned() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getGooglePlayPublicKey() != null));

        // Each callback appends its list here, so the size counts callbacks and the first entry
        // holds what was consumed.
        List<List<Purchase>> consumed = new ArrayList<>();
        // Built with the public key that init fetched, which is why the test waits for that key
        // first.
        GooglePayWrapper.getInstance(game.front(), GameAgentImpl.getInstance().getGooglePlayPublicKey())
                .queryAndConsumeInventory(consumed::add);
        assertTrue(game.waitFor(() -> consumed.size() == 1));
        assertEquals(0, consumed.get(0).size());
    }
}
