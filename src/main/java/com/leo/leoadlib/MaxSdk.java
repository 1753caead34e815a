/*
 * Process-wide singleton that builds and sends ad requests. init must run before getInstance,
 * which throws otherwise. fetchAd puts the app id into the query pairs and sends cached device
 * info plus a request id as the body through NetworkAgent, while report sends a GET and drops the
 * result. The Handler is bound to the looper of the thread that runs init, and runOnUiThread posts
 * there.
 */
package com.leo.leoadlib;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.leo.leoadlib.network.NetworkAgent;
import com.leo.leoadlib.network.ResponseListener;
import com.leo.leoadlib.util.DeviceInfo;
import com.leo.leoadlib.util.Logger;
import com.leo.leoadlib.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxSdk {

    public static final int ERR_OK = 0;
    /** Ad request URL; %1$s is the ad unit id. A setting, so runs can point it elsewhere. */
    public static String AD_SERVER_URL = "https://ads.example/advsp/native?aid=%1$s";
    private static MaxSdk instance;
    private static int debugLevel = 3;

    private Context context;
    private Handler mainHandler;

    private NetworkAgent networkAgent;
    private String appId;
    private JSONObject fetchParam;

    private MaxSdk(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        this.networkAgent = NetworkAgent.getInstance();
        this.mainHandler = new Handler();
    }

    public static synchronized MaxSdk getInstance() {
        if (instance == null) {
            throw new RuntimeException("Call init() with application context first!");
        }
        return instance;
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            // The first call fixes the context and app id; later calls leave the existing instance
            // unchanged.
            instance = new MaxSdk(context.getApplicationContext(), appId);
        }
    }

    /**
     * 设置要打印的调试信息最小级别
     * @param level 参考{@link com.leo.leoadlib.util.Logger Logger}中定义的级别
     */
    public static void setDebugLevel(int level) {
        MaxSdk.debugLevel = level;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    /**
     * 发送汇报请求
     * @param url 要请求的汇报Url
     */
    public void report(String url) {
        networkAgent.getAsync(url, new NoOpResponseListener(this));
    }

    /**
     * 请求服务器下发一条推广广告
     * @param adUnitId 广告标识
     * @param reqConf 额外的请求配置键值对
     * @param listener 收到的广告内容或错误消息等
     */
    public void fetchAd(String adUnitId, Map<String,String> reqConf, ResponseListener listener) {
        Logger.debug("MaxSdk", "fetchAd() called");

        if (listener == null) {
            throw new RuntimeException("Should not fetch Ad with null listener");
        }

        try {
            if (reqConf == null) {
                // A null map is replaced so appid can still be added; a caller's own map is
                // changed in place and keeps the appid entry afterwards.
                reqConf = new HashMap<>();
            }

            // Add a key-value to the query string
            reqConf.put("appid", appId);
            // getAdFetchParam returns the cached object, so the rid key is written into that same
            // JSONObject on every fetch.
            JSONObject param = addRequestId(getAdFetchParam());
            Logger.debug("MaxSdk", "param = " + param.toString());

            String url = UrlBuilder.buildUrl(AD_SERVER_URL, reqConf, adUnitId);
            networkAgent.postAsync(url, param.toString().getBytes(), true, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors reach the listener with reason 3 right away on the calling thread, not
            // on a pool thread.
            listener.onError(3);
        }
    }

    private JSONObject addRequestId(JSONObject param) throws JSONException {
        param.put("rid", 0);
        return param;
    }

    public JSONObject getAdFetchParam() {
        // Device info is built once and cached; if building throws, the field stays null and the
        // next call tries again.
        if (fetchParam == null) {
            try {
                fetchParam = DeviceInfo.buildDeviceInfo(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fetchParam;
    }

    public String getUserAgent() {
        // A new WebView is created on each call only to read its default user agent string.
        return (new WebView(context)).getSettings().getUserAgentString();
    }

    public void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }
}
