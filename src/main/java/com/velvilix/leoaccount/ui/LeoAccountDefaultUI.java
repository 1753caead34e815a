/*
 * Holds the application context and a ContextResource built from it in static fields, which
 * LoadingView reads. initialize must run on the main thread before any loading view is shown.
 */
package com.velvilix.leoaccount.ui;

import android.content.Context;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.ui.support.ContextResource;
import com.velvilix.leoaccount.ui.support.UiLog;

/**
 * Default client UI.
 */
public class LeoAccountDefaultUI {

    public static Context sContext;
    public static ContextResource sResource;

    public static Context getContext() {
        return sContext;
    }

    public static ContextResource getResource() {
        return sResource;
    }

    public static void initialize(final Context context) {
        UiLog.checkMainThread("LeoAccountDefaultUI", "initialize");

        // A second initialize finds sContext set and is reported through UiLog.check, which throws
        // only in debug.
        UiLog.checkNull(sContext, "LeoAccountDefaultUI", "sContext");

        UiLog.check(LeoAccountSdk.isInitialized(), "LeoAccountDefaultUI", "leoaccount sdk has not initialized");
        // Requires SDK version code 3 or higher.
        UiLog.check(LeoAccountSdk.getVersionCode() >= 3, "LeoAccountDefaultUI", "unsupported leoaccount sdk");

        sContext = context;
        sResource = new ContextResource(sContext);
    }
}
