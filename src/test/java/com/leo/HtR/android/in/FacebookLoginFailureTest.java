/*
 * Runs two Facebook logins against test servers: one whose sign-in is refused and one whose Graph
 * profile fetch fails. It checks the error code and text each sends to the game, and that the
 * player stays logged out.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginFailureTest {

    @Test
    public void aRefusedSignInOrAFailedProfileFetchReachesTheGame() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // Login is tried only after the init result has set a Facebook app name.
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getFacebookAppName() != null));

        game.signInServer.refuse("application not registered");
        game.call("login 1");
        assertTrue(game.waitFor(() -> UnityPlayer.sentMessages.size() == 1));
        assertEquals("VelviLixSdk.OnLoginFailed(1|Exception from Network or Facebook!)", UnityPlayer.sentMessages.get(0));

        // refuse(null) lets sign-in succeed again, so the second failure comes only from the Graph
        // server.
        game.signInServer.refuse(null);
        game.graphServer.fail(true);
        game.call("login 1");
        assertTrue(game.waitFor(() -> UnityPlayer.sentMessages.size() == 2));
        assertEquals("VelviLixSdk.OnLoginFailed(4|Get facebook user profile failed!)", UnityPlayer.sentMessages.get(1));
        assertEquals("[isLogin returned false]", game.call("isLogin").toString());
    }
}
