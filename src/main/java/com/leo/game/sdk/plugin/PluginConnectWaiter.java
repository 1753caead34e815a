/*
 * Waiter queued by openPlugin while the host or plugin is not ready; when told, it opens the
 * plugin activity.
 */
package com.leo.game.sdk.plugin;

class PluginConnectWaiter implements GameCenterPluginManager.PluginReadyListener {

  final GameCenterPluginManager manager;

  PluginConnectWaiter(GameCenterPluginManager manager) {
    this.manager = manager;
  }

  @Override
  public void onPluginReady() {
    manager.startPluginActivity();
  }
}
