package com.leo.stat.internal;

import com.leo.stat.TimingStatServiceInstance;

/** Test helper: how many events a timing instance's store holds. */
public class StatEvents {
    /**
     * Reaches through implementation fields; this works only for instances whose store is a
     * TimedDataStore.
     */
    public static int count(TimingStatServiceInstance instance) {
        return ((TimedDataStore) ((TimingStatServiceInstanceImpl) instance).service.delegate).eventCache.getEventCount();
    }
}
