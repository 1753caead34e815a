/*
 * Every record call passes straight through to the DataStore delegate. The only state of its own
 * is the map of pending start times, which is guarded by synchronizing on the map itself and pairs
 * each startEvent with its endEvent.
 */
package com.leo.stat.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Records events into a DataStore under a cache key. A timed event is kept from startEvent until
 * the matching endEvent, which records the elapsed milliseconds as its value.
 */
public class BaseStatService {
    protected Context context;
    protected DataStore delegate;
    /**
     * Raw map from the timedKey string to a Long nanoTime start. An entry leaves only when
     * endEvent removes it, so a start that never gets an end stays here.
     */
    private final HashMap startTimes = new HashMap();

    public BaseStatService(Context context, DataStore delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public boolean initialize() {
        return delegate.start();
    }

    public String name() {
        return delegate.getName();
    }

    public void recordEvent(String key, String eventId, String label, int type, String profile, Map extra) {
        delegate.recordEvent(key, eventId, label, type, profile, extra);
    }

    public void recordEventWithCount(String key, String eventId, String label, int count, int type, String profile, Map extra) {
        delegate.recordEventWithCount(key, eventId, label, count, type, profile, extra);
    }

    public void recordEventWithDuration(String key, String eventId, String label, int duration, int type, String profile, Map extra) {
        delegate.recordEventWithValue(key, eventId, label, duration, type, profile, extra);
    }

    private static String timedKey(String key, String eventId, String label, int type, String profile) {
        // Joins the five fields with newlines, so a start and an end match only when all five are
        // equal. A null field turns into the text "null".
        return key + "\n" + eventId + "\n" + label + "\n" + type + "\n" + profile;
    }

    public void startEvent(String key, String eventId, String label, int type, String profile) {
        synchronized (startTimes) {
            // Starting the same key again overwrites the earlier start time.
            startTimes.put(timedKey(key, eventId, label, type, profile), System.nanoTime());
        }
    }

    public void endEvent(String key, String eventId, String label, int type, String profile, Map extra) {
        Long start;
        synchronized (startTimes) {
            start = (Long) startTimes.remove(timedKey(key, eventId, label, type, profile));
        }
        StatLog.checkCondition(start != null, "com.leo.stat.internal.BaseStatService", "end event " + eventId + " without start");
        if (start != null) {
            // Nanoseconds divided by 1,000,000 give milliseconds, then the result is cast to int.
            // For example, a start at 5,000,000,000 ns and an end at 5,250,000,000 ns record 250.
            recordEventWithDuration(key, eventId, label, (int) ((System.nanoTime() - start) / 1000000), type, profile, extra);
        }
    }
}
