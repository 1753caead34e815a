/*
 * Checks that a package-added broadcast adds one event to the SDK's timing stat store once the
 * game has initialized. The test finds the receiver through the package manager's query for the
 * intent rather than naming it, so it also shows that the manifest declares LeoGameReceiver for
 * this action.
 */
package com.leo.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.leo.stat.internal.StatEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class LeoGameReceiverTest {

    @Test
    public void packageAddedBroadcastSendsTheActionEvent() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // The count is taken after init, so the final check measures only what the broadcast adds.
        int before = StatEvents.count(GameAgentImpl.getInstance().getStatService());

        // The system hands the broadcast to each receiver the manifest declares for it.
        Application app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Only the first resolved receiver is checked and invoked, so the test fails if some other
        // receiver sorts ahead of it.
        assertEquals(LeoGameReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);

        // waitFor polls until the store holds exactly one event more than before, neither zero nor
        // two.
        assertTrue(game.waitFor(() -> StatEvents.count(GameAgentImpl.getInstance().getStatService()) == before + 1));
    }
}
