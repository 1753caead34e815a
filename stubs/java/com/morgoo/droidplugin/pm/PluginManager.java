/*
 * Unlike DroidPlugin, which binds to its plugin manager service and reports the connection once
 * bound, this stub counts as connected from init onward: init reports each connection queued
 * before it, and addServiceConnection reports later ones at once, on the caller's thread, with a
 * null binder. installPackage broadcasts ACTION_PACKAGE_ADDED itself, outside the lock, through
 * the application context.
 */
package com.morgoo.droidplugin.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Stand-in for DroidPlugin's plugin manager (DroidPlugin can't be had here). A plugin archive is
 * a zip whose plugin.properties gives packageName, versionCode, versionName, signature (hex) and
 * activities (class names, comma-separated);
 * installing it keeps that package in memory and announces it with DroidPlugin's PACKAGE_ADDED
 * broadcast. No plugin code is loaded or run.
 */
public class PluginManager {
    public static final String ACTION_PACKAGE_ADDED = "com.morgoo.doirplugin.PACKAGE_ADDED";
    private static final int INSTALL_REPLACE_EXISTING = 0x02;
    private static final PluginManager sInstance = new PluginManager();

    private Context context;
    private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
    private final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        List<ServiceConnection> waiting;
        synchronized (this) {
            this.context = context.getApplicationContext();
            waiting = new ArrayList<ServiceConnection>(connections);
            connections.clear();
        }
        for (ServiceConnection connection : waiting) {
            connection.onServiceConnected(new ComponentName(this.context, PluginManager.class), null);
        }
    }

    public synchronized boolean isConnected() {
        return context != null;
    }

    public void addServiceConnection(ServiceConnection connection) {
        synchronized (this) {
            if (context == null) {
                connections.add(connection);
                return;
            }
        }
        connection.onServiceConnected(new ComponentName(context, PluginManager.class), null);
    }

    public synchronized boolean isPluginPackage(String packageName) throws RemoteException {
        return installed.containsKey(packageName);
    }

    public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return installed.get(packageName);
    }

    /** Returns 1 once installed, -1 when not connected, the archive is unreadable or the package exists and may not be replaced. */
    public int installPackage(String path, int flags) throws RemoteException {
        PackageInfo info = readArchive(path);
        synchronized (this) {
            if (context == null || info == null
                    || (installed.containsKey(info.packageName) && (flags & INSTALL_REPLACE_EXISTING) == 0)) {
                return -1;
            }
            installed.put(info.packageName, info);
        }
        context.sendBroadcast(new Intent(ACTION_PACKAGE_ADDED, Uri.parse("package://" + info.packageName)));
        return 1;
    }

    /** The package an archive holds, as installPackage reads it; null when unreadable. */
    public static PackageInfo readArchive(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(zip.getEntry("plugin.properties"))) {
                properties.load(in);
            }
            PackageInfo info = new PackageInfo();
            info.packageName = properties.getProperty("packageName");
            info.versionCode = Integer.parseInt(properties.getProperty("versionCode"));
            info.versionName = properties.getProperty("versionName");
            info.signatures = new Signature[] {new Signature(properties.getProperty("signature"))};
            String[] activities = properties.getProperty("activities", "").split(",");
            info.activities = new ActivityInfo[activities.length];
            for (int i = 0; i < activities.length; i++) {
                info.activities[i] = new ActivityInfo();
                info.activities[i].packageName = info.packageName;
                info.activities[i].name = activities[i];
            }
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
