/*
 * Real-time analytics entry point that groups events into named sessions, each backed by a package
 * of the same name in a PackageService. A default session is registered in initialize. Other
 * sessions are created by name and tracked in a map guarded by its own lock, so a name can be live
 * only once. Session methods forward to one shared EventStatInstance, and a deleted session
 * rejects every further call.
 */
package com.leo.stat.internal;

import android.content.Context;

import com.leo.stat.RealtimeStatServiceInstance;
import com.leo.stat.StatService;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RealtimeStatService extends RealtimeStatServiceInstance {
    private DefaultNamedSession defaultSession;
    private HashMap namedSessions = new HashMap();
    private EventStatInstance service;

    /**
     * Debug mode swaps in the shorter-timeout options, and the retry settings stay the same.
     */
    private static PackageService.ServiceOptions createOptions(URL url) {
        PackageService.ServiceOptions options;
        if (!StatService.isDebugOn()) {
            options = new PackageService.ServiceOptions(url);
        } else {
            options = new PackageService.DebugServiceOptions(url);
        }

        return options;
    }

    public RealtimeStatService(Context context, String name, URL url, Map extra) {
        // Every package in this service is created with the same extras map.
        service = new EventStatInstance(context, new PackageService(context, name, createOptions(url), new MutablePackage.MutablePackageFactory(extra)));
    }

    @Override
    public boolean initialize() {
        // If the underlying service fails to start, no default session is made and
        // getDefaultNamedSession returns null.
        if (!service.initialize()) {
            return false;
        }
        defaultSession = new DefaultNamedSession("");
        // Once registered, its name is refused as a duplicate by createNamedSession.
        namedSessions.put("", defaultSession);
        service.createPackage("");
        return true;
    }

    class NamedSessionImpl implements NamedSession {
        private final String sessionName;
        /**
         * Set by commitAndDelete or delete and never cleared. After that, each method reports a
         * failed condition and does nothing.
         */
        private boolean deleted;

        public NamedSessionImpl(String name) {
            sessionName = name;
        }

        @Override
        public String name() {
            return sessionName;
        }

        @Override
        public void commit() {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            // Commits but keeps the package, which CommitTask reinitialises for further events.
            service.commitPackage(name(), false);
        }

        @Override
        public void commitAndDelete() {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            // The flag is set and the name removed before the commit is queued, so
            // createNamedSession accepts that name again at once.
            deleted = true;
            synchronized (namedSessions) {
                namedSessions.remove(name());
            }
            service.commitPackage(name(), true);
        }

        @Override
        public void delete() {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            deleted = true;
            synchronized (namedSessions) {
                namedSessions.remove(name());
            }
            // Unlike commitAndDelete, nothing is committed before the package is deleted.
            service.deletePackage(name());
        }

        @Override
        public void onEvent(String eventId, String label, Map extras) {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            service.recordEvent(name(), eventId, label, 0, null, extras);
        }

        @Override
        public void onEventDuration(String eventId, String label, int duration, Map extras) {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            service.recordEventWithDuration(name(), eventId, label, duration, 0, null, extras);
        }

        @Override
        public void onEventAcc(String eventId, String label, int count, Map extras) {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            service.recordEventWithCount(name(), eventId, label, count, 0, null, extras);
        }

        @Override
        public void onEventStart(String eventId, String label) {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            service.startEvent(name(), eventId, label, 0, null);
        }

        @Override
        public void onEventEnd(String eventId, String label, Map extras) {
            if (deleted) {
                StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call method on a deleted named session " + name());
                return;
            }
            service.endEvent(name(), eventId, label, 0, null, extras);
        }
    }

    /**
     * Default session: commit and event methods work as usual, but both delete variants only
     * report a failed condition, so the session stays registered.
     */
    class DefaultNamedSession extends NamedSessionImpl {

        public DefaultNamedSession(String name) {
            super(name);
        }

        @Override
        public void commitAndDelete() {
            StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call delete on default named session");
        }

        @Override
        public void delete() {
            StatLog.checkCondition(false, RealtimeStatServiceInstance.class.getName(), "call delete on default named session");
        }
    }

    @Override
    public NamedSession getDefaultNamedSession() {
        return defaultSession;
    }

    @Override
    public NamedSession createNamedSession(String name) {
        NamedSessionImpl session;
        // The check and the insert share one lock, so two threads creating the same name cannot
        // both succeed.
        synchronized (namedSessions) {
            NamedSessionImpl namedSession = (NamedSessionImpl)namedSessions.get(name);
            if (namedSession != null) {
                StatLog.logError(RealtimeStatServiceInstance.class.getName(), "create dumplicated named session with name " + name);
                // A duplicate gets the shared null session rather than the existing one, and no
                // package is created.
                return NullRealtimeStatService.getNullSession();
            }
            session = new NamedSessionImpl(name);
            namedSessions.put(name, session);
        }
        // The package is requested outside the lock, after the session is registered.
        service.createPackage(session.name());
        return session;
    }

    @Override
    public String name() {
        return service.name();
    }
}
