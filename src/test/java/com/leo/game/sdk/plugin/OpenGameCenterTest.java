/*
 * Checks the first openGameCenter call. It installs the plugin at version 1 through DroidPlugin
 * and starts the plugin's portrait middleware activity, passing the app key, market, orientation,
 * language, Facebook app name and SDK version as extras. A second call made after switching to
 * landscape starts the landscape activity. installedVersion is shared with the other plugin tests.
 */
package com.leo.game.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.LeoGameAgent;
import com.morgoo.droidplugin.pm.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class OpenGameCenterTest {
    static final String PLUGIN = "com.leo.game.gamecenterplugin";

    /** The plugin's version DroidPlugin has installed, 0 for none. */
    static int installedVersion() {
        try {
            // A null PackageInfo means the plugin is not installed, reported as 0; a
            // RemoteException fails the calling test.
            PackageInfo info = PluginManager.getInstance().getPackageInfo(PLUGIN, 0);
            return info == null ? 0 : info.versionCode;
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstOpenInstallsThePluginAndStartsItsActivityForTheGamesOrientation() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // The Facebook app name arrives with the configuration and goes into the intent's extras,
        // so the test waits for it.
        assertTrue(game.waitFor(() -> GameAgentImpl.getInstance().getFacebookAppName() != null));

        assertEquals("[Activity started: " + PLUGIN + "/com.leo.game.gamecenter.MiddlewarePortraitActivity]",
                game.call("openGameCenter").toString());
        // Installation is polled because it may finish after the activity start has been reported.
        assertTrue(game.waitFor(() -> installedVersion() == 1));
        // startedIntents holds each launch in order, so index 0 is this first open.
        Intent intent = game.startedIntents.get(0);
        assertEquals("key1", intent.getStringExtra("appkey"));
        assertEquals("market1", intent.getStringExtra("market_id"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, intent.getIntExtra("orientation", -1));
        assertEquals("en", intent.getStringExtra("language"));
        assertEquals("HtR Game", intent.getStringExtra("fb_app_name"));
        assertEquals("2.0.1", intent.getStringExtra("game_sdk_version"));

        // Only the orientation changes between the two calls, and the plugin is already installed
        // by then.
        LeoGameAgent.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals("[Activity started: " + PLUGIN + "/com.leo.game.gamecenter.MiddlewareLandscapeActivity]",
                game.call("openGameCenter").toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.startedIntents.get(1).getIntExtra("orientation", -1));
    }
}
