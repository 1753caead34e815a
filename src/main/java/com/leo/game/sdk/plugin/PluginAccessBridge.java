/*
 * Keeps one binding to the plugin's service and hands the resulting IPluginBinder to listeners.
 * The constructor binds at once; PluginServiceConnection stores the binder and calls
 * notifyListeners, and listeners added after that are served immediately from the stored binder.
 */
package com.leo.game.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.leo.game.binder.IPluginBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PluginAccessBridge {

	private static volatile PluginAccessBridge instance;

	private String pluginPackage;
	private Context context;
	/**
	 * Set by PluginServiceConnection; null until the first connection and not reset on disconnect.
	 */
	IPluginBinder pluginService;
	private ServiceConnection connection = new PluginServiceConnection(this);
	private List<WeakReference<PluginBridgeListener>> listeners;

	private PluginAccessBridge(Context context, String pluginPackage) {
		this.context = context.getApplicationContext();
		this.pluginPackage = pluginPackage;
		listeners = new ArrayList<WeakReference<PluginBridgeListener>>();
		bindPluginService();
	}

	/**
	 * The package passed on the first call is bound for the process lifetime; later calls ignore
	 * both arguments.
	 */
	public static PluginAccessBridge getInstance(Context context,
			String pluginPackage) {
		if (instance == null) {
			synchronized (PluginAccessBridge.class) {
				if (instance == null) {
					instance = new PluginAccessBridge(context, pluginPackage);
				}
			}
		}
		return instance;
	}

	private static final String LOCK_LISTENER = "LOCK_LISTENER";

	/**
	 * Tells the listener of the plugin service once it connects, or at once if it has. The
	 * listener is held weakly, so the caller keeps it until then.
	 */
	public void addListener(PluginBridgeListener listener) {
		if (pluginService != null) {
			listener.onBridgeConnected(pluginService);
			return;
		}
		synchronized (LOCK_LISTENER) {
			listeners.add(new WeakReference<PluginBridgeListener>(listener));
		}
	}

	/**
	 * Runs each live listener on the calling thread, drops cleared references, then empties the
	 * list so each listener is told once.
	 */
	final void notifyListeners() {
		for (Iterator<WeakReference<PluginBridgeListener>> iterator = listeners
				.iterator(); iterator.hasNext();) {
			PluginBridgeListener listener = iterator.next().get();
			if (listener != null) {
				listener.onBridgeConnected(pluginService);
			} else if (listener == null) {
                synchronized (LOCK_LISTENER) {
				iterator.remove();
				}
			}
		}
		listeners.clear();
	}

	public static interface PluginBridgeListener {
		void onBridgeConnected(IPluginBinder pluginService);
	}

	/**
	 * setPackage makes the intent explicit, which bindService requires from Android 5.0 on;
	 * BIND_AUTO_CREATE starts the service if needed. A false result is only logged.
	 */
	public void bindPluginService() {
		Intent intent = new Intent("com.leo.game.gamecenter.aidl.PluginService");
		intent.setPackage(pluginPackage);
		boolean result = context.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		Log.d("PluginAccessBridge", "bindPluginService result = " + result);
	}

}
