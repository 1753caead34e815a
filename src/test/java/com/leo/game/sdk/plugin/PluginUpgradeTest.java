/*
 * Checks a plugin upgrade across two openGameCenter calls. With version 1 already installed, the
 * first call launches it and also queries the server for an upgrade and downloads the newer zip.
 * The second call installs version 2 from that zip, launches it, and removes the downloaded file.
 */
package com.leo.game.sdk.plugin;

import static com.leo.game.sdk.plugin.OpenGameCenterTest.PLUGIN;
import static com.leo.game.sdk.plugin.OpenGameCenterTest.installedVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leo.game.sdk.LeoGameAgent;
import com.morgoo.droidplugin.pm.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class PluginUpgradeTest {

    @Test
    public void newerPluginOnTheServerIsDownloadedAndInstalledAtTheNextOpen() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        // Version 1 is installed from an earlier run (DroidPlugin keeps its plugins).
        assertEquals(1, PluginManager.getInstance().installPackage("src/main/assets/plugin/" + PLUGIN + ".zip", 0));
        game.call("onInit market1 key1 sec1");

        game.call("openGameCenter");
        // Where the downloaded upgrade lands, under the app's files directory.
        File plugin = new File(LeoGameAgent.getAppContext().getFilesDir(), "plugin/" + PLUGIN + ".zip");
        assertTrue(game.waitFor(plugin::exists));
        // The upgrade query carries the installed version code, 1.
        assertEquals(1, game.gameServer.count("/gcsdk/" + PLUGIN + "/upgrade?gVersionCode=1&"));
        assertEquals(1, game.gameServer.count("/files/" + PLUGIN + ".zip"));
        // Still 1 after the download, since installation waits for the next open.
        assertEquals(1, installedVersion());
        assertEquals(1, game.startedIntents.size());

        game.call("openGameCenter");
        assertTrue(game.waitFor(() -> game.startedIntents.size() == 2));
        assertEquals(2, installedVersion());
        assertEquals("com.leo.game.gamecenter.MiddlewarePortraitActivity", game.startedIntents.get(1).getComponent().getClassName());
        // The zip is gone once version 2 is installed.
        assertFalse(plugin.exists());
    }
}
