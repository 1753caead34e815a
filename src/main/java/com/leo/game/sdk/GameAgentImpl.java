/*
 * A single instance is made lazily, and start runs once, on the first getInstance call after
 * LeoGameAgent has a context. start sets up resources and statistics synchronously, then fires two
 * network tasks whose callbacks fill config and gameCenterAvailable. The getters read those fields
 * as they stand at the moment of the call. They null-check each level of config's nested
 * thirdparty and share objects, so a partial or absent configuration gives null or false instead
 * of an exception.
 */
package com.leo.game.sdk;

import android.content.Context;

import com.leo.game.common.ResUtil;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.utils.Constants;
import com.leo.game.sdk.ad.engine.AdManager;
import com.leo.game.sdk.analytics.StatReporter;
import com.leo.game.sdk.network.protocol.data.CheckSwitchResult;
import com.leo.game.sdk.network.protocol.data.ConfigResult;
import com.leo.game.sdk.network.protocol.task.CheckSwitchTask;
import com.leo.game.sdk.network.protocol.task.ConfigTask;
import com.leo.stat.StatService;
import com.leo.stat.StatServiceInstance;
import com.leo.stat.TimingStatServiceInstance;
import com.leo.stat.internal.NullTimingStatServiceInstance;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK's state behind LeoGameAgent. Once LeoGameAgent.init has given the context it fills
 * com.leo.game.sdk.R from the app's R, builds the stat service, and fetches the server's
 * configuration and game-center switch, which its getters then serve (null or false until they
 * arrive). The configuration also starts the ad library. Statistics upload three minutes after
 * the start and then every three minutes.
 */
public class GameAgentImpl {
    private static final String TAG = "GameAgentImpl";
    /**
     * The stat instance is built under this name and then looked up by it in the map that
     * initializeInstances returns, so the two uses must match.
     */
    private static final String STAT_INSTANCE_NAME = "leo_game_sdk";

    private static GameAgentImpl instance;

    /**
     * Null until start has run. getInstance treats it as the started flag, so start runs at most
     * once.
     */
    private Context appContext;
    /**
     * Starts as a null-object instance and is replaced only by a non-null built one, so
     * getStatService never returns null, even when the real service fails to build.
     */
    private TimingStatServiceInstance statService = new NullTimingStatServiceInstance();
    /**
     * Null until a reply with data arrives. A failed request or a reply without data leaves the
     * previous value.
     */
    private ConfigResult.Data config;
    /**
     * Stays false until the switch reply arrives. A later reply without data sets it back to
     * false.
     */
    private boolean gameCenterAvailable;

    /**
     * When LeoGameAgent has no context yet, the instance is returned unstarted, and the next call
     * tries to start it again.
     */
    public static synchronized GameAgentImpl getInstance() {
        if (instance == null) {
            instance = new GameAgentImpl();
        }
        if (instance.appContext == null && LeoGameAgent.getAppContext() != null) {
            instance.start(LeoGameAgent.getAppContext());
        }
        return instance;
    }

    private void start(Context context) {
        appContext = context;
        ResUtil.initRes(context.getPackageName(), R.class);
        // The app and market ids are set on StatService before the instance below is built.
        StatService.setAppId(LeoGameAgent.mAppKey);
        StatService.setMarketId(LeoGameAgent.mMarketId);
        try {
            StatServiceInstance.Builder builder = new TimingStatServiceInstance.Builder(context, STAT_INSTANCE_NAME)
                    .setStartupUploadTriggerTime(TimingStatServiceInstance.MAX_STARTUP_UPLOAD_TRIGGER)
                    .setUploadTriggerTime(TimingStatServiceInstance.MIN_UPLOAD_TRIGGER)
                    .setUrl(Constants.GAME_STAT_URL);
            Map<?, ?> instances = StatService.initializeInstances(context, Collections.singleton(builder));
            // Only a non-null entry replaces the null-object service. A missing entry or a thrown
            // exception leaves NullTimingStatServiceInstance in place.
            if (instances.get(STAT_INSTANCE_NAME) != null) {
                statService = (TimingStatServiceInstance) instances.get(STAT_INSTANCE_NAME);
            }
        } catch (Exception e) {
            LogEx.e(TAG, "stat service not built", e);
        }
        // Runs after the stat setup, so the device-init report goes to the built instance when one
        // exists.
        StatReporter.reportDeviceInit(statService);
        new ConfigTask(new HttpListener<ConfigResult>() {
            @Override
            public void onResult(ConfigResult result) {
                // A reply without data is ignored: the ad library is not started and the earlier
                // config stays.
                if (result != null && result.data != null) {
                    config = result.data;
                    ConfigResult.ThirdParty thirdParty = config.thirdparty;
                    // The max key is null when the config has no thirdparty or no max entry. The
                    // ads list is passed on as received.
                    AdManager.getInstance().init(appContext,
                            thirdParty == null || thirdParty.max == null ? null : thirdParty.max.key, config.ads);
                }
            }

            @Override
            public void onError(HttpError error, String message) {
                LogEx.e(TAG, "config failed: " + message);
            }
        }).execute();
        new CheckSwitchTask(new HttpListener<CheckSwitchResult>() {
            @Override
            public void onResult(CheckSwitchResult result) {
                // True only when the reply has data with show set. Any other reply sets it to
                // false.
                gameCenterAvailable = result != null && result.data != null && result.data.show;
            }

            @Override
            public void onError(HttpError error, String message) {
                LogEx.e(TAG, "checkswitch failed: " + message);
            }
        }).execute();
    }

    public TimingStatServiceInstance getStatService() {
        return statService;
    }

    public boolean isGameCenterAvailable() {
        return gameCenterAvailable;
    }

    public boolean isPaymentEnabled() {
        // False until config arrives, and false whenever the server's paymentSwitch is off.
        return config != null && config.paymentSwitch;
    }

    public String getGooglePlayPublicKey() {
        // Each level may be absent: no config, no thirdparty or no googlePlay entry all give null.
        ConfigResult.ThirdParty thirdParty = config == null ? null : config.thirdparty;
        return thirdParty == null || thirdParty.googlePlay == null ? null : thirdParty.googlePlay.publickey;
    }

    public String getFacebookAppId() {
        ConfigResult.Facebook facebook = getFacebook();
        return facebook == null ? null : facebook.appId;
    }

    public String getFacebookAppName() {
        ConfigResult.Facebook facebook = getFacebook();
        return facebook == null ? null : facebook.appName;
    }

    private ConfigResult.Facebook getFacebook() {
        // Shared by both Facebook getters. Null when config or thirdparty is missing.
        return config == null || config.thirdparty == null ? null : config.thirdparty.facebook;
    }

    public String getShareTitle() {
        ConfigResult.FacebookShare share = getShare();
        return share == null ? null : share.title;
    }

    public String getShareLink() {
        ConfigResult.FacebookShare share = getShare();
        return share == null ? null : share.link;
    }

    public String getShareImageUrl() {
        ConfigResult.FacebookShare share = getShare();
        return share == null ? null : share.picUrl;
    }

    public String getShareDescription() {
        ConfigResult.FacebookShare share = getShare();
        return share == null ? null : share.description;
    }

    private ConfigResult.FacebookShare getShare() {
        // The share texts sit under share.facebook. Null when config, share or its facebook part
        // is missing.
        return config == null || config.share == null ? null : config.share.facebook;
    }
}
