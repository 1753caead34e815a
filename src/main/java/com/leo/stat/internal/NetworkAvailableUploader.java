package com.leo.stat.internal;

// posted when the network becomes available and the upload trigger time has passed
class NetworkAvailableUploader implements Runnable {
    final DataStore2 dataStore;

    NetworkAvailableUploader(DataStore2 dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void run() {
        StatLog.logDebug(this.dataStore.logTag(), "network changed to available and last success upload time is out of trigger time, try upload");

        // uploadAll also re-arms the periodic timer, so an upload on reconnect restarts the
        // interval.
        this.dataStore.uploadAll();
    }
}
