/*
 * Builds small parameter maps for analytics events and hands them, with an event id, to a timing
 * stat service. Every method adds the current Leo account id under key "i", which is "" when no
 * player is set. The first two methods take the service as an argument and do nothing when it is
 * null. The rest fetch the service from GameAgentImpl on each call.
 */
package com.leo.game.sdk.analytics;

import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.device.SdkDeviceInfo;
import com.leo.game.sdk.login.CurrentPlayer;
import com.leo.stat.TimingStatServiceInstance;

import java.util.Map;
import java.util.TreeMap;

public class StatReporter {
    public static void reportDeviceInit(TimingStatServiceInstance statService) {
        if (statService != null) {
            // TreeMap keeps its keys sorted, so this map iterates as "d" then "i" whatever the put
            // order.
            Map<String, String> params = new TreeMap<>();
            params.put("d", SdkDeviceInfo.getInstance().getDeviceId());
            params.put("i", CurrentPlayer.getLeoAccountId());
            statService.onEvent("100002", "", params);
        }
    }

    public static void reportAction(TimingStatServiceInstance statService, String actionId) {
        if (statService != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("i", CurrentPlayer.getLeoAccountId());
            params.put("a", actionId);
            statService.onEvent("100003", "", params);
        }
    }

    public static void reportResume(String screen) {
        Map<String, String> params = new TreeMap<>();
        params.put("i", CurrentPlayer.getLeoAccountId());
        // The screen name goes in the second argument, which the numbered events leave empty.
        GameAgentImpl.getInstance().getStatService().onEvent("resume", screen, params);
    }

    public static void reportPause(String screen) {
        Map<String, String> params = new TreeMap<>();
        params.put("i", CurrentPlayer.getLeoAccountId());
        GameAgentImpl.getInstance().getStatService().onEvent("pause", screen, params);
    }

    public static void reportLaunch(String loginType) {
        Map<String, String> params = new TreeMap<>();
        // The login code passes "guest" or "facebook" here, after the player has been made
        // current.
        params.put("t", loginType);
        params.put("d", SdkDeviceInfo.getInstance().getDeviceId());
        params.put("i", CurrentPlayer.getLeoAccountId());
        GameAgentImpl.getInstance().getStatService().onEvent("100000", "", params);
    }

    public static void reportExit(String loginType) {
        Map<String, String> params = new TreeMap<>();
        params.put("t", loginType);
        params.put("d", SdkDeviceInfo.getInstance().getDeviceId());
        params.put("i", CurrentPlayer.getLeoAccountId());
        GameAgentImpl.getInstance().getStatService().onEvent("100001", "", params);
    }
}
