/*
 * Collects device, app, locale and location values from Android system services through small
 * static getters, several of which catch lookup failures and return a fallback value instead of
 * throwing. buildDeviceInfo gathers the getters' results into one JSONObject. getLastLocation also
 * reads and writes LocationStore, so the most recent network-based fix is still available later
 * when the provider has none.
 */
package com.leo.leoadlib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public static String getOsName() {
        return "android";
    }

    /**
     * Calls getLastLocation, so building the object also refreshes the stored location whenever a
     * fresh fix exists.
     */
    public static JSONObject buildDeviceInfo(Context context) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("", getAppVersion(context));
        deviceInfo.put("", getPackageName(context));
        deviceInfo.put("", getAndroidId(context));
        deviceInfo.put("", getOsName());
        deviceInfo.put("", getOsVersion());
        deviceInfo.put("", getDeviceModel());
        deviceInfo.put("", getLanguage());
        deviceInfo.put("", getSimCountry(context));
        deviceInfo.put("", getScreenSize(context));
        deviceInfo.put("", "");
        deviceInfo.put("", 1);
        deviceInfo.put("", getLastLocation(context));
        deviceInfo.put("", "");
        deviceInfo.put("age", 0);
        deviceInfo.put("", "");
        deviceInfo.put("", "");
        deviceInfo.put("", "");
        deviceInfo.put("", "");
        return deviceInfo;
    }

    private static boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取app版本号
     */
    public static String getAppVersion(Context ctx) {
        // Falls back to 1.0 when the package lookup fails or the version name is null.
        String version = "1.0";
        try {
            PackageInfo i = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (i.versionName != null) {
                version = i.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        // Any double-quote characters in Build.MODEL are removed, and the rest of the model name
        // is left unchanged.
        return Build.MODEL.replace("\"", "");
    }



    /**
     * 获取app包名
     */
    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }
    /**
     * 获取系统语言
     *
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取Android ID
     */
    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * get the country code via sim card
     */
    public static String getSimCountry(Context ctx) {
        String cc = null;
        try {
            // A missing telephony service or any other exception leaves cc null, which falls
            // through to unknown below.
            TelephonyManager telMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            cc = telMan.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-empty codes are lower-cased, so US becomes us; a null or empty code becomes unknown.
        return isNullOrEmpty(cc) ? "unknown" : cc.toLowerCase();
    }



    /**
     *  获取屏幕分辨率
     * @return screen resolution
     */
    public static String getScreenSize(Context ctx) {
        //屏幕信息
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Height comes first, then width, with no separator between the two numbers.
        return dm.heightPixels + "" + dm.widthPixels;
    }




    public static String getLastLocation(Context ctx) {


        String locationString = "";
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached fix is read; no new location request is made.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                // With no fix, the value last saved through LocationStore is returned instead.
                locationString = LocationStore.getInstance(ctx).getLastLocation();
            } else {
                // Longitude comes first, so longitude 116.4 and latitude 39.9 give 116.4/39.9, and
                // the result is saved for later calls that find no fix.
                locationString = location.getLongitude() + "/" + location.getLatitude();
                LocationStore.getInstance(ctx).setLastLocation(locationString);
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when location permission is missing,
            // clears the result instead of falling back to the stored value.
            locationString = "";
        }
        return locationString;
    }




}
