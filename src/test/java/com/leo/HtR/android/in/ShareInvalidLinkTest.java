/*
 * Checks that when the configured Facebook share link is plain text rather than a URL, share sends
 * nothing back and opens no dialog.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.GameAgentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareInvalidLinkTest {

    @Test
    public void aConfiguredLinkThatIsNoShareLinkOpensNothing() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        // Set before onInit so the configuration request gets it; the answer has an appId but no
        // appName, so the wait below is on getShareLink instead.
        game.gameServer.answer("configurations", "{\"data\":{\"ads\":[],\"thirdparty\":{\"facebook\":{\"appId\":\"100200300\"}},"
                + "\"share\":{\"facebook\":{\"title\":\"Play HtR\",\"link\":\"play with me\"}}}}");
        game.call("onInit market1 key1 sec1");
        // Waiting for the share link shows the configuration was applied, so the empty result is
        // not a share asked too early.
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getShareLink() != null));

        assertEquals("[]", game.call("share").toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
