package com.leo.stat.internal;

import android.os.HandlerThread;

/**
 * The thread on which DataStore2 writes its cache file.
 */
class FlushThread extends HandlerThread {
    final DataStore2 dataStore;

    FlushThread(DataStore2 dataStore, String name, int priority) {
        super(name, priority);
        this.dataStore = dataStore;
    }
}
