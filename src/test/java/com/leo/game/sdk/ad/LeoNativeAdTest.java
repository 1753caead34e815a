/*
 * Walks a native ad through its life. After init, a LeoNativeAd for p1 loads and reports the ad's
 * title to its listener. Registering a view then sends one impression to the ad server, and
 * destroy leaves AdManager holding no ad for p1.
 */
package com.leo.game.sdk.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class LeoNativeAdTest {

    @Test
    public void nativeAdLoadsCountsItsViewAndIsDestroyed() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        assertTrue("config reached AdManager", game.waitFor(() -> ImageLoader.getInstance().isInited()));
        // Listener callbacks may arrive on another thread while the test polls, so the log is a
        // copy-on-write list.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        LeoNativeAd ad = new LeoNativeAd(game.front(), "p1");
        ad.setAdListener(new LeoAdListener() {
            public void onAdLoaded(LeoAdInfo adInfo) { heard.add("loaded " + adInfo.getTitle()); }
            public void onAdLoadError(int code, String msg) { heard.add("error " + code); }
            public void onAdClick(LeoAdInfo adInfo) { heard.add("click"); }
        });

        ad.loadAd();
        // The log's contents form the failure message, so a load error shows its code if loading
        // fails.
        assertTrue(heard.toString(), game.waitFor(() -> heard.contains("loaded Castle Builder")));
        ad.registerView(new View(game.front()));
        assertTrue(game.waitFor(() -> game.adServer.impressions.size() == 1));
        ad.destroy();
        // Checked at once with no waiting, so destroy must drop the ad within the call itself.
        assertFalse(AdManager.getInstance().hasAd("p1"));
    }
}
