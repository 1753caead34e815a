/*
 * Each override returns right after its report, so no event is stored or timed. Callers get false
 * from initialize and null from name.
 */
package com.leo.stat.internal;

import com.leo.stat.TimingStatServiceInstance;

import java.util.Map;

/**
 * Stands in for a Timing instance that could not be built: each call only reports the misuse.
 */
public class NullTimingStatServiceInstance extends TimingStatServiceInstance {

    @Override
    public boolean initialize() {
        // A false condition makes checkCondition report the message every time. The tag is the
        // parent class name, so reports read as coming from the public type.
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
        return false;
    }

    @Override
    public String name() {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
        // Callers that use name() as a key must handle null here.
        return null;
    }

    @Override
    public void onEvent(String eventId, String label, Map extra) {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
    }

    @Override
    public void onEventAcc(String eventId, String label, int count, Map extra) {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
    }

    @Override
    public void onEventDuration(String eventId, String label, int duration, Map extra) {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
    }

    @Override
    public void onEventEnd(String eventId, String label, Map extra) {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
    }

    /**
     * No start time is stored, so a later onEventEnd has nothing to end, and both calls only
     * report.
     */
    @Override
    public void onEventStart(String eventId, String label) {
        StatLog.checkCondition(false, TimingStatServiceInstance.class.getName(), "call method on an null TimingStatServiceInstance instance");
    }
}
