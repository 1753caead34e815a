/*
 * Declares a stat service instance that records events through named sessions:
 * getDefaultNamedSession gives the one named "", and createNamedSession gives others. Its Builder
 * creates the internal RealtimeStatService from the inherited context, name, URL and package
 * extras.
 */
package com.leo.stat;

import android.content.Context;

import com.leo.stat.internal.RealtimeStatService;

import java.util.Map;

public abstract class RealtimeStatServiceInstance extends StatServiceInstance {

    public static final String TAG = "com.leo.stat.RealtimeStatServiceInstance";

    public static final String DEFAULT_SESSION_NAME = "";

    public interface NamedSession {
        void commit();

        void commitAndDelete();

        void delete();

        String name();

        void onEvent(String eventId, String label, Map extra);

        void onEventAcc(String eventId, String label, int count, Map extra);

        void onEventDuration(String eventId, String label, int duration, Map extra);

        void onEventEnd(String eventId, String label, Map extra);

        void onEventStart(String eventId, String label);
    }

    public static class Builder extends StatServiceInstance.Builder {

        public Builder(Context context, String name) {
            super(context, name);
        }

        @SuppressWarnings("unchecked")
        @Override
        public StatServiceInstance build() {
            // initialize() runs inside build, so a builder never hands out an uninitialized
            // service; when it fails, build returns null and callers must check.
            RealtimeStatService service = new RealtimeStatService(this.context, this.name, this.url, packageExtra);
            return (service.initialize() ? service : null);
        }
    }

    /**
     * @return the default named session, the default session name is "".
     */
    public abstract NamedSession getDefaultNamedSession();

    public abstract NamedSession createNamedSession(String name);
}
