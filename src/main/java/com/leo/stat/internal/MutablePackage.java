/*
 * Package type with a single event list plus an extras object copied from a string map at
 * construction. Both init and loading from cache write that extras object into the package JSON,
 * so a reloaded package carries this instance's extras rather than the stored ones. Only list type
 * 0 is valid.
 */
package com.leo.stat.internal;

import android.content.Context;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MutablePackage extends StatPackage {
    private EventList events;
    private JSONObject extra = new JSONObject();

    public MutablePackage(Context context, Map extra) {
        super(context);
        if (extra != null) {
            Set<Map.Entry<String, String>> entrys = (Set<Map.Entry<String, String>>) extra.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                try {
                    this.extra.put(entry.getKey(), entry.getValue());
                }catch (JSONException e)
                {
                    // A bad entry is reported and skipped, and the remaining entries are still
                    // copied.
                    StatLog.checkCondition(false, "com.leo.stat.internal.Package", "init package extra");
                }
            }
        }

    }

    @Override
    public EventList getEventList(int type, String extraName) {
        // Any other type is reported, but the single list is still returned.
        StatLog.checkCondition(type == 0, "com.leo.stat.internal.Package", "invalid type");
        return events;
    }

    @Override
    protected boolean load() {
        try {
            events = new EventList(json.getJSONArray(""));
            json.put("", this.extra);
        } catch (Exception e) {
            StatLog.checkCondition(false, "com.leo.stat.internal.Package", "load mutable package");
            // Any failure returns false, so the caller reinitialises. eventCount is set only after
            // a successful load.
            return false;
        }
        eventCount = events.size();
        return true;
    }

    @Override
    protected void onInit() {
        events = new EventList();
        try {
            json.put("", events.getArray());
        } catch (JSONException e) {
            StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package init");
        }
        try {
            json.put("",this.extra);
        } catch (JSONException e) {
            StatLog.checkCondition(false, "com.leo.stat.internal.Package", "Package init");
        }

    }

    /**
     * Every package this factory creates gets the same extras map, copied into its own JSON.
     */
    static class MutablePackageFactory implements PackageFactory {
        private Map extra;
        
        public MutablePackageFactory(Map extra) {
            this.extra = extra;
        }

        @Override
        public StatPackage create(Context context) {
            return new MutablePackage(context, extra);
        }
    }
}
