/*
 * Checks that logout after a guest "login 0" sends OnLogoutSuccess to the game and that isLogin
 * then answers false.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutEndsTheLoginAndTellsTheGame() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // The login result is not asserted here; GuestLoginTest checks it.
        game.call("login 0");

        assertEquals("[UnitySendMessage VelviLixSdk.OnLogoutSuccess()]", game.call("logout").toString());
        assertEquals("[isLogin returned false]", game.call("isLogin").toString());
    }
}
