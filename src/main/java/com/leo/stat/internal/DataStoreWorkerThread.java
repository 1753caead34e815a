/*
 * Worker thread for one store. When its looper is ready, it runs onWorkerPrepared, then creates
 * and starts the upload thread and its handler, then runs onWorkerReady. uploadHandler is
 * therefore null during onWorkerPrepared and set by onWorkerReady.
 */
package com.leo.stat.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

class DataStoreWorkerThread extends HandlerThread {
	final DataStore dataStore;

	DataStoreWorkerThread(DataStore dataStore, String name, int priority) {
		super(name, priority);
		this.dataStore = dataStore;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		dataStore.onWorkerPrepared();
		dataStore.uploadThread = new DataStoreUploadThread(this, dataStore.namespace.qualifyKey("com.leo.stat.datastore.upload"), Process.THREAD_PRIORITY_BACKGROUND);
		dataStore.uploadThread.start();
		dataStore.uploadHandler = new Handler(dataStore.uploadThread.getLooper());
		StatLog.logDebug(dataStore.logTag(), "upload thread handler initialized");
		dataStore.onWorkerReady();
		StatLog.logDebug(dataStore.logTag(), "worker thread ready to work");
	}
}
