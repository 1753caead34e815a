/*
 * Waiter queued by openPlugin while a newer downloaded archive installs; when told, it opens the
 * plugin activity.
 */
package com.leo.game.sdk.plugin;

class PluginUpdateWaiter implements GameCenterPluginManager.PluginReadyListener {

  final GameCenterPluginManager manager;

  PluginUpdateWaiter(GameCenterPluginManager manager) {
    this.manager = manager;
  }

  @Override
  public void onPluginReady() {
    manager.startPluginActivity();
  }
}
