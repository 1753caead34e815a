/*
 * Maps a public event and page API onto BaseStatService. Event calls pass the fixed cache key,
 * with extraType as the profile argument. Page calls, by name or by Activity, go to the abstract
 * startPage and endPage that a subclass implements.
 */
package com.leo.stat.internal;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The default service's event API. Its store keeps one package, so every event goes under the
 * same cache key; extraType names the list of profile 13.
 */
public abstract class EventStatService extends BaseStatService {
    /**
     * Every record and timer call here passes this key, so a start and its end from this class
     * differ only in the other four fields.
     */
    private static final String CACHE_KEY = "default";

    public EventStatService(Context context, DataStore delegate) {
        super(context, delegate);
    }

    protected void logEventWithCount(String eventId, String label, int count, int type, String profile, Map extra) {
        recordEventWithCount(CACHE_KEY, eventId, label, count, type, profile, extra);
    }

    protected void beginTimedEvent(String eventId, String label, int type, String profile) {
        startEvent(CACHE_KEY, eventId, label, type, profile);
    }

    protected void logDuration(String eventId, String label, int type, String profile, Map extra) {
        endEvent(CACHE_KEY, eventId, label, type, profile, extra);
    }

    public void onEvent(String eventId, String label, int count, int type, String extraType, Map extra) {
        logEventWithCount(eventId, label, count, type, extraType, extra);
    }

    public void onEventDuration(String eventId, String label, int duration, int type, String extraType, Map extra) {
        recordEventWithDuration(CACHE_KEY, eventId, label, duration, type, extraType, extra);
    }

    public void onEventStart(String eventId, String label, int type, String extraType) {
        beginTimedEvent(eventId, label, type, extraType);
    }

    /**
     * Ends the timer that onEventStart began with the same eventId, label, type and extraType. If
     * any of these differs, there is no match and nothing is recorded.
     */
    public void onEventEnd(String eventId, String label, int type, String extraType, Map extra) {
        logDuration(eventId, label, type, extraType, extra);
    }

    public abstract void startPage(Activity page);

    public abstract void startPage(String name);

    public abstract void endPage(Activity page);

    public abstract void endPage(String name);

    public void onPageStart(String pageName) {
        startPage(pageName);
    }

    public void onPageEnd(String pageName) {
        endPage(pageName);
    }

    /**
     * onResume starts and onPause ends the page for the Activity, so each resume should be
     * followed by a pause for the same Activity.
     */
    public void onResume(Activity activity) {
        startPage(activity);
    }

    public void onPause(Activity activity) {
        endPage(activity);
    }
}
