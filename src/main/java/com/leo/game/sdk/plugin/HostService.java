/*
 * Service that exposes one HostBinderImpl, created in onCreate; every onBind returns that same
 * object.
 */
package com.leo.game.sdk.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HostService extends Service {
    private HostBinderImpl hostBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return hostBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hostBinder = new HostBinderImpl(this);
        hostBinder.start();
    }

    @Override
    public void onDestroy() {
        try {
            // Failures in stop are printed so super.onDestroy still runs.
            hostBinder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
