/*
 * Background load on the shared executor: installs the bundled plugin from assets when none is
 * installed, otherwise starts a server upgrade check and installs a newer local archive if
 * findValidPluginPath finds one.
 */
package com.leo.game.sdk.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.StorageUtil;
import com.leo.game.common.utils.Utility;
import com.morgoo.droidplugin.pm.PluginManager;

import java.io.File;

class PluginLoadTask implements Runnable {

  final GameCenterPluginManager manager;

  PluginLoadTask(GameCenterPluginManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    LogEx.i(GameCenterPluginManager.TAG, "startLoad");
    try {
      if (!PluginManager.getInstance()
          .isPluginPackage("com.leo.game.gamecenterplugin")) {
        LogEx.i(GameCenterPluginManager.TAG, "install plugin apk from assets");
        // This cache copy differs from the assetupdate copy findValidPluginPath makes and is
        // deleted right after the install call.
        String filePath = new File(manager.context.getCacheDir(),
            "com.leo.game.gamecenterplugin.zip").getPath();
        manager.copyAsset(manager.getAssetPluginPath(), filePath);
        LogEx.i(GameCenterPluginManager.TAG, "install plugin result = " +
            PluginManager.getInstance()
                .installPackage(filePath, 0));
        File file = new File(filePath);
        StorageUtil.deleteFile(file);
      } else {
        PackageInfo embededInfo = PluginManager.getInstance()
            .getPackageInfo("com.leo.game.gamecenterplugin",
                PackageManager.GET_SIGNATURES);
        if (embededInfo != null) {
          // Only the first signature is hashed, matching the first-signature comparison in
          // isNewerPluginArchive.
          manager.checkPluginUpdate(embededInfo.packageName,
              embededInfo.versionCode,
              Utility.MD5(embededInfo.signatures[0].toByteArray()));
        }
        // This picks up archives already on disk; a download started by the check above reaches
        // the plugin directory only through onStateChanged.
        String downloadPlugin = manager.findValidPluginPath();
        if (!TextUtils.isEmpty(downloadPlugin)) {
          manager.installPlugin(downloadPlugin);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
