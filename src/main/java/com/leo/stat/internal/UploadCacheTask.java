package com.leo.stat.internal;

/**
 * Runs on the upload thread. Uploads the zipped cache and, once it is gone, keeps the upload time
 * in memory and under the store's last-upload key.
 */
class UploadCacheTask implements Runnable {
    final TimedDataStore dataStore;
    final DataStore.UploadFile file;

    UploadCacheTask(TimedDataStore dataStore, DataStore.UploadFile file) {
        this.dataStore = dataStore;
        this.file = file;
    }

    @Override
    public void run() {
        // After a failed upload neither value changes, so the next due check still measures from
        // the last success.
        if (dataStore.uploadFile(file)) {
            long now = System.currentTimeMillis();
            // Written on the upload thread; onNetworkChanged and onStarted read it elsewhere.
            dataStore.lastUploadTime = now;
            dataStore.preferences.edit().putLong(dataStore.namespace.qualifyPrefKey(TimedDataStore.KEY_LAST_UPLOAD_TIME), now).apply();
        }
    }
}
