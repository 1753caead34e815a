package com.morgoo.droidplugin;

import android.content.Context;

import com.morgoo.droidplugin.pm.PluginManager;

/**
 * Stand-in for DroidPlugin's host hooks (DroidPlugin, a plugin framework, can't be had here): the
 * host Application's onCreate connects the stand-in PluginManager.
 */
public class PluginHelper {
    private static final PluginHelper sInstance = new PluginHelper();

    public static PluginHelper getInstance() {
        return sInstance;
    }

    public void applicationAttachBaseContext(Context baseContext) {
    }

    public void applicationOnCreate(Context baseContext) {
        PluginManager.getInstance().init(baseContext);
    }
}
