/*
 * Declares a stat service instance that records events through onEvent, onEventAcc,
 * onEventDuration and the onEventStart/onEventEnd pair, and a Builder that adds two upload trigger
 * times to the base settings. build passes those times, with the inherited context, name, URL and
 * extras, to TimingStatServiceInstanceImpl. It returns that instance only when initialize
 * succeeds, and null otherwise.
 */
package com.leo.stat;

import android.content.Context;

import com.leo.stat.internal.TimingStatServiceInstanceImpl;

import java.util.Map;

public abstract class TimingStatServiceInstance extends StatServiceInstance {

    public static final int MAX_STARTUP_UPLOAD_TRIGGER = 180000;

    public static final int MIN_UPLOAD_TRIGGER = 180000;

    public static final int NO_STARTUP_UPLOAD_TRIGGER = 0;

    public TimingStatServiceInstance() {
    }

    public abstract void onEvent(String eventId, String label, Map extra);

    public abstract void onEventAcc(String eventId, String label, int count, Map extra);

    public abstract void onEventDuration(String eventId, String label, int duration, Map extra);

    public abstract void onEventEnd(String eventId, String label, Map extra);

    public abstract void onEventStart(String eventId, String label);

    public static class Builder extends StatServiceInstance.Builder {

        protected int startupUploadTriggerTime;
        protected int uploadTriggerTime;

        public Builder(Context context, String name) {
            super(context, name);
            // Both triggers start at 0, and the setters below store any value without checking it
            // against the constants above.
            this.startupUploadTriggerTime = NO_STARTUP_UPLOAD_TRIGGER;
            this.uploadTriggerTime = 0;
        }

        @SuppressWarnings("unchecked")
        public StatServiceInstance build() {
            TimingStatServiceInstanceImpl instance = new TimingStatServiceInstanceImpl(this.context, this.name, this.url, this.startupUploadTriggerTime, this.uploadTriggerTime, this.packageExtra);
            return instance.initialize() ? instance : null;
        }

        public TimingStatServiceInstance.Builder setStartupUploadTriggerTime(int startupUploadTriggerTime) {
            this.startupUploadTriggerTime = startupUploadTriggerTime;
            return this;
        }

        public TimingStatServiceInstance.Builder setUploadTriggerTime(int uploadTriggerTime) {
            this.uploadTriggerTime = uploadTriggerTime;
            return this;
        }
    }
}
