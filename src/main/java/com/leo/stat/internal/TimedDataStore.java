/*
 * Batches stat events in one in-memory package and uploads it on a schedule. Each event is counted
 * on the worker thread; reaching the flush threshold serializes the package and hands the text to
 * a separate flush thread, where only the newest pending snapshot is kept. At start, the stored
 * last-upload time and the startup delay decide whether to upload at once, after a delay, or when
 * a timer for the rest of the interval fires. Network changes can also post an upload, and uploads
 * themselves go to the upload handler.
 */
package com.leo.stat.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;

import com.leo.stat.TimingStatServiceInstance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class TimedDataStore extends DataStore {

    //  SharedPreferences log record key after the cache upload successfully
    static final String KEY_LAST_UPLOAD_TIME = "com.leo.stat.lsut";

    // the handler in the flush worker thread
    private Handler flushHandler;

    //  the thread in which we pack the data into cache
    private HandlerThread flushThread;

    //  task that flush cache
    private Runnable pendingFlush;

    // how many events were cached since the last flush
    private int eventCount;

    // the time stamp of the last upload
    long lastUploadTime;

    // cache the shared preference
    SharedPreferences preferences;

    //  used if upload triggered on startup
    boolean uploadOnStartup;

    // the package which wrap all the cached entities
    protected StatPackage eventCache;

    private Timer uploadTimer;

    UploadTimerTask uploadTask;

    protected TimedDataStore(Context context, String name, DataStoreConfig config, StatPackage.PackageFactory packageCreator) {
        super(context, name, config, packageCreator);
    }

    /**
     * Cancels the previous timer task before arming a new one, so at most one timed upload is
     * pending. A new TimerTask is needed because a cancelled or finished task cannot be scheduled
     * again.
     */
    void scheduleUpload(int delay) {
        StatLog.checkThread(workerThread, this.logTag(), "tryUpload");
        if (this.uploadTask != null) {
            this.uploadTask.cancel();
        }
        this.uploadTask = new UploadTimerTask();
        // Timer delays are in milliseconds, and the task runs on the Timer's own thread.
        this.uploadTimer.schedule(this.uploadTask, delay);
    }

    // flush the cache of events
    private void flush(boolean force) {
        StatLog.checkThread(this.workerThread, this.logTag(), "flush");
        // force makes a flush happen even when nothing new was cached; clearCache relies on this
        // after emptying the package.
        if (force || this.eventCount > 0) {
            this.eventCount = 0;
            StatLog.logDebug(logTag(), eventCache.getEventCount() + " events post to flush");

            // The snapshot is taken on the worker thread, so the flush thread never reads
            // eventCache while events are being added.
            String cache = eventCache.toString();

            // A flush that has not run yet is dropped, because the newer snapshot supersedes it.
            if (this.pendingFlush != null) {
                this.flushHandler.removeCallbacks(this.pendingFlush);
            }

            this.pendingFlush = new CacheFlushTask(this, cache);
            this.flushHandler.post(this.pendingFlush);
        }
    }

    //  when start up, load the residual cache in file
    private void loadCache() {
        StatLog.checkThread(this.workerThread, this.logTag(), "loadCache");

        // Lines are joined with no separator, so the stored text must not depend on line breaks.
        File file = new File(this.storagePath, "__leostat_cache_package");
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuilder line = new StringBuilder();
                while (true) {
                    String buffer = reader.readLine();
                    if (buffer == null) {
                        break;
                    }
                    line.append(buffer);
                }
                this.eventCache.loadFromCache(line.toString());
                StatLog.logDebug(logTag(), "cache loaded " + eventCache.getEventCount() + " events loaded :" + eventCache.toString());

            } catch (IOException e) {
                StatLog.logErrorWithTrace(logTag(), "init input stream from cache file failed", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        StatLog.checkCondition(false, logTag(), "close input stream from cache file " + e.getMessage());
                    }
                }
            }
        }

        // Example: a cache saved under an older app version is zipped and the package is emptied,
        // so events from two versions never share one package.
        if (!this.eventCache.getAppVersion().equals(StatUtils.getAppVersion(this.context))) {
            StatLog.logDebug(logTag(), "app version has updated, zip the former cache and clear it");
            zipCachedPackage(this.eventCache);
            clearCache();
        }
    }

    final void sendCachedPackage() {
        StatLog.checkThread(workerThread, this.logTag(), "sendCachedPackage");

        StatLog.logDebug(logTag(), "begin to upload current cache");

        // The package is cleared and the zip is posted to the upload handler only when a zip is
        // produced, so a failed zip keeps its events for a later try.
        UploadFile zipCache = zipCachedPackage(eventCache);
        if (zipCache != null) {
            clearCache();

            uploadHandler.post(new UploadCacheTask(this, zipCache));
        }
    }

    final void uploadAll() {
        StatLog.checkThread(workerThread, this.logTag(), "tryUpload");

        StatLog.logDebug(logTag(), "begin upload all");

        // The timer is re-armed for a full interval before the upload is posted, so the next
        // periodic upload counts from now.
        scheduleUpload(((DataStoreConfig)config).getUploadTrigger());
        uploadHandler.post(new UploadTriggerTask(this));
    }

    @Override
    protected StatPackage createEventCache(String cacheKey) {
        // Every cache key maps to the single package built in onBeforeStart.
        return eventCache;
    }

    @Override
    protected void onNetworkChanged() {
        if (StatUtils.isNetworkAvailable(this.context)) {
            // With a nonzero startup delay (uploadOnStartup false), any return of the network
            // posts an upload. With no delay, an upload is posted only once more than the upload
            // interval has passed since lastUploadTime; for example, an interval of 180000 with
            // 200000 elapsed posts one.
            if(!uploadOnStartup || (System.currentTimeMillis() - this.lastUploadTime) > ((DataStoreConfig)config).getUploadTrigger()) {
                workerHandler.post(new UploadAllTask(this));
            }
        } else{
            StatLog.logDebug(logTag(), "network changed to unavailable, skip upload");
        }
    }

    @Override
    protected void onBeforeStart() {
        this.eventCache = this.packageCreator.create(this.context);
        this.eventCache.init();
        this.eventCount = 0;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.uploadTimer = new Timer();

        // When no value is stored, the current time is used and saved, so with no startup delay a
        // first run waits a full interval before uploading.
        this.lastUploadTime = this.preferences.getLong(this.namespace.qualifyPrefKey(KEY_LAST_UPLOAD_TIME), System.currentTimeMillis());
        this.preferences.edit().putLong(this.namespace.qualifyPrefKey(KEY_LAST_UPLOAD_TIME), this.lastUploadTime).apply();
        // startupDelay is 0 both when it is configured that way and when the given value was
        // invalid.
        if (((DataStoreConfig) this.config).getStartupTrigger() == 0) {
            this.uploadOnStartup = true;
        }
    }

    @Override
    protected void onStarted() {
        long delta = System.currentTimeMillis() - this.lastUploadTime;
        // A nonzero startup trigger means upload after that delay. Otherwise upload now if the
        // interval has passed, else arm the upload timer for the remaining time (interval 180000,
        // 60000 elapsed gives 120000).
        if (((DataStoreConfig)config).getStartupTrigger() != 0) {
            workerHandler.postDelayed(new UploadAllTask(this), ((DataStoreConfig)config).getStartupTrigger());
        } else if (delta > ((DataStoreConfig)config).getUploadTrigger()) {
            workerHandler.post(new UploadAllTask(this));
        } else {
            int uploadDelay = (int) (((DataStoreConfig)config).getUploadTrigger() - delta);
            // scheduleUpload checks that it is on the worker thread, so the call is posted there.
            workerHandler.post(new ScheduleUploadTask(this, uploadDelay));
        }
    }

    @Override
    protected void onWorkerPrepared() {
        // The thread must be started before getLooper is called, so that the handler has a looper
        // to bind to.
        this.flushThread = new FlushThread(this, this.namespace.qualifyKey("com.leo.stat.datastore.flush"), Process.THREAD_PRIORITY_BACKGROUND);
        this.flushThread.start();
        this.flushHandler = new Handler(this.flushThread.getLooper());
        StatLog.logDebug(logTag(), "flush thread handler initialized");
    }

    //run on work thread
    @Override
    protected void onWorkerReady() {
        // Loads leftover events from the file, so that newly cached events are added on top of
        // them.
        loadCache();
    }

    //run on work thread
    @Override
    protected void onEventCached() {
        this.eventCount++;
        if (this.eventCount >= ((DataStoreConfig)config).getFlushThreshold()) {
            flush(false);
        }
    }

    protected void clearCache() {
        //  in worker thread
        StatLog.checkThread(this.workerThread, this.logTag(), "clearCache");
        // The package is emptied first, and the forced flush then passes that empty state to the
        // flush thread even though no event was counted.
        this.eventCache.init();
        flush(true);
    }

    /**
     * Keeps the upload policy of DataStoreConfig but shortens the connect and read timeouts from
     * 10000 to 3000.
     */
    public static class ShortTimeoutDataStoreConfig extends TimedDataStore.DataStoreConfig {

        public ShortTimeoutDataStoreConfig(URL url, int startupTrigger, int uploadTrigger) {
            super(url, startupTrigger, uploadTrigger);
        }

        @Override
        public int getConnectTimeout() {
            return 3000;
        }

        @Override
        public int getReadTimeout() {
            return 3000;
        }
    }


    //the timer task to trigger upload
    private class UploadTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only hands the upload to the worker handler, where
         * uploadAll's thread check passes.
         */
        @Override
        public void run() {
            workerHandler.post(new UploadAllTask(TimedDataStore.this));
        }
    }

    /**
     * this config control the policy of upload
     */
    public static class DataStoreConfig implements DataStore.DataStoreConfig{
        private final URL url;
        private int startupDelay;
        private int uploadInterval;

        DataStoreConfig(URL url, int startupTrigger, int uploadTrigger) {
            this.url = url;
            // The startup delay must lie between 0 and MAX_STARTUP_UPLOAD_TRIGGER and must not
            // exceed the raw upload trigger; otherwise it is reported and set to 0. Example: a
            // startup value of 5000 with an upload value of 1000 gives 0.
            if (startupTrigger >= 0 && startupTrigger <= TimingStatServiceInstance.MAX_STARTUP_UPLOAD_TRIGGER && startupTrigger <= uploadTrigger) {
                this.startupDelay = startupTrigger;
            } else {
                StatLog.checkCondition(false, DataStore.class.getName(), "invalid startup trigger value" + startupTrigger);
                this.startupDelay = 0;
            }

            // Intervals below MIN_UPLOAD_TRIGGER are reported and raised to that minimum. The
            // startup check above compares against the value before it is raised.
            if (uploadTrigger < TimingStatServiceInstance.MIN_UPLOAD_TRIGGER) {
                StatLog.checkCondition(false, DataStore.class.getName(), "invalid upload trigger value" + uploadTrigger);
                this.uploadInterval = TimingStatServiceInstance.MIN_UPLOAD_TRIGGER;
            } else {
                this.uploadInterval = uploadTrigger;
            }
        }

        @Override
        public URL getUploadUrl() {
            return this.url;
        }

        @Override
        public int getConnectTimeout() {
            return 10000;
        }

        @Override
        public int getReadTimeout() {
            return 10000;
        }

        /**
         * The retry policy is fixed at 3 tries spaced 5000 apart; the short-timeout config
         * overrides only the timeouts.
         */
        @Override
        public int getRetryCount() {
            return 3;
        }

        @Override
        public int getRetryInterval() {
            return 5000;
        }

       //retrive the interval between two uploads
        public int getUploadTrigger() {
            return this.uploadInterval;
        }

        public int getStartupTrigger() {
            return this.startupDelay;
        }

        /**
         * A threshold of 1 means every cached event triggers a flush in onEventCached.
         */
        public int getFlushThreshold() {
            return 1;
        }


    }
}
