package com.leo.stat.internal;

import android.content.Context;

import com.leo.stat.StatService;
import com.leo.stat.TimingStatServiceInstance;

import java.net.URL;
import java.util.Map;

/**
 * A named instance over its own TimedDataStore: events are cached in one MutablePackage and uploaded
 * to the builder's URL on startup, on the upload timer and on reconnect.
 */
public class TimingStatServiceInstanceImpl extends TimingStatServiceInstance {
    final BaseStatService service;

    public TimingStatServiceInstanceImpl(Context context, String name, URL url, int startupUploadTriggerTime, int uploadTriggerTime, Map packageExtra) {
        TimedDataStore.DataStoreConfig config;
        // In debug builds the config has 3-second timeouts instead of 10 seconds.
        if (!StatService.isDebugOn()) {
            config = new TimedDataStore.DataStoreConfig(url, startupUploadTriggerTime, uploadTriggerTime);
        } else {
            config = new TimedDataStore.ShortTimeoutDataStoreConfig(url, startupUploadTriggerTime, uploadTriggerTime);
        }
        // Each instance has its own TimedDataStore under its name. packageExtra goes to the
        // factory of every package it creates.
        service = new BaseStatService(context, new TimedDataStore(context, name, config, new MutablePackage.MutablePackageFactory(packageExtra)));
    }

    @Override
    public boolean initialize() {
        return service.initialize();
    }

    @Override
    public String name() {
        return service.name();
    }

    // TimedDataStore keeps a single package and ignores the cache key; MutablePackage takes profile 0.
    @Override
    public void onEvent(String eventId, String label, Map extra) {
        service.recordEvent(name(), eventId, label, 0, null, extra);
    }

    @Override
    public void onEventAcc(String eventId, String label, int count, Map extra) {
        service.recordEventWithCount(name(), eventId, label, count, 0, null, extra);
    }

    @Override
    public void onEventDuration(String eventId, String label, int duration, Map extra) {
        service.recordEventWithDuration(name(), eventId, label, duration, 0, null, extra);
    }

    @Override
    public void onEventEnd(String eventId, String label, Map extra) {
        service.endEvent(name(), eventId, label, 0, null, extra);
    }

    @Override
    public void onEventStart(String eventId, String label) {
        // startEvent takes no extra map; extras are given only when the event ends.
        service.startEvent(name(), eventId, label, 0, null);
    }
}
