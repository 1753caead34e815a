/*
 * Null-object realtime service, handed out when a realtime instance cannot be built. Each service
 * method reports a failed condition through StatLog and returns a harmless value. The sessions it
 * returns are one shared object whose methods only log an error, so callers can keep calling
 * without null checks.
 */
package com.leo.stat.internal;

import com.leo.stat.RealtimeStatServiceInstance;

import java.util.Map;

public class NullRealtimeStatService extends RealtimeStatServiceInstance {
    /**
     * A single stateless session is shared by every caller, since none of its methods keeps any
     * data.
     */
    private static NullRealtimeSession nullSession = new NullRealtimeSession();

    @Override
    public NamedSession createNamedSession(String name) {
        // Returns the shared null session rather than null, so a chained call such as
        // createNamedSession(name).onEvent(...) logs again instead of throwing.
        StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on an null RealtimeStatServiceInstance instance");
        return getNullSession();
    }

    @Override
    public NamedSession getDefaultNamedSession() {
        // Behaves like createNamedSession: there is no real default session, so the shared null
        // session is returned.
        StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on an null RealtimeStatServiceInstance instance");
        return getNullSession();
    }

    @Override
    public boolean initialize() {
        StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on an null RealtimeStatServiceInstance instance");
        // false tells the caller that the service did not start.
        return false;
    }

    @Override
    public String name() {
        StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on an null RealtimeStatServiceInstance instance");
        return null;
    }

    /**
     * Every override logs the same error and drops its arguments; name() answers null.
     */
    static class NullRealtimeSession implements NamedSession {

        @Override
        public void commit() {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void commitAndDelete() {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void delete() {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public String name() {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
            return null;
        }

        @Override
        public void onEvent(String eventId, String label, Map attributes) {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void onEventAcc(String eventId, String label, int accumulation, Map attributes) {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void onEventDuration(String eventId, String label, int duration, Map attributes) {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void onEventEnd(String eventId, String label, Map attributes) {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }

        @Override
        public void onEventStart(String eventId, String label) {
            StatLog.logError(RealtimeStatServiceInstance.class.getName(), "call method on a null realtime session");
        }
    }


    public static NamedSession getNullSession() {
        return nullSession;
    }
}
