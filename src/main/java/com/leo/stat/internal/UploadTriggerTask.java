package com.leo.stat.internal;

/**
 * Runs on the upload thread. Sends the files left from former uploads, oldest first; when all are
 * gone, the worker zips the live cache and sends it after them.
 */
class UploadTriggerTask implements Runnable {
    final TimedDataStore dataStore;

    UploadTriggerTask(TimedDataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void run() {
        // A false result leaves the live cache in place for the next round.
        if (dataStore.uploadFormerFiles()) {
            // Posted back because sendCachedPackage checks that it runs on the worker thread.
            dataStore.workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataStore.sendCachedPackage();
                }
            });
        }
    }
}
