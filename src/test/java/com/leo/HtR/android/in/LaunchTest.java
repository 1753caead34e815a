/*
 * Checks that the main activity is running before onInit and that a pause and resume after onInit
 * add two events to the stat service. Idling the main looper for three minutes then gets
 * game.statCollector a POST upload. The upload has a non-empty body and a Leostat-Package-User
 * header of 32 lowercase hex digits.
 */
package com.leo.HtR.android.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.leo.game.sdk.GameAgentImpl;
import com.leo.stat.internal.StatEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StatCollector;
import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void resumesBeforeOnInitThenReportsPauseAndResumeAndUploadsThem() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        assertFalse(game.mainActivity().get().isFinishing());

        game.call("onInit market1 key1 sec1");
        // The count is taken after onInit, so events logged by onInit itself are excluded and only
        // the pause and resume are measured.
        int before = StatEvents.count(GameAgentImpl.getInstance().getStatService());
        game.mainActivity().pause().resume();
        assertTrue(game.waitFor(() -> StatEvents.count(GameAgentImpl.getInstance().getStatService()) == before + 2));
        // Advancing the main looper's clock by three minutes runs any delayed work posted there
        // without the test really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        StatCollector.Request upload = game.statCollector.await(1, 10000).get(0);
        assertEquals("POST", upload.method);
        assertTrue(upload.body.length > 0);
        assertTrue(upload.header("Leostat-Package-User").matches("[0-9a-f]{32}"));
    }
}
