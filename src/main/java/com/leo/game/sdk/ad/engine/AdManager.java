package com.leo.game.sdk.ad.engine;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.leo.game.common.utils.ThreadManager;
import com.leo.game.sdk.network.protocol.data.ConfigResult;
import com.leo.leoadlib.LeoAdFactory;
import com.leo.leoadlib.LeoAdNative;
import com.leo.leoadlib.MaxSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the SDK's placements to the ad library. Per placement it keeps the library's native
 * controller (made for the ad unit the server config names for that placement), the last loaded
 * ad and the listener of the last load. Used on the main thread.
 */
public class AdManager {
    /** Load error for a placement the server config does not name. */
    public static final int ERR_UNKNOWN_PLACEMENT = -1001;

    private static AdManager instance;

    private Context context;

    /** Placement id to the ad library's ad unit id. */
    private final Map<String, String> adUnits = new HashMap<String, String>();

    private final Map<String, LeoAdNative> natives = new HashMap<String, LeoAdNative>();

    /**
     * Written by CampaignListener on a load. Emptied by onAdClosed or destroyAd.
     */
    final Map<String, LeoAdInfo> adInfos = new HashMap<String, LeoAdInfo>();

    /**
     * The listener of the last loadAd per placement, which may be null.
     */
    final Map<String, LeoAdListener> listeners = new HashMap<String, LeoAdListener>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Called when the server config arrives: keeps its placements and starts the ad library (with
     * the config's max key) and the image loader, once and on the main thread.
     */
    public void init(final Context appContext, final String maxKey, final List<ConfigResult.AdsItem> ads) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The application context, so neither the ad library nor the image loader holds an
                // activity passed in.
                context = appContext.getApplicationContext();
                // ads must not be null. A repeated pId keeps the later entry's sId.
                for (ConfigResult.AdsItem item : ads) {
                    adUnits.put(item.pId, item.sId);
                }
                MaxSdk.init(context, maxKey);
                // An image loader already set up elsewhere keeps its own configuration.
                if (!ImageLoader.getInstance().isInited()) {
                    // Cached, so each image is fetched once and the views show what the load fetched.
                    ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                            .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                            .build());
                }
            }
        };
        // Off the main thread the work is posted, so a loadAd made right after init returns may
        // still find no placements.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ThreadManager.runOnUiThread(task);
        }
    }

    /**
     * Fetches a new ad for the placement. The listener (may be null) replaces the placement's
     * last one and hears the result; refresh is set by the auto-refreshing view and changes
     * nothing here, every call fetches.
     */
    public void loadAd(String placementId, LeoAdListener listener, boolean refresh) {
        // Stored before the lookup, so even an unknown placement replaces the old listener.
        listeners.put(placementId, listener);
        String adUnitId = adUnits.get(placementId);
        if (adUnitId == null) {
            if (listener != null) {
                // Reported at once, before loadAd returns, on the calling thread.
                listener.onAdLoadError(ERR_UNKNOWN_PLACEMENT, "unknown placement " + placementId);
            }
            return;
        }
        LeoAdNative adNative = natives.get(placementId);
        // One controller per placement, reused by later loads until destroyAd.
        if (adNative == null) {
            // Reached only after init has run, since adUnits is filled there, so context is set.
            adNative = LeoAdFactory.newNativeController(context, adUnitId);
            natives.put(placementId, adNative);
        }
        // Each load gets its own CampaignListener. It reads the placement's listener when the
        // answer arrives, not the one given here.
        adNative.loadAd(new HashMap<String, String>(), new CampaignListener(this, placementId));
    }

    public LeoAdInfo getAdInfo(String placementId) {
        return adInfos.get(placementId);
    }

    public LeoAdListener getAdListener(String placementId) {
        return listeners.get(placementId);
    }

    public boolean hasAd(String placementId) {
        return adInfos.get(placementId) != null;
    }

    /** After show(): a placement that had no ad to show fetches one for the next show. */
    public boolean shouldPreload(String placementId) {
        return !hasAd(placementId);
    }

    /**
     * The view now shows the placement's ad: the library sends its impression and takes the
     * view's clicks (opens the click URL, reports the click).
     */
    public void registerView(String placementId, View view) {
        LeoAdNative adNative = natives.get(placementId);
        if (adNative != null) {
            adNative.registerView(view);
        }
    }

    /** The shown ad is used up; the placement holds no ad until the next load. */
    public void onAdClosed(String placementId) {
        adInfos.remove(placementId);
    }

    public void destroyAd(String placementId) {
        // Dropped from the map only; nothing is called on the controller.
        natives.remove(placementId);
        adInfos.remove(placementId);
        listeners.remove(placementId);
    }
}
