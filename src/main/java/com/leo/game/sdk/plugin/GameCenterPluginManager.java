/*
 * Keeps the game-center plugin installed, up to date and openable inside the plugin host, and
 * launches its entry activity. Construction registers a package broadcast receiver and a download
 * listener, then either loads the plugin at once or waits for the host's service connection.
 * Loading runs PluginLoadTask, which installs the bundled asset or looks for a newer archive. A
 * server upgrade answer leads to downloadPlugin, and onStateChanged moves the finished file into
 * the plugin directory for a later install. openPlugin either starts the activity or queues a
 * waiter that the connection callback or the package-added broadcast runs, after which both waiter
 * lists are emptied.
 */
package com.leo.game.sdk.plugin;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.leo.game.common.db.Download;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.downloads.DownloadManager;
import com.leo.game.common.utils.StorageUtil;
import com.leo.game.common.utils.ThreadManager;
import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.network.protocol.task.PluginUpgradeTask;
import com.morgoo.droidplugin.pm.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GameCenterPluginManager
    implements ServiceConnection, DownloadManager.OnStateChangeListener {

  static final String TAG = "GameCenterPluginManager";

  /**
   * Single process-wide instance, built lazily by getInstance with double-checked locking;
   * volatile so other threads see the fully built object.
   */
  private static volatile GameCenterPluginManager instance;

  /**
   * Application context, so the singleton does not hold an Activity; PluginLoadTask also reads it
   * for the cache directory.
   */
  Context context;

  private DownloadManager downloadManager;
  /**
   * The archive download in progress, reused when the same URL is asked for again; set back to
   * null once onStateChanged has moved the finished file.
   */
  Download pendingDownload;

  /**
   * Weak references to the waiters to run when the plugin becomes ready; cleared entries are
   * pruned on add and on notify.
   */
  private List<WeakReference<PluginReadyListener>> listeners;
  // Holds the waiters until they are told: openPlugin creates them inline, so nothing else does.
  private final List<PluginReadyListener> waiting = new ArrayList<>();
  static final String LOCK_LISTENER = "LOCK_LISTENER";
  private PackageChangeReceiver receiver;

  /**
   * Set by PluginUpgradeListener only when the server answers, so after an error each later load
   * asks the server again.
   */
  boolean upgradeChecked = false;

  /**
   * Only reached from getInstance. If the host service is already connected the load starts now;
   * otherwise this object is registered so onServiceConnected starts it.
   */
  private GameCenterPluginManager(Context context) {
    this.context = context.getApplicationContext();
    listeners = new ArrayList<>();
    receiver = new PackageChangeReceiver();
    receiver.register(this.context);
    downloadManager = DownloadManager.getInstance(this.context);
    downloadManager.registerOnStateChangeListener(this);
    if (PluginManager.getInstance()
        .isConnected()) {
      loadPluginAsync();
    } else {
      PluginManager.getInstance()
          .addServiceConnection(this);
    }
  }

  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static GameCenterPluginManager getInstance(Context context) {
    if (instance == null) {
      synchronized (PluginAccessBridge.class) {
        if (instance == null) {
          instance = new GameCenterPluginManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Adds a waiter unless the same object is already registered, compared by identity; null is
   * ignored and cleared references met during the scan are removed. The strong copy in waiting is
   * what keeps a waiter reachable while only the weak list points at it.
   */
  private synchronized void addListener(PluginReadyListener listener) {
    if (listener == null) {
      return;
    }
    for (Iterator<WeakReference<PluginReadyListener>> iterator = listeners.iterator();
        iterator.hasNext(); ) {
      PluginReadyListener registered = iterator.next()
          .get();
      if (registered != null) {
        if (registered == listener) {
          return;
        }
      } else if (registered == null) {
        synchronized (LOCK_LISTENER) {
          iterator.remove();
        }
      }
    }
    synchronized (LOCK_LISTENER) {
      listeners.add(new WeakReference<>(listener));
      waiting.add(listener);
    }
  }

  /**
   * 查找服务器是否有适配当前版本的插件升级版
   *
   * @param packageName 插件package name
   * @param versionCode 当前本地安装的插件版本号
   * @param signMD5 插件包签名的md5
   */
  final void checkPluginUpdate(String packageName, int versionCode, String signMD5) {
    // Once a server answer has set upgradeChecked, later loads skip the request; the installed
    // versionCode goes to the listener as the floor for an acceptable upgrade.
    if (!upgradeChecked) {
      PluginUpgradeListener httpListener =
          new PluginUpgradeListener(this, packageName, versionCode);
      new PluginUpgradeTask(httpListener, packageName, versionCode, signMD5).execute();
    }
  }

  /**
   * 将asset资源文件复制到指定路径
   */
  final void copyAsset(String assetFilePath, String filePath) {
    // Parent directories are created first because FileOutputStream does not create them. An
    // IOException is only printed, so callers learn of a failure by whether the target file
    // exists.
    final File file = new File(filePath);
    file.getParentFile()
        .mkdirs();
    try (InputStream in = context.getAssets()
        .open(assetFilePath);
        FileOutputStream fileOutputStream = new FileOutputStream(file)) {
      byte[] buffer = new byte[1024];
      int size = 0;
      while ((size = in.read(buffer)) != -1) {
        fileOutputStream.write(buffer, 0, size);
      }
      fileOutputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * True only when the plugin is installed, the archive exists and parses, its package name and
   * first signature match the installed plugin's, and its versionCode is higher: installed 12 and
   * archive 13 gives true, archive 12 gives false. A RemoteException yields false.
   */
  private boolean isNewerPluginArchive(String zipPluginPath) {
    boolean ret = false;
    try {
      if (PluginManager.getInstance()
          .isPluginPackage("com.leo.game.gamecenterplugin")) {
        File file = new File(zipPluginPath);
        if (file.exists()) {
          PackageInfo embededInfo = PluginManager.getInstance()
              .getPackageInfo("com.leo.game.gamecenterplugin",
                  PackageManager.GET_SIGNATURES);
          PackageInfo info = context.getPackageManager()
              .getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
          if (info != null) {
            LogEx.i(TAG, "update plugin info : " +
                info.packageName + ", " +
                info.versionCode + ", " +
                info.versionName + ", " +
                info.applicationInfo);
          }
          if (info != null
              && embededInfo != null
              && TextUtils.equals(info.packageName, embededInfo.packageName)
              && info.signatures != null
              && info.signatures.length > 0
              && embededInfo.signatures != null
              && embededInfo.signatures.length > 0
              && TextUtils.equals(info.signatures[0].toCharsString(),
              embededInfo.signatures[0].toCharsString())) {
            if (info.versionCode > embededInfo.versionCode) {
              ret = true;
            }
          }
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Earlier downloads aimed at the temp file are checked: one with the same URL becomes
   * pendingDownload and is restarted, and those with a different URL are deleted.
   */
  final void downloadPlugin(String url) {
    Collection<Download> downloads = downloadManager.getAllDownloads();
    if (downloads != null && downloads.size() > 0) {
      for (Download download : downloads) {
        if (TextUtils.equals(download.getDownloadFilePath(),
            getTmpDownloadFile().getPath())) {
          if (TextUtils.equals(url, download.getUri())) {
            pendingDownload = download;
          } else {
            downloadManager.delete(download.getId());
          }
        }
      }
    }
    // pendingDownload may also be left over from an earlier call, in which case that download is
    // restarted even when no stored download matched.
    if (pendingDownload != null) {
      downloadManager.start(pendingDownload);
    } else {
      Download download = new Download();
      download.setUri(url);
      // Downloads write to the .tmp name and are renamed to the final zip only on FINISH, so
      // findValidPluginPath, which looks only at the final name, does not see a partial file.
      download.setFileName("com.leo.game.gamecenterplugin.zip.tmp");
      download.setFileDir(getPluginDir());
      // A new download is recorded as pending only when start returns something other than -1.
      if (downloadManager.start(download) != -1L) {
        pendingDownload = download;
      }
    }
  }

  /**
   * Path relative to the APK assets, opened through the AssetManager in copyAsset.
   */
  final String getAssetPluginPath() {
    StringBuilder assetPluginBuilder = new StringBuilder("plugin")
        .append(File.separator)
        .append("com.leo.game.gamecenterplugin.zip");
    return assetPluginBuilder.toString();
  }

  /**
   * 安装插件
   *
   * @param plugin 插件文件路径,可能来自asset,也可能是下载回来的文件
   */
  final void installPlugin(String plugin) {
    // Used for both asset copies and downloaded archives. The source file is deleted after the
    // call whether or not installation succeeded, but not when installPackage throws
    // RemoteException.
    LogEx.i(TAG, "update plugin apk from download file");
    try {
      LogEx.i(TAG, "install plugin result = " +
          PluginManager.getInstance()
              .installPackage(plugin, 0x02));
      StorageUtil.deleteFile(new File(plugin));
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  final File getPluginFile() {
    return new File(getPluginDir() + File.separator + "com.leo.game.gamecenterplugin.zip");
  }

  /**
   * Copies the bundled asset to cache/assetupdate on each call so its version can be compared with
   * the installed one; the path is returned even if the copy failed.
   */
  private String extractAssetPluginToCache() {
    StringBuilder assetPluginBuilder = new StringBuilder(context.getCacheDir()
        .toString()).append(File.separator)
        .append("assetupdate")
        .append(File.separator)
        .append("com.leo.game.gamecenterplugin.zip");
    String filePath = new File(assetPluginBuilder.toString()).getPath();
    copyAsset(getAssetPluginPath(), filePath);
    return filePath;
  }

  private File getTmpDownloadFile() {
    return new File(getPluginDir() + File.separator + "com.leo.game.gamecenterplugin.zip.tmp");
  }

  private void deletePluginFile() {
    StorageUtil.deleteFile(getPluginFile());
  }

  /**
   * 查找可用并且比已安装版本更新的插件
   *
   * @return 查找到的地址
   */
  final String findValidPluginPath() {
    // The bundled asset wins when it is newer than the installed plugin; only otherwise is the
    // downloaded zip considered, and a downloaded zip that is not newer is deleted. Returns null
    // when the plugin is not installed, nothing is newer, or the host call fails.
    String downloadPlugin = null;
    try {
      if (PluginManager.getInstance()
          .isPluginPackage("com.leo.game.gamecenterplugin")) {
        File assetPlugin = new File(extractAssetPluginToCache());
        if (assetPlugin.exists() && isNewerPluginArchive(assetPlugin.getPath())) {
          downloadPlugin = assetPlugin.getPath();
        }
        File onlinePlugin = getPluginFile();
        if (TextUtils.isEmpty(downloadPlugin) && onlinePlugin.exists()) {
          if (isNewerPluginArchive(onlinePlugin.getPath())) {
            downloadPlugin = onlinePlugin.getPath();
          } else {
            deletePluginFile();
          }
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return downloadPlugin;
  }

  /**
   * Runs each live waiter on the calling thread, then empties both lists, so each registered
   * waiter fires at most once.
   */
  private void notifyListenersAndClear() {
    for (Iterator<WeakReference<PluginReadyListener>> iterator = listeners.iterator();
        iterator.hasNext(); ) {
      PluginReadyListener listener = iterator.next()
          .get();
      if (listener != null) {
        listener.onPluginReady();
      } else if (listener == null) {
        synchronized (LOCK_LISTENER) {
          iterator.remove();
        }
      }
    }
    listeners.clear();
    waiting.clear();
  }

  /**
   * Callback for code waiting on the plugin to become usable; the waiters here open the plugin
   * activity.
   */
  public interface PluginReadyListener {
    void onPluginReady();
  }

  /**
   * Anything but landscape orientation selects the portrait entry activity; the extras carry the
   * same SDK settings that are logged first.
   */
  final void startPluginActivity() {
    LogEx.i(TAG, "openPluginNow: appkey='"
        + LeoGameAgent.mAppKey
        + "', debug="
        + LogEx.isLoggable
        + ", market_id='"
        + LeoGameAgent.mMarketId
        + "', orientation="
        + LeoGameAgent.getScreenOrientation()
        + ", language='"
        + LeoGameAgent.getSdkLanguage()
        .getLanguage()
        + "', country='"
        + LeoGameAgent.getSdkLanguage()
        .getCountry()
        + "', variant='"
        + LeoGameAgent.getSdkLanguage()
        .getVariant()
        + "', game_sdk_version='"
        + LeoGameAgent.getSdkVersion()
        + "', fb_app_name='"
        + GameAgentImpl.getInstance()
        .getFacebookAppName()
        + "'}");
    Intent intent = new Intent();
    if (LeoGameAgent.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      intent.setComponent(new ComponentName("com.leo.game.gamecenterplugin",
          "com.leo.game.gamecenter.MiddlewareLandscapeActivity"));
    } else {
      intent.setComponent(new ComponentName("com.leo.game.gamecenterplugin",
          "com.leo.game.gamecenter.MiddlewarePortraitActivity"));
    }
    intent.putExtra("debug", LogEx.isLoggable);
    intent.putExtra("appkey", LeoGameAgent.mAppKey);
    intent.putExtra("market_id", LeoGameAgent.mMarketId);
    intent.putExtra("orientation", LeoGameAgent.getScreenOrientation());
    intent.putExtra("language", LeoGameAgent.getSdkLanguage()
        .getLanguage());
    intent.putExtra("country", LeoGameAgent.getSdkLanguage()
        .getCountry());
    intent.putExtra("variant", LeoGameAgent.getSdkLanguage()
        .getVariant());
    intent.putExtra("game_sdk_version", LeoGameAgent.getSdkVersion());
    intent.putExtra("fb_app_name", GameAgentImpl.getInstance()
        .getFacebookAppName());
    // Needed because context is the application context, which is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      LogEx.e(TAG, "openPluginNow failed, can't find game center plugin");
    }
  }

  /**
   * The load makes host calls and copies files, so it runs on the shared executor rather than the
   * caller's thread.
   */
  private void loadPluginAsync() {
    ThreadManager.getExecutorInstance()
        .execute(new PluginLoadTask(this));
  }

  /**
   * A host failure counts as not installed.
   */
  private boolean isPluginInstalled() {
    try {
      return PluginManager.getInstance()
          .isPluginPackage("com.leo.game.gamecenterplugin");
    } catch (RemoteException e) {
      return false;
    }
  }

  /**
   * App-private files/plugin directory holding both the downloaded zip and its temporary download
   * file.
   */
  public String getPluginDir() {
    return context.getFilesDir() + File.separator + "plugin";
  }

  public void openPlugin() {
    // Not connected or not installed queues a PluginConnectWaiter; a downloaded archive newer than
    // the installed plugin queues a PluginUpdateWaiter and installs it on the executor; otherwise
    // the activity starts at once.
    LogEx.d(TAG, "openPlugin");
    if (!PluginManager.getInstance()
        .isConnected() || !isPluginInstalled()) {
      // The plugin's package-added broadcast, or the connection, lets the open go on.
      LogEx.d(TAG, "waiting plugin connecting");
      addListener(new PluginConnectWaiter(this));
    } else if (isNewerPluginArchive(getPluginFile().getPath())) {
      LogEx.d(TAG, "waiting plugin update");
      addListener(new PluginUpdateWaiter(this));
      ThreadManager.getExecutorInstance()
          .execute(new PluginInstallTask(this));
    } else {
      startPluginActivity();
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    LogEx.i(TAG, "onServiceConnected");
    try {
      if (PluginManager.getInstance()
          .isPluginPackage("com.leo.game.gamecenterplugin")) {
        notifyListenersAndClear();
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    loadPluginAsync();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    LogEx.i(TAG, "onServiceDisconnected");
  }

  /**
   * 插件下载过程中状态改变回调.
   *
   * @param download 改变的task
   */
  @Override
  public void onStateChanged(Download download) {
    // Acts only on the FINISH state of the tracked download, matched by id: the temp file becomes
    // the final zip, the download record is deleted and pendingDownload is cleared so a later
    // downloadPlugin starts fresh. The zip is installed on a later load or openPlugin.
    if (pendingDownload != null
        && download != null
        && pendingDownload.getId() == download.getId()
        && download.getDownloadState() == Download.DownloadState.FINISH) {
      StorageUtil.mvDir(download.getDownloadFilePath(), getPluginFile().getPath());
      downloadManager.delete(download.getId());
      pendingDownload = null;
    }
  }

  /**
   * Listens for the plugin host's package added and removed broadcasts with a package data scheme,
   * registered on the application context for the singleton's lifetime.
   */
  private class PackageChangeReceiver extends BroadcastReceiver {
    public void register(Context context) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.morgoo.doirplugin.PACKAGE_ADDED");
      filter.addAction("com.morgoo.doirplugin.PACKAGE_REMOVED");
      filter.addDataScheme("package");
      context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.morgoo.doirplugin.PACKAGE_ADDED".equals(intent.getAction())) {
        try {
          Log
              .d(TAG, "Install Plugin : " + intent.getData()
                  .getAuthority());
          // Any added plugin package reaches here, not only the game center one; creating the
          // bridge binds the plugin's service before the waiters open the activity.
          PluginAccessBridge.getInstance(GameCenterPluginManager.this.context,
              "com.leo.game.gamecenterplugin");
          notifyListenersAndClear();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if ("com.morgoo.doirplugin.PACKAGE_REMOVED".equals(intent.getAction())) {
        Log.d(TAG, "UnInstall Plugin : " + intent.getData()
            .getAuthority());
      }
    }
  }
}
