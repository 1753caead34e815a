package com.leo.stat.internal;

import android.os.HandlerThread;

/**
 * The thread on which TimedDataStore writes its cache file.
 */
class FlushThread extends HandlerThread {
    /**
     * Keeps a reference to the store that owns this thread.
     */
    final TimedDataStore dataStore;

    FlushThread(TimedDataStore dataStore, String name, int priority) {
        super(name, priority);
        this.dataStore = dataStore;
    }
}
