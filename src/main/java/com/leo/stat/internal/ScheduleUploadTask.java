package com.leo.stat.internal;

/**
 * Runs on the worker at start when the upload interval has not passed yet: arms the upload timer
 * for the rest of the interval.
 */
class ScheduleUploadTask implements Runnable {
    final TimedDataStore dataStore;
    final int delay;

    ScheduleUploadTask(TimedDataStore dataStore, int delay) {
        this.dataStore = dataStore;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Called on the worker thread, with the delay exactly as given to the constructor.
        dataStore.scheduleUpload(delay);
    }
}
