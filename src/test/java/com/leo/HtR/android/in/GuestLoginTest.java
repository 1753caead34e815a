/*
 * Checks the guest path. "login 0" reports success with an id of 001 followed by six digits, and a
 * second login is refused with code 6. A fresh launch after end() and clearing CurrentPlayer is
 * already logged in without a new login call.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.login.CurrentPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void guestLogsInOnceAndIsRestoredOnTheNextLaunch() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");

        List<String> login = game.call("login 0");
        assertEquals(1, login.size());
        // The pattern accepts any id from 001000000 to 001999999; the exact id is pinned at the
        // end against the restored player.
        assertTrue(login.get(0), login.get(0).matches("UnitySendMessage VelviLixSdk\\.OnLoginSuccess\\(001\\d{6}\\|Guest\\|0\\)"));
        assertEquals("[isLogin returned true]", game.call("isLogin").toString());
        assertEquals("[UnitySendMessage VelviLixSdk.OnLoginFailed(6|Player has already login!)]", game.call("login 0").toString());

        game.end();
        // Clearing the player means isLogin on the next launch cannot come from the CurrentPlayer
        // left by this run.
        CurrentPlayer.clearPlayer();
        UnityStandIn next = new UnityStandIn().launch();
        next.call("onInit market1 key1 sec1");
        assertEquals("[isLogin returned true]", next.call("isLogin").toString());
        // Matching the restored player's id against the first login message shows the next launch
        // brought back the same guest, not a new one.
        assertEquals("UnitySendMessage VelviLixSdk.OnLoginSuccess(" + CurrentPlayer.getPlayer().getPlayerId() + "|Guest|0)", login.get(0));
    }
}
