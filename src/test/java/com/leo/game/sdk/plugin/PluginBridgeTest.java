/*
 * Checks PluginAccessBridge's listener delivery. A listener added before the plugin service
 * connects is told once the bind completes on the main looper. A listener added after the
 * connection is told at once. The bind is answered by an IPluginBinder.Stub that the test
 * registers for the plugin's service intent.
 */
package com.leo.game.sdk.plugin;

import static com.leo.game.sdk.plugin.OpenGameCenterTest.PLUGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.leo.game.binder.IPluginBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {
    // The bridge holds its listeners weakly, so the test keeps them.
    private final List<IPluginBinder> told = new ArrayList<>();
    /**
     * Both listeners append to told, so its size counts notifications across the two of them.
     */
    private final PluginAccessBridge.PluginBridgeListener first = told::add;
    private final PluginAccessBridge.PluginBridgeListener later = told::add;

    @Test
    public void listenersHearOfThePluginServiceWhenItConnectsAndAfterwards() throws Exception {
        // The installed plugin's service, as it answers the bridge's bind.
        IPluginBinder.Stub service = new IPluginBinder.Stub() {
            @Override public String getVersion() { return "1"; }
            @Override public String getName() { return "GameCenter"; }
            @Override public boolean isEnabled() { return true; }
            @Override public IBinder asBinder() { return this; }
        };
        // Robolectric answers a bindService for this intent with the given component and binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.leo.game.gamecenter.aidl.PluginService").setPackage(PLUGIN),
                new ComponentName(PLUGIN, "com.leo.game.gamecenter.PluginService"), service);

        PluginAccessBridge bridge = PluginAccessBridge.getInstance(RuntimeEnvironment.getApplication(), PLUGIN);
        bridge.addListener(first);
        // Nothing arrives before the main looper runs, so the connection is delivered
        // asynchronously.
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        // The binder handed to the listener answers with the registered stub's name.
        assertEquals("GameCenter", told.get(0).getName());

        bridge.addListener(later);
        // The later listener is told without any looper idle, from the service that is already
        // connected.
        assertEquals(2, told.size());
    }
}
