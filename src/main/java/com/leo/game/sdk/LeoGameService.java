/*
 * Background service with no binding interface: onBind returns null, so clients cannot bind.
 */
package com.leo.game.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务
 * 
 */
public class LeoGameService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
