package com.leo.HtR.android.in;

import android.app.Application;
import android.content.Context;

import com.leo.game.sdk.LeoGameAgent;

/**
 * The game's Application: hands its start to the SDK, which connects the plugin host.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before the SDK sees it; onCreate comes
        // later.
        LeoGameAgent.applicationAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LeoGameAgent.applicationOnCreate(this);
    }
}
