/*
 * Checks that toastText puts its argument unchanged into a toast, with no onInit needed first.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class ToastTextTest {

    @Test
    public void toastShowsTheGamesText() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();

        assertEquals("[Toast: hello]", game.call("toastText hello").toString());
    }
}
