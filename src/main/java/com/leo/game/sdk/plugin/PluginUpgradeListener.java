/*
 * Handles the server's answer to the plugin upgrade check: any result marks the check done, and a
 * usable one starts the archive download.
 */
package com.leo.game.sdk.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.sdk.network.protocol.data.PluginUpgradeResult;

class PluginUpgradeListener implements HttpListener<PluginUpgradeResult> {

  final GameCenterPluginManager manager;
  final String packageName;
  final int minVersionCode;

  PluginUpgradeListener(GameCenterPluginManager manager, String packageName, int version) {
    this.manager = manager;
    this.packageName = packageName;
    this.minVersionCode = version;
  }

  public void onUpgradeResult(PluginUpgradeResult result) {
    // The floor is inclusive: installed 5 and offered 5 still downloads, but findValidPluginPath
    // later deletes that zip as not newer. A result for another package, or with an empty URL, is
    // dropped.
    manager.upgradeChecked = true;
    if (result != null
        && result.data != null
        && TextUtils.equals(result.data.packageName, packageName)
        && result.data.versionCode >= minVersionCode
        && !TextUtils.isEmpty(result.data.url)) {
      manager.downloadPlugin(result.data.url);
    }
  }

  @Override
  public void onError(HttpListener.HttpError error, String message) {
    // Errors leave upgradeChecked false, so the next load checks again.
    Log.i(GameCenterPluginManager.TAG, "checkPluginUpdate failed : " + message);
  }

  @Override
  public void onResult(PluginUpgradeResult result) {
    onUpgradeResult(result);
  }
}
