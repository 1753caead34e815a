/*
 * Forwards package create, commit and delete requests, keyed by session name, to the
 * PackageService given to the constructor. Each call casts delegate back to PackageService, so
 * delegate must still be that service.
 */
package com.leo.stat.internal;

import android.content.Context;

public class EventStatInstance extends BaseStatService {

    public EventStatInstance(Context context, PackageService delegate) {
        super(context, delegate);
    }

    public void createPackage(String sessionName) {
        ((PackageService) delegate).createPackageAsync(sessionName);
    }

    public void commitPackage(String sessionName, boolean deleteAfterCommit) {
        ((PackageService) delegate).commitPackage(sessionName, deleteAfterCommit);
    }

    public void deletePackage(String sessionName){
        ((PackageService) delegate).deletePackageAsync(sessionName);
    }
}
