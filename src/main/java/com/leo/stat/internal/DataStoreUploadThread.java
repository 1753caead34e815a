/*
 * Upload thread for one store. Once its looper is ready, it copies the upload URL from the config
 * into the store, so uploadUrl is set before any task posted to uploadHandler runs.
 */
package com.leo.stat.internal;

import android.os.HandlerThread;

class DataStoreUploadThread extends HandlerThread {
	final DataStoreWorkerThread workerThread;

	DataStoreUploadThread(DataStoreWorkerThread workerThread, String name, int priority) {
		super(name, priority);
		this.workerThread = workerThread;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		workerThread.dataStore.uploadUrl = workerThread.dataStore.config.getUploadUrl();
		StatLog.logDebug(workerThread.dataStore.logTag(), "upload thread ready to work");
	}

}
