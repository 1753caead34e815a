/*
 * Forwards network connectivity broadcasts to every store registered in the shared global by
 * calling its onNetworkChanged hook. Broadcasts that arrive within one second of the global's
 * creation are dropped.
 */
package com.leo.stat.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

class ConnectivityReceiver extends BroadcastReceiver {

	final DataStore.DataStoreGlobal dataStoreGlobal;

	ConnectivityReceiver(DataStore.DataStoreGlobal dataStoreGlobal) {
		super();
		this.dataStoreGlobal = dataStoreGlobal;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			StatLog.logDebug("com.leo.stat.internal.DataStore", "receive ConnectivityManager.CONNECTIVITY_ACTION");
			// Elapsed nanoseconds divided by 1000000 give milliseconds. A broadcast 800000000 ns
			// after creation is 800 ms, which is not above 1000, so it is ignored and no store is
			// notified.
			if ((System.nanoTime() - dataStoreGlobal.createdNanos) / 1000000 > 1000) {
				for (DataStore store : (ArrayList<DataStore>)dataStoreGlobal.dataStores) {
					store.onNetworkChanged();
				}
			} else {
				StatLog.logDebug("com.leo.stat.internal.DataStore", "ignore first ConnectivityManager.CONNECTIVITY_ACTION");
			}
		}
	}

}
