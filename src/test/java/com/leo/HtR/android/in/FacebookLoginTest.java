/*
 * Checks a successful Facebook login end to end. After init, login 1 must send OnLoginSuccess with
 * the player id, Graph name and type 1, store the name in settings, make isLogin true and hit the
 * game server's task endpoint once.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leo.game.common.utils.SettingManager;
import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.login.CurrentPlayer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void facebookLoginSignsInOnTheWebAndTakesTheGraphProfile() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getFacebookAppName() != null));

        game.call("login 1");
        assertTrue(game.waitFor(() -> UnityPlayer.sentMessages.size() == 1));
        // the Graph stand-in names the account its token was issued for
        String name = "Facebook User " + CurrentPlayer.getPlayer().getLeoAccountId();
        assertEquals("VelviLixSdk.OnLoginSuccess(" + CurrentPlayer.getPlayer().getPlayerId() + "|" + name + "|1)",
                UnityPlayer.sentMessages.get(0));
        // The name is persisted under pref_key_login_user_name with an empty default, so a missing
        // entry fails the assertion.
        assertEquals(name, SettingManager.getValue(RuntimeEnvironment.getApplication(), "pref_key_login_user_name", ""));
        assertEquals("[isLogin returned true]", game.call("isLogin").toString());
        // Waiting for exactly one request to the task path for app key key1 confirms that the
        // login triggered it once.
        assertTrue(game.waitFor(() -> game.gameServer.count("/v1/center/key1/task") == 1));
    }
}
