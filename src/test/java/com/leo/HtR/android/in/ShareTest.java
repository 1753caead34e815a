/*
 * Checks that share, with the default configuration, shows a FacebookWebDialog on a feed URL built
 * from the app id, title, link, picture and description. Clicking the dialog's second child view
 * then closes it.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.leo.game.sdk.GameAgentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void withoutTheFacebookAppShareOpensTheFeedDialogOnTheWeb() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getFacebookAppName() != null));

        // The query is form-encoded: spaces become plus signs, and the colon and slashes in the
        // links become %3A and %2F.
        assertEquals("[Dialog shown: FacebookWebDialog with page https://m.facebook.com/v2.5/dialog/feed?sdk=android-4.10.0"
                + "&display=touch&redirect_uri=fbconnect%3A%2F%2Fsuccess&app_id=100200300&name=Play+HtR"
                + "&link=https%3A%2F%2Fwww.htr-game.com%2Fplay&picture=https%3A%2F%2Fwww.htr-game.com%2Fshare.png"
                + "&description=Come+and+play+with+me]", game.call("share").toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content view holds one container; its child at index 1 is the view whose click must
        // close the dialog.
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        container.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
    }
}
