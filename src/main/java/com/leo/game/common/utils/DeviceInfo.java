/*
 * Gathers device, app and network facts into one string and hands it to a subclass-supplied
 * encrypt. The subclass provides the market id, app key and encryption. The constructor runs
 * generateDeviceInfo to fill the cached fields, then generateEncodedDeviceInfoStr joins them as
 * quoted, space-separated tokens. CPU and RAM readings are stored through SettingManager under
 * dev_cpu_info and dev_ram_info, so /proc is parsed only while no stored value exists. Static
 * helpers query the platform on every call and work without an instance.
 */
package com.leo.game.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.leo.game.common.debug.LogEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public abstract class DeviceInfo {
    private final String TAG = "DeviceInfo";
    private Context mContext;
    /**
     * ANDROID_ID, fetched lazily by getAUID and shared by genGUID and the encoded string.
     */
    private String mAUID;
    private String mMarketId;
    private String mAppId;
    private String mAppVer;
    private String mOsName;
    private String mVendor;
    private String mModel;
    private String mTimeZone;
    private String mDeviceId;
    private String mAndroidVer;
    private String mScreenDpi;
    private String mIMEI;
    private String mIMSI;
    private String mMAC;
    private String mScreenRes;
    /**
     * Set in the constructor; getEncryptedDeviceInfo rebuilds it only while it is null.
     */
    private String mEncryptedDeviceInfo;
    private String mSimCountryCode;

    /**
     * Set once by generateDeviceInfo and returned unchanged by their getters; the three size
     * fields hold megabyte counts as decimal text.
     */
    private String mCPUInfo;
    private String mROMSpaceSize;
    private String mSDCardSpaceSize;
    private String mGPUModel;
    private String mMemorySpaceSize;

    /**
     * Read once, during construction: the market id becomes the first token and the app key the
     * third.
     */
    public abstract String getMarketId();

    public abstract String getAppKey();

    /**
     * Receives the ISO-8859-1 reinterpreted token string; returning null makes
     * getEncryptedDeviceInfo encrypt again on its next call.
     */
    public abstract String encrypt(String in);

    /**
     * The abstract methods run from this constructor before any subclass field initialisers or
     * subclass constructor body, so overrides must not rely on state the subclass sets up.
     */
    public DeviceInfo(Context context) {
        mContext = context;
        generateDeviceInfo(getMarketId(), getAppKey());
        String info = generateEncodedDeviceInfoStr();
        mEncryptedDeviceInfo = encrypt(info);
    }

    /**
     * A rebuild here re-reads IMEI, IMSI, MAC and language, so the result can differ from the
     * constructor's.
     */
    public String getEncryptedDeviceInfo() {
        if (null == mEncryptedDeviceInfo)
            mEncryptedDeviceInfo = encrypt(generateEncodedDeviceInfoStr());
        return mEncryptedDeviceInfo;
    }

    /**
     * Yields "" when there is no telephony service or no SIM country, and overwrites the cached
     * field on every call.
     */
    public String getSimCountryCode() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        mSimCountryCode = tm.getSimCountryIso();
        if (mSimCountryCode == null) {
            mSimCountryCode = "";
        }
        return mSimCountryCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Order matters only in that genGUID calls getAUID, which caches mAUID for the later AUID
     * token.
     */
    private void generateDeviceInfo(String market_id, String app_id) {
        mAppId = app_id;
        mMarketId = market_id;
        mAppVer = getAppVer(mContext);
        mTimeZone = getTimezone();
        mOsName = getOSName();
        mVendor = getVendor();
        mModel = getModel();
        mScreenRes = getScreenResolution(mContext);
        mScreenDpi = getScreenDpi(mContext);
        mAndroidVer = getAndroidVersion();
        mDeviceId = genGUID(mContext);
        // /proc/meminfo reports KB, so dividing by 1024 gives MB with truncation, e.g. 3891212 KB
        // becomes "3800".
        mMemorySpaceSize = String.valueOf((getMemorySize() / 1024));
        // Bytes to MB: 2147483648 bytes gives "2048"; an unmounted or failing SD card gives "0".
        mROMSpaceSize = String.valueOf((getROMTotalSize() / 1048576));
        mSDCardSpaceSize = String.valueOf((getSDCardMemorySize() / 1048576));
        mCPUInfo = getCPUInfoFromFile();
        // An empty or null CPU reading is stored as "NUL" so the field is never empty.
        if (TextUtils.isEmpty(mCPUInfo))
            mCPUInfo = "NUL";
        mGPUModel = getGPUModel();
    }

    /**
     * Builds exactly sixteen tokens, each wrapped in double quotes and followed by a space. IMEI,
     * IMSI, MAC and language are read live, while the other tokens come from fields set in
     * generateDeviceInfo.
     */
    private String generateEncodedDeviceInfoStr() {
        StringBuilder bb = new StringBuilder();

        bb.append("\"" + mMarketId + "\" ");
        bb.append("\"" + mDeviceId + "\" ");
        bb.append("\"" + mAppId + "\" ");
        bb.append("\"" + mAppVer + "\" ");
        // Spaces become underscores in the OS name, version, vendor, model, language and time zone
        // tokens. The other tokens are inserted as they are.
        bb.append("\"" + mOsName.replace(" ", "_") + "\" ");
        bb.append("\"" + mAndroidVer.replace(" ", "_") + "\" ");
        bb.append("\"" + mVendor.replace(" ", "_") + "\" ");
        bb.append("\"" + mModel.replace(" ", "_") + "\" ");
        bb.append("\"" + mScreenRes + "\" ");
        bb.append("\"" + mScreenDpi + "\" ");
        bb.append("\"" + getLanguage().replace(" ", "_") + "\" ");
        bb.append("\"" + mTimeZone.replace(" ", "_") + "\" ");
        bb.append("\"" + getIMEI(mContext) + "\" ");
        bb.append("\"" + getIMSI(mContext) + "\" ");
        bb.append("\"" + getMAC(mContext) + "\" ");
        bb.append("\"" + getAUID() + "\" ");

        String s;
        try {
            // Encodes with the platform default charset and then maps each byte to one char. A
            // multi-byte character therefore turns into several chars in the range 0–255 before
            // encrypt sees it.
            s = new String(bb.toString().getBytes(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            LogEx.e(TAG, "UnsupportedEncodingException when encoding with ISO_8859_1");
            s = bb.toString();
        }

        return s;
    }

    /**
     * Settings.Secure can return null for ANDROID_ID. A null is not cached, so the next call
     * queries again.
     */
    private String getAUID() {
        if (mAUID == null) {
            mAUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAUID;
    }

    /**
     * Version-3 name-based UUID of the MAC text, as 32 hex chars without dashes. When no MAC is
     * readable the hashed text is "null", so all such devices get the same id. Where the platform
     * hides the MAC behind the fixed 02:00:00:00:00:00, ANDROID_ID is hashed instead, if set.
     */
    private String genGUID(Context ctx) {
        // Returned only if an exception escapes the hashing below.
        String s = "invalid_mac_device";
        try {
            String mac = getMAC(ctx);
            if ("02:00:00:00:00:00".equals(mac) && getAUID() != null) {
                mac = getAUID();
            }
            UUID guid = UUID.nameUUIDFromBytes(mac.getBytes());
            s = guid.toString().replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Name-based UUID of creatTime, as 32 hex chars. Two calls that produce the same time string
     * get the same id.
     */
    public static String genSessionID() {
        UUID guid = UUID.nameUUIDFromBytes(creatTime().getBytes());
        return guid.toString().replace("-", "");
    }

    public static String getOSName() {
        return android.os.Build.DISPLAY.replace("\"", "");
    }

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getVendor() {
        return android.os.Build.MANUFACTURER.replace("\"", "");
    }

    public static String getModel() {
        return android.os.Build.MODEL.replace("\"", "");
    }

    private static String getScreenResolution(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Height comes first, so a display 1080 wide and 1920 tall gives "1920x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    public static String getScreenDpi(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return Integer.toString(dm.densityDpi);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String getTimezone() {
        String s = "GMT+00:00";
        try {
            // The raw offset excludes daylight saving. A raw offset of 19800000 ms is 19800 s,
            // which gives hour 5, minute 30 and "GMT+05:30".
            int offsetSecond = TimeZone.getDefault().getRawOffset() / 1000;
            StringBuilder sb = new StringBuilder();
            sb.append("GMT");
            sb.append(offsetSecond >= 0 ? "+" : "-");
            // The sign is taken before the value is made absolute, so -18000 s becomes "GMT-05:00"
            // and zero becomes "GMT+00:00".
            offsetSecond = offsetSecond > 0 ? offsetSecond : -offsetSecond;
            int hour = offsetSecond / 3600;
            int min = offsetSecond / 60 % 60;
            sb.append(String.format("%02d", hour) + ":" + String.format("%02d", min));
            s = sb.toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns the literal text "null" when there is no telephony service or no id, or when the
     * lookup throws, such as without phone permission.
     */
    public static String getIMEI(Context ctx) {
        String s = "null";

        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return s;
            s = tm.getDeviceId();
            if (s == null) {
                s = "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getIMSI(Context ctx) {
        String s = "null";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return s;
            s = tm.getSubscriberId();
            if (s == null) {
                s = "null";
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns the text "null" when Wi-Fi or its connection info is unavailable, so callers such as
     * genGUID never get a Java null.
     */
    public static String getMAC(Context ctx) {
        String s = "null";
        try {
            WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || wifiManager.getConnectionInfo() == null)
                return s;
            s = wifiManager.getConnectionInfo().getMacAddress();
            if (s == null) {
                s = "null";
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * The first "unknow" check handles a null or empty versionName. The second handles the package
     * lookup failing, where nothing was assigned.
     */
    public static String getAppVer(Context ctx) {
        String mAppVer = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mAppVer = pi.versionName;

            if (mAppVer == null || "".equals(mAppVer)) {
                mAppVer = "unknow";
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        if (mAppVer == null) {
            mAppVer = "unknow";
        }
        return mAppVer;
    }

    public String getCPUInfo() {
        return mCPUInfo;
    }

    public String getROMSpaceSize() {
        return mROMSpaceSize;
    }

    public String getSDCardSpaceSize() {
        return mSDCardSpaceSize;
    }

    public String getGPUModel() {
        return mGPUModel;
    }

    public String getMemorySpaceSize() {
        return mMemorySpaceSize;
    }

    /**
     * Gives the GSM cell id or the CDMA base station id. Any other location type, a null location
     * or an exception gives "".
     */
    public String getCellInfo() {
        String cellInfo = null;
        try {
            TelephonyManager teleMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = teleMgr.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
                cellInfo = Integer.toString(gsmCellLocation.getCid());
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
                cellInfo = Integer.toString(cdmaCellLocation.getBaseStationId());
            }
        } catch (Exception e) {
            LogEx.e(TAG, "getCellInfo fail!" + e.toString());
        }
        if (TextUtils.isEmpty(cellInfo)) {
            cellInfo = "";
        }
        return cellInfo;
    }

    /**
     * Picks the first non-loopback address in interface enumeration order. That address can be
     * IPv6 or link-local, and "" is returned when none is found.
     */
    public String getIpInfo() {
        String ipInfo = null;
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            outer:
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = netInterfaces.nextElement();
                Enumeration<InetAddress> ipInterfaces = netInterface.getInetAddresses();
                while (ipInterfaces.hasMoreElements()) {
                    InetAddress ipAddress = ipInterfaces.nextElement();
                    if (!ipAddress.isLoopbackAddress()) {
                        ipInfo = ipAddress.getHostAddress();
                        // The labelled break leaves both loops at the first match.
                        break outer;
                    }
                }
            }
        } catch (Exception e) {
            LogEx.e(TAG, "getIpInfo fail!" + e.toString());
        }
        if (TextUtils.isEmpty(ipInfo)) {
            ipInfo = "";
        }
        return ipInfo;
    }

    /**
     * Returns "Processor#Hardware" values joined by '#'. A missing half becomes the text "null",
     * as in "armv7#null". When both halves are empty it returns null and stores nothing, so
     * /proc/cpuinfo is read again next time.
     */
    public String getCPUInfoFromFile() {
        // Use the cached value if present
        String cpuInfo = SettingManager.getValue(mContext, "dev_cpu_info", null);
        if (TextUtils.isEmpty(cpuInfo)) {
            String arm = null;
            String model = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
                String line = br.readLine();
                while (line != null) {
                    // The match is case-sensitive, so lowercase per-core "processor" lines are
                    // skipped. A later "Processor" line overwrites an earlier one.
                    if (line.startsWith("Processor")) {
                        // Splitting on ':' keeps only the text between the first and second colon.
                        String[] tmp = line.split(":");
                        if (null != tmp && tmp.length >= 2) {
                            if (TextUtils.isEmpty(tmp[1])) {
                                arm = "";
                            } else {
                                arm = tmp[1].trim();
                            }
                        }
                        line = br.readLine();
                    } else if (line.startsWith("Hardware")) {
                        String[] tmp = line.split(":");
                        if (null != tmp && tmp.length >= 2) {
                            if (TextUtils.isEmpty(tmp[1])) {
                                model = "";
                            } else {
                                model = tmp[1].trim();
                            }
                        }
                        // Stops at the first Hardware line; any Processor line after it is
                        // ignored.
                        break;
                    } else {
                        line = br.readLine();
                    }
                }
                if (TextUtils.isEmpty(arm) && TextUtils.isEmpty(model)) {
                    cpuInfo = null;
                } else {
                    cpuInfo = arm + "#" + model;
                    SettingManager.save(mContext, "dev_cpu_info", cpuInfo);
                    LogEx.d("DevInfo", "CPU Info: " + cpuInfo);
                }
            } catch (FileNotFoundException e) {
                LogEx.w(TAG, "CPU info not found!", e);
            } catch (IOException e) {
                LogEx.w(TAG, "CPU info not found!", e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        LogEx.w(TAG, "Closing IOEXception", e);
                    }
                }
            }
        }
        return cpuInfo;
    }

    /**
     * Get total memory size in KB
     */
    public long getMemorySize() {
        // Zero or a negative stored value triggers a fresh parse of /proc/meminfo.
        long memSize = SettingManager.getValue(mContext, "dev_ram_info", 0L);
        if (memSize <= 0) {
            BufferedReader br = null;
            try {
                String size = null;
                br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
                String line = br.readLine();
                while (line != null) {
                    if (line.startsWith("MemTotal")) {
                        String[] tmp = line.split(":");
                        if (null != tmp && tmp.length >= 2) {
                            if (TextUtils.isEmpty(tmp[1])) {
                                size = "";
                            } else {
                                // "MemTotal:  3891212 kB" yields "3891212".
                                size = tmp[1].replace("kB", "").trim();
                            }
                        }
                        break;
                    } else {
                        line = br.readLine();
                    }
                }
                // A missing MemTotal line leaves size null. That null, like an empty value, makes
                // Long.valueOf throw, which the last catch absorbs. The method then returns 0 and
                // stores nothing.
                memSize = Long.valueOf(size);
                SettingManager.save(mContext, "dev_ram_info", memSize);
                LogEx.d("DeviceInfo", "Total Memory Size(KB): " + size);
            } catch (FileNotFoundException e) {
                LogEx.w(TAG, "Memory info not found!", e);
            } catch (IOException e) {
                LogEx.w(TAG, "Memory info not found!", e);
            } catch (Exception e) {
                LogEx.w(TAG, "Memory info not found!", e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        LogEx.w(TAG, "Closing IOException", e);
                    }
                }
            }
        }
        return memSize;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getROMTotalSize() {
        long blockCount;
        long blockSize;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getTotalBytes();
        } else {
            // Both counts are widened to long before multiplying, so large partitions do not
            // overflow int.
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
    		return blockCount * blockSize;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getSDCardMemorySize() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
            	long blockCount, blockSize;
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return stat.getTotalBytes();
                } else {
        			blockSize = stat.getBlockSize();
        			blockCount = stat.getBlockCount();
        			return blockSize * blockCount;
                }
            } catch (Exception e) {
            }
        }
        // Reached both when storage is unmounted and when the StatFs path throws.
        LogEx.w(TAG, "SDCard not mount!");
        return 0;
    }

    /**
     * Produces "<seconds>.<millis>T<sign><hours>:00", e.g. 123456789 ms with a +5 hour offset
     * gives "123456.789T+05:00".
     */
    private static String creatTime() {
        Calendar calendar = Calendar.getInstance();
        long unixTime = calendar.getTimeInMillis();
        // Subtracts the raw zone offset from the epoch millis, so the number depends on the
        // device's zone.
        long gmtMillis = unixTime - TimeZone.getDefault().getRawOffset();
        String unixTimeGMT = "" + gmtMillis;
        // Inserts a dot before the last three digits, turning milliseconds into seconds with a
        // three-digit fraction.
        unixTimeGMT = unixTimeGMT.subSequence(0, unixTimeGMT.length() - 3) + "."
                + unixTimeGMT.subSequence(unixTimeGMT.length() - 3, unixTimeGMT.length());
        // Integer division drops minutes, so a +5:30 zone is written as +05.
        int i = calendar.getTimeZone().getRawOffset() / 1000 / 60 / 60;
        String timezone;
        // The test is strictly positive, so a zero offset is written "-00:00".
        if (i > 0)
            timezone = "+";
        else
            timezone = "-";
        if (Math.abs(i) > 9)
            timezone = timezone + Math.abs(i);
        else
            timezone = timezone + "0" + Math.abs(i);

        timezone = timezone + ":00";
        return unixTimeGMT + "T" + timezone;
    }


}
