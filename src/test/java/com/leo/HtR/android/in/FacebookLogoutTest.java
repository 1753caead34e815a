/*
 * Checks that logging out after a "login 1" sign-in ends the stored account session as well as the
 * game-side login. The test reads the session token that the login saved under
 * "LEO_ACCOUNT_LOGIN_SESSION" in the default shared preferences. It then watches game.signInServer
 * stop knowing that token once logout has been called.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.leo.game.sdk.GameAgentImpl;
import com.unity3d.player.UnityPlayer;
import com.velvilix.leoaccount.internal.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookLogoutTest {

    @Test
    public void logoutAfterFacebookLoginEndsTheAccountSession() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // "login 1" is sent only after the configuration has arrived, which is when
        // getFacebookAppName becomes non-null.
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getFacebookAppName() != null));
        game.call("login 1");
        assertTrue(game.waitFor(() -> UnityPlayer.sentMessages.size() == 1));
        String session = LoginSession.load(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()), "LEO_ACCOUNT_LOGIN_SESSION").getSession();
        assertTrue(game.signInServer.knows(session));

        assertEquals("[UnitySendMessage VelviLixSdk.OnLogoutSuccess()]", game.call("logout").toString());
        // The session check is polled with waitFor rather than asserted at once, so it may finish
        // after the logout call has returned.
        assertTrue(game.waitFor(() -> !game.signInServer.knows(session)));
        assertEquals("[isLogin returned false]", game.call("isLogin").toString());
    }
}
