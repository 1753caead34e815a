/*
 * Default analytics service that records page starts, page display durations and app start and
 * init events into a file-backed store. startPage and endPage share lastPauseNanos under a lock.
 * endPage stamps the time, and the next startPage treats a gap longer than the session timeout as
 * a new session, logging app_start before the page events. The nested package class maps list
 * codes 11, 12 and 13 to its primary, secondary and named extra lists, and builds them from the
 * package JSON.
 */
package com.leo.stat.internal;

import android.app.Activity;
import android.content.Context;

import com.leo.stat.StatService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultStateService extends EventStatService {
    /**
     * Guards lastPauseNanos between startPage and endPage.
     */
    private  Object lock = new Object();
    /**
     * Zero until the first endPage. nanoTime has an arbitrary origin, so whether the first
     * startPage counts as a new session depends on that origin.
     */
    private long lastPauseNanos = 0;


    /**
     * Picks the timing config by debug mode: release uses 60000 and 3600000, and debug uses the
     * short-timeout config with 10000 and 180000.
     */
    private static TimedDataStore.DataStoreConfig buildConfig() {
        URL url;

        try {
            String appId = "" + StatService.getAppId();
            // The app ID, converted to text, becomes the path part of an HTTP URL.
            url = new URL("http", "collector.example", appId);
        } catch (MalformedURLException e) {
            // A malformed URL is reported, and the config is still built with a null URL.
            url = null;
            StatLog.checkCondition(false, DefaultStateService.class.getName(), "invalid url");
        }

        if (StatService.isDebugOn() == false) {
            return new TimedDataStore.DataStoreConfig(url, 60000, 3600000);
        } else {
            return new TimedDataStore.ShortTimeoutDataStoreConfig(url, 10000, 180000);
        }
    }

    public DefaultStateService(Context context)
    {
        // buildConfig is static because it must run inside the super call, before this object
        // exists.
        super(context, new FileStateService(context, "default", buildConfig(), new DefaultPackage.DefaultPackageFactory()));
    }

    /**
     * Package with three kinds of event list, created for this service through
     * DefaultPackageFactory.
     */
    static public class DefaultPackage extends StatPackage {

        public  DefaultPackage(Context context) {
            super(context);
        }

        /**
         * These hold the same objects that are stored in json, so adding to a list changes the
         * package JSON directly.
         */
        private JSONObject extraEvents;
        private EventList primaryEvents;
        private EventList secondaryEvents;

        // list types: 11 primary, 12 secondary, 13 named extra list
        @Override
        public EventList getEventList(int type, String extraName) {
            // Any other type reports a failed condition and returns null. Type 13 with a null name
            // is reported but still passed on.
            EventList list = null;
            if (type == 11) {
                list = primaryEvents;
            } else if (type == 12) {
                list = secondaryEvents;
            } else if (type == 13) {
                StatLog.checkCondition(extraName != null, "com.leo.stat.internal.Package", "invalid extra event list name");
                list = loadExtraEvents(extraName);
            } else {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "invalid event list name");
            }
            return list;
        }

        /**
         * Returns the named extra list. An empty list is created and registered when the name is
         * absent or its value is not a JSON array.
         */
        private EventList loadExtraEvents(String extraName) {
            EventList list = null;
            if (extraEvents.has(extraName)) {
                try {
                    list = new EventList(extraEvents.getJSONArray(extraName));
                } catch (JSONException e) {
                    StatLog.checkCondition(false, "com.leo.stat.internal.Package", "getExtraEvents");
                    // The bad entry is removed so that the empty list below takes its place.
                    extraEvents.remove(extraName);
                    list = null;
                }
            }
            if (list == null) {
                list = new EventList();
                try {
                    extraEvents.put(extraName, list.getArray());
                } catch (JSONException e) {
                    StatLog.checkCondition(false, "com.leo.stat.internal.Package", "getExtraEvents");
                }
            }
            return list;
        }

        @Override
        public boolean load() {
            try {
                // json.get throws JSONException on a missing key, which makes load return false so
                // the caller reinitialises.
                primaryEvents = new EventList((JSONArray) json.get(""));
                secondaryEvents = new EventList((JSONArray) json.get(""));
                extraEvents = (JSONObject) json.get("");
                // The count is rebuilt from the stored arrays. For example, 3 primary, 2 secondary
                // and extra lists of 4 and 1 give 10.
                eventCount = primaryEvents.size() + secondaryEvents.size();

                Iterator<String> keyIterator = extraEvents.keys();
                while (keyIterator.hasNext()) {
                    String name = keyIterator.next();
                    eventCount += extraEvents.getJSONArray(name).length();
                }
            } catch (JSONException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean migrate(String fromVer, String toVer) {
            // Upgrading an older package only needs the extra-list object added, and an existing
            // one is kept.
            if (!json.has("")) {
                try {
                    json.put("", new JSONObject());
                } catch (JSONException e) {
                    StatLog.checkCondition(false, "com.leo.stat.internal.Package", "attach extra");
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onInit() {
            // Fresh lists are created and their arrays stored in json, so later additions land in
            // the package.
            primaryEvents = new EventList();
            secondaryEvents = new EventList();
            try {
                json.put("", primaryEvents.getArray());
                json.put("", secondaryEvents.getArray());
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package init");
            }
            extraEvents = new JSONObject();
            try {
                json.put("", extraEvents);
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package init");
            }
        }

        public static class DefaultPackageFactory implements PackageFactory {
            @Override
            public StatPackage create(Context context) {
                return new DefaultPackage(context);
            }
        }
    }

    /**
     * Pages are named by the activity's simple class name, so activities with the same simple name
     * in different packages share statistics.
     */
    public void startPage(Activity page) {
        startPage(page.getClass().getSimpleName());
    }

    public void startPage(String name) {
        boolean isNewSession = false;
       // Only the read of lastPauseNanos is locked, and event logging happens outside the lock.
       synchronized (lock) {
            long nanoTime = System.nanoTime();
            // Elapsed nanoseconds are cut to milliseconds before the compare. For example, endPage
            // at 1,000,000,000 ns and startPage at 31,500,000,000 ns give 30500, which is a new
            // session if the timeout is below that.
            isNewSession = (nanoTime - lastPauseNanos) / 1000000 > StatService.getSessionTimeout();
        }

        if (isNewSession == true) {
            String networkType = StatUtils.getNetworkType(context);
            TreeMap<String, String> extras = new TreeMap<String, String>();
            extras.put("", networkType);
            // The session start is logged against ^global before the page's own start, so
            // app_start precedes page_start.
            logEventWithCount("^global", "app_start", 1, 11, null, extras);
        }
        logEventWithCount(name, "page_start", 1, 11, null, null);

        // Opens timing for page_show, which endPage with the same name closes through logDuration.
        beginTimedEvent(name, "page_show", 11, null);
    }

    public void endPage(Activity page) {
        endPage(page.getClass().getSimpleName());
    }

    public void endPage(String name) {
        logDuration(name, "page_show", 11, null, null);

        synchronized (lock) {
                // Stamped after the duration is logged, and the next startPage measures the gap
                // from here.
                lastPauseNanos = System.nanoTime();
        }
    }

    @Override
    public boolean initialize() {
        // app_init is recorded only after the base service initializes, so nothing is logged on
        // failure.
        boolean result = super.initialize();
        if (result == false) {
            return false;
        }
        logEventWithCount("^global", "app_init", 1, 11, null, null);

        return true;
    }
}
