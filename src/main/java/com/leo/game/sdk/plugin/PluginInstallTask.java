/*
 * Background job, queued by openPlugin, that installs the downloaded zip found newer than the
 * installed plugin.
 */
package com.leo.game.sdk.plugin;

class PluginInstallTask implements Runnable {

  final GameCenterPluginManager manager;

  PluginInstallTask(GameCenterPluginManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    manager.installPlugin(manager.getPluginFile()
        .getPath());
  }
}
