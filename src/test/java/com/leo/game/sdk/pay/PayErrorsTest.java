/*
 * Checks three payment failures in one session, each reported to the game as an OnPayFailed
 * message with code 3: an empty product id, a price answer that is not JSON, and an order request
 * the server refuses with status 500. All three run after init has fetched the Google Play key.
 */
package com.leo.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.HtR.android.in.MainActivity;
import com.leo.game.sdk.GameAgentImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class PayErrorsTest {
    /**
     * The first two cases both end with this product-detail error.
     */
    private static final String QUERY_FAILED = "VelviLixSdk.OnPayFailed(3|query product detail error (response: 3))";

    @Test
    public void emptyProductUnreadablePriceAndRefusedOrderEachReachTheGameAsFailures() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getGooglePlayPublicKey() != null));
        ((MainActivity) game.mainActivity().get()).pay("");
        game.settle();
        // Reads only the last message sent to Unity, since messages from init sit ahead of it.
        assertEquals(QUERY_FAILED, UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));

        game.gameServer.answer("price", "not json");
        assertTrue(game.call("pay gold_100").contains("UnitySendMessage " + QUERY_FAILED));

        // Restores a valid price answer from the stub file so the pay screen opens and the order
        // step is reached.
        game.gameServer.answer("price", new String(Files.readAllBytes(Paths.get("stubs/data/game/price.json")), "UTF-8"));
        game.gameServer.refuse("order", 500);
        game.call("pay gold_100");
        // The order id is requested when the Google Play option is clicked, so the 500 refusal
        // surfaces only on the click.
        assertTrue(game.call("click google_container").contains("UnitySendMessage VelviLixSdk.OnPayFailed(3|generator order id error (response: 3))"));
    }
}
