/*
 * Service connection for PluginAccessBridge: converts the raw binder to IPluginBinder, stores it
 * on the bridge and then notifies the listeners, in that order so they receive a non-null binder.
 */
package com.leo.game.sdk.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.leo.game.binder.IPluginBinder;

class PluginServiceConnection implements ServiceConnection {

  final PluginAccessBridge bridge;

  PluginServiceConnection(PluginAccessBridge bridge) {
    this.bridge = bridge;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Log.i("PluginAccessBridge",
        "onServiceConnected ComponentName = " + name + ", service = " + service);
    bridge.pluginService = IPluginBinder.Stub.asInterface(service);
    bridge.notifyListeners();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only logs; the bridge keeps its stored binder.
    Log.i("PluginAccessBridge", "onServiceDisconnected ComponentName = " + name);
  }
}
