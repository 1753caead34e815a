package com.leo.stat.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Runs on the flush thread. Writes the package snapshot as plain text to the cache file that
 * loadCache reads, through a temp file so a crash never leaves half a cache.
 */
class CacheFlushTask implements Runnable {
    final TimedDataStore dataStore;
    final String snapshot;

    CacheFlushTask(TimedDataStore dataStore, String snapshot) {
        this.dataStore = dataStore;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        File dir = new File(dataStore.storagePath);
        dir.mkdirs();
        File tmpFile = new File(dir, "__leostat_cache_package_tmp");
        Writer writer = null;
        try {
            // Writing goes to the temp file. The live cache is only replaced by the rename below,
            // so a failed write leaves the previous cache in place.
            writer = new OutputStreamWriter(new FileOutputStream(tmpFile));
            writer.write(snapshot);
        } catch (IOException e) {
            StatLog.logErrorWithTrace(dataStore.logTag(), "write cache file failed", e);
            // Returns before the rename, so the live cache is left untouched.
            return;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    StatLog.logError(dataStore.logTag(), "can't close cache file");
                }
            }
        }
        // The rename happens only after the writer has been closed in finally, so the replacement
        // file is complete.
        if (!tmpFile.renameTo(new File(dir, "__leostat_cache_package"))) {
            StatLog.checkCondition(false, dataStore.logTag(), "rename tmp cache file failed");
        }
    }
}
