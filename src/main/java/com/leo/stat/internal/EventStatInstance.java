package com.leo.stat.internal;

import android.content.Context;

/**
 * The casts below rely on delegate being the PackageService passed to the constructor.
 */
public class EventStatInstance extends BaseStatService {

    public EventStatInstance(Context context, PackageService delegate) {
        super(context, delegate);
    }

    public void recordEvent(String entity) {
        ((PackageService) delegate).createPackageAsync(entity);
    }

    public void recordEventWithFlag(String entity, boolean flag) {
        ((PackageService) delegate).commitPackage(entity, flag);
    }

    public void deleteEvent(String entity){
        ((PackageService) delegate).deletePackageAsync(entity);
    }
}
