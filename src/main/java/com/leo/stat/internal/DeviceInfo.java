/*
 * Collects device properties into one JSON object: model, manufacturer, build display string, OS
 * release, screen pixels, density, language and raw time-zone offset. The object is built on the
 * first getDeviceInfo call and reused afterwards. Double quotes are stripped from the build
 * strings.
 */
package com.leo.stat.internal;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private Context context;
    /**
     * Null until first requested and never refreshed afterwards, so later language or time-zone
     * changes are not reflected.
     */
    private JSONObject deviceInfoCache;

    public DeviceInfo(Context context) {
        this.context = context;
        this.deviceInfoCache = null;
    }

    private JSONObject collectInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("", getModel());
            deviceInfo.put("", getManufacturer());
            deviceInfo.put("", getDisplayVersion());
            deviceInfo.put("", getOsVersion());
            deviceInfo.put("", getScreenSize());
            deviceInfo.put("", getDensity());
            deviceInfo.put("", getLanguage());
            deviceInfo.put("", getTimeZone());
        } catch (JSONException e) {
            StatLog.logException(e, "DeviceInfo", "collectOrigin");
        }
        return deviceInfo;
    }

    private String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private String getTimeZone(){
        // Returned unchanged if anything below throws.
        String tz = "GMT+00:00";
        try {
            // Uses the raw offset, so daylight saving is not included. For example, -19800000 ms
            // becomes -19800 s with sign "-", and then 19800 s.
            int zone = TimeZone.getDefault().getRawOffset() / 1000;
            String sign = zone >= 0 ? "+" : "-";
            if (zone < 0) {
                zone = -zone;
            }

            int hours = zone / 3600;

            // Minutes are the remainder after whole hours: 19800 / 60 = 330, and 330 % 60 = 30,
            // with 19800 / 3600 = 5 hours.
            int min = zone / 60 % 60;

            String h = String.format("",hours);
            String m = String.format("",min);
            String newtime = h + ":" + m;

            tz = "GMT" + sign + newtime;

        }catch (Exception e)
        {
        }

        return tz;
    }

    private String getDisplayVersion() {
        return Build.DISPLAY.replace("\"", "");
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;

    }

    private String getManufacturer() {
        return Build.MANUFACTURER.replace("\"", "");
    }

    private String getModel() {
        return Build.MODEL.replace("\"", "");
    }

    private String getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "" + dm.heightPixels + "" + dm.widthPixels;
    }

    private String getDensity() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Integer.toString(dm.densityDpi);
    }

    public JSONObject getDeviceInfo() {
        if (deviceInfoCache == null) {
            deviceInfoCache = collectInfo();
        }
        return deviceInfoCache;
    }

}
