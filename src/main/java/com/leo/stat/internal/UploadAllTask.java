package com.leo.stat.internal;

// posted when an upload is due: after the startup delay, when the interval has passed at start,
// on the upload timer, and when the network becomes available and the upload trigger time has passed
class UploadAllTask implements Runnable {
    /**
     * The work goes through the store, because uploadAll checks for the worker thread.
     */
    final TimedDataStore dataStore;

    UploadAllTask(TimedDataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void run() {
        // Reached from the startup path, the Timer thread and network changes, always through
        // workerHandler.
        StatLog.logDebug(this.dataStore.logTag(), "upload is due, try upload");

        // uploadAll also re-arms the periodic timer, so an upload on reconnect restarts the
        // interval.
        this.dataStore.uploadAll();
    }
}
