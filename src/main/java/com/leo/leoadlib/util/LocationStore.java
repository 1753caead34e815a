/*
 * Keeps the last known location string in the app's default SharedPreferences behind a lazily
 * created process-wide singleton, so DeviceInfo can fall back to it.
 */
package com.leo.leoadlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocationStore {

    private static LocationStore instance;

    private SharedPreferences preferences;

    private LocationStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public synchronized static LocationStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so an Activity passed in is
            // not held for the life of the process.
            instance = new LocationStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getLastLocation(){
        return preferences.getString("leo_max_advertise_last_location_string", "");
    }

    public void setLastLocation(String lastLocation){
        // apply writes asynchronously and reports no failure.
        preferences.edit().putString("leo_max_advertise_last_location_string", lastLocation).apply();
    }
}
