/*
 * Base for a batch of analytics events held as one JSON object. The object has a header with
 * protocol version, app version, app ID, market ID, optional install referrer and Android ID, plus
 * whatever event lists a subclass adds. init writes the header and then calls onInit.
 * loadFromCache parses stored text, calls migrate when the stored protocol version differs, then
 * calls load, and reinitialises whenever a step fails. EventList appends events while the running
 * size is within its limit, and each add updates eventCount and cacheSize.
 */
package com.leo.stat.internal;

import android.content.Context;

import com.leo.stat.StatService;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatPackage {

    public static interface PackageFactory {
        public StatPackage create(Context context);
    }

    /**
     * Approximate size in characters, set from the stored text length in loadFromCache and grown
     * by each added event's JSON length.
     */
    protected int cacheSize;
    /**
     * Zeroed by init, recounted by a subclass load and incremented on each add.
     */
    protected int eventCount;
    /**
     * The whole package content. Event lists wrap arrays stored inside it, and init and
     * loadFromCache replace it outright.
     */
    protected JSONObject json;
    protected Context context;

    /**
     * One event as JSON with ID and label. It may also get a timestamp, extras, and either a count
     * or a duration, but not both.
     */
    public static class StatEvent {
        private JSONObject json = new JSONObject();
        private Integer accuracy;
        private Integer duration;

        public StatEvent(String eventId, String label) {
            try {
                json.put("", label);
                json.put("", eventId);
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Event init");
            }
        }

        public void setTimestamp() {
            try {
                json.put("", System.currentTimeMillis());
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Event setAcc");
            }
        }

        public void setAccuracy(int accuracy) {
            // Reports when a count or duration was already set, but still overwrites the value.
            StatLog.checkCondition(this.accuracy == null && duration == null, "com.leo.stat.internal.Package", "event :  reset acc");
            this.accuracy = accuracy;
            try {
                json.put("", this.accuracy.intValue());
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Event setAcc");
            }
        }

        public void setExtras(Map extras)
        {
            // A null or empty map leaves the event without an extras entry.
            if(extras == null || extras.size() == 0)
                return;

            JSONObject jsonExtra = new JSONObject();
            Set<Map.Entry<String, String>> entrys=(Set<Map.Entry<String, String>>)extras.entrySet();
            // Records whether any entry was stored, so a map whose entries all fail adds nothing.
            boolean empty = true;
            for(Map.Entry<String, String> entry:entrys){
                try {
                    jsonExtra.put(entry.getKey(), entry.getValue());
                    empty = false;
                }catch (JSONException e) {
                    StatLog.logException(e, "com.leo.stat.internal.Package", "invalid extra " + entry.getKey() + " : " + entry.getValue());
                }
            }

            if(!empty) {
                try {
                    json.put("", jsonExtra);
                } catch (JSONException e) {
                    StatLog.logException(e, "com.leo.stat.internal.Package", "invalid extra " + jsonExtra.toString());
                }
            }
        }

        /**
         * Returns 0 and logs when setTimestamp was never called.
         */
        public long getTime() {
            long time = 0;
            try {
                time = json.getLong("");
            } catch (JSONException e) {
                StatLog.logException(e, "com.leo.stat.internal.Package", "event getTime");
            }
            return time;
        }

        public void setDuration(int duration) {
            StatLog.checkCondition(accuracy == null && this.duration == null, "com.leo.stat.internal.Package", "event :  reset duration");
            this.duration = duration;
            try {
                json.put("", this.duration.intValue());
            } catch (JSONException e) {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Event setDuration");
            }
        }

        public JSONObject toJson() {
            return json;
        }
    }

    /**
     * An inner class so that addEvent can read this package's cacheSize and update its counters.
     */
    public class EventList {
        private JSONArray events;

        public EventList() {
            events = new JSONArray();
        }
        
        public EventList(JSONArray events) {
            this.events = events;
        }

        public JSONArray getArray() {
            return events;
        }

        public boolean addEvent(StatEvent event)
        {
            boolean needSend = true;
            // The limit is checked before adding, so the last accepted event can pass 2048000. For
            // example, at 2047990 a 500-character event is still added, reaching 2048490, and the
            // next event is dropped.
            if (getCacheSize() > 2048000) {
                needSend = false;
                StatLog.logError("com.leo.stat.internal.Package", "putEvent reach cache size limit, just drop the event");
            } else {
                events.put(event.toJson());
                onEventAdded(event);
            }
            // False tells the caller the event was dropped.
            return needSend;
        }

        public int size() {
            return events.length();
        }

        @Override
        public String toString() {
            return getArray().toString();
        }
    }

    public abstract EventList getEventList(int type, String extraName);
    
    public StatPackage(Context context) {
        this.context = context;
    }

    /**
     * Fixed at 2, and loadFromCache compares stored versions against it to decide whether to
     * migrate.
     */
    public final String getProtocolVersion() {
        return "2";
    }

    /**
     * A null info is reported, and the package is left without device data.
     */
    public void attachDeviceInfo(DeviceInfo deviceInfo) {
        try {
            JSONObject info = deviceInfo.getDeviceInfo();
            if (info != null) {
                json.put("dev", info);
            } else {
                StatLog.checkCondition(false, "com.leo.stat.internal.Package", "can't get device info");
            }

        } catch (JSONException e) {
            StatLog.logException(e, "com.leo.stat.internal.Package", "deviceInfo");
        }
    }

    /**
     * Final so every package gets the same header. Subclasses add their lists through onInit,
     * which runs even if a header put fails.
     */
    public final void init() {
        json = new JSONObject();
        try {
            json.put("", getProtocolVersion());
            json.put("", StatUtils.getAppVersion(context));
            json.put("", StatService.getAppId());
            json.put("", StatService.getMarketId());
            // The referrer is optional and left out when null.
            String refer = StatService.getInstallReferrer();
            if (refer != null) {
                json.put("", refer);
            }
            json.put("", StatUtils.getAndroidId(context));

            eventCount = 0;
        } catch (JSONException e) {
            StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package init");
        }
        onInit();
    }

    public void updateTimeStamp() {
        try {
            json.put("", System.currentTimeMillis());
        } catch (JSONException e) {
            StatLog.logException(e, "com.leo.stat.internal.Package", "updateTimeStamp");
        }
    }

    public int getEventCount() {
        return eventCount;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public String getAppVersion() {
        // Returned when the field is missing or unreadable.
        String version = "1.0.0";
        try {
            version = json.getString("");
        } catch (JSONException e) {
            StatLog.checkCondition(false, "com.leo.stat.internal.Package", "can't get app version from cached package " + e.getMessage());
        }
        return version;
    }

    private void onEventAdded(StatEvent event) {
        ++eventCount;
        // Grows by the event's serialized length, so an event that serializes to 120 characters
        // adds 120.
        cacheSize += event.toJson().toString().length();
    }

    /**
     * Subclass hook that builds empty event lists inside json after the header is written.
     */
    protected void onInit() {
    }

    /**
     * Subclass hook that rebinds event lists to stored JSON and recounts eventCount. Returning
     * false makes loadFromCache reinitialise.
     */
    protected boolean load() {
        return true;
    }

    /**
     * Subclass hook that adapts stored JSON from an older protocol. Returning false discards the
     * stored package.
     */
    protected boolean migrate(String fromVer, String toVer) {
        return true;
    }

    public final boolean loadFromCache(String cacheString) {
        String protocolVer;
        try {
            json = new JSONObject(cacheString);
            // cacheSize starts at the stored length so a reloaded package counts toward the limit,
            // and load sets eventCount.
            cacheSize = json.toString().length();
            eventCount = 0;
            protocolVer = json.getString("");

        } catch (JSONException e) {
            StatLog.logErrorWithTrace("com.leo.stat.internal.Package", "init from cache failed ", e);
            // Unparseable text or a missing version gives a fresh package and false, so callers
            // still hold a usable, empty package.
            init();
            return false;
        }
        // For example, a stored "1" against "2" calls migrate("1", "2"), and on success the
        // version is rewritten to 2 before load runs.
        if (!protocolVer.equals(getProtocolVersion())) {
            if (!migrate(protocolVer, getProtocolVersion())) {
                init();
                return false;
            } else {
                try {
                    json.put("", getProtocolVersion());
                } catch (Exception e) {
                    StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package update protocol version");
                }
            }
        }
        // A failed load also reinitialises and returns false, so only a fully loaded package
        // returns true.
        if (!load()) {
            init();
        } else {
            return true;
        }
        return false;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }

}
