/*
 * Tracks downloads as Download rows and runs them on TaskManager. start saves a new row and hands
 * a TaskMsg to TaskManager. TaskManager reports back through StateObserver, which feeds every
 * event into onStateChanged; that method updates the Download object, writes it through the DAO
 * and notifies the registered listeners. Live objects are kept in mDownloads by id so that
 * repeated events update the same instance, and ids missing from the map are read from the
 * database.
 */
package com.leo.game.common.downloads;

import android.content.Context;

import com.leo.game.common.db.CommonDbHelper;
import com.leo.game.common.db.Download;
import com.leo.game.common.db.Download.DownloadState;
import com.leo.game.common.db.DownloadDao;
import com.leo.game.common.downloads.taskmanager.TaskManager;
import com.leo.game.common.downloads.taskmanager.TaskMsg;
import com.leo.game.common.downloads.taskmanager.TaskObserver;
import com.leo.game.common.utils.StorageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs downloads on TaskManager and keeps each one as a row of the Download table. Every state
 * change is saved and handed to the listeners on TaskManager's looper thread; progress at most
 * once a second.
 */
public class DownloadManager {
    /**
     * Minimum gap in milliseconds between saved DOWNLOADING updates; every other state is saved
     * without waiting.
     */
    private static final long PROGRESS_SAVE_INTERVAL = 1000;

    public interface OnStateChangeListener {
        void onStateChanged(Download download);
    }

    private static DownloadManager sInstance;

    private final DownloadDao mDao;
    private final TaskManager mTaskManager;
    /**
     * Downloads started in this process, by row id, so that each event updates the very object the
     * caller passed to start.
     */
    private final Map<Long, Download> mDownloads = new ConcurrentHashMap<Long, Download>();
    /**
     * Copy-on-write, so onStateChanged can iterate while another thread registers a listener.
     */
    private final List<OnStateChangeListener> mListeners = new CopyOnWriteArrayList<OnStateChangeListener>();

    private DownloadManager(Context context) {
        mDao = CommonDbHelper.getInstance(context).mDownloadDao;
        mTaskManager = TaskManager.getInstance(context);
        // Registered only once, since the singleton's constructor runs only once.
        mTaskManager.addObserver(new StateObserver());
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void registerOnStateChangeListener(OnStateChangeListener listener) {
        // Registering the same listener twice has no effect, so it is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Download> getAllDownloads() {
        return mDao.loadAll();
    }

    /**
     * Saves a new download as a row and gives the object its id, then starts it. Returns the id,
     * or -1 when the row can't be written.
     */
    public long start(Download download) {
        // An id of 0 marks a download with no row yet; a download that has an id is restarted from
        // its saved byte count and etag.
        if (download.getId() == 0) {
            long id = mDao.insert(download);
            // On -1 the task is never started and the object's id stays 0.
            if (id == -1) {
                return -1;
            }
            download.setId(id);
        }
        // Put into the map before the task starts, so that the first event from TaskManager finds
        // this object.
        mDownloads.put(download.getId(), download);
        mTaskManager.startDownload(new TaskMsg(download.getId(), download.getUri(), download.getFileDir(),
                download.getFileName(), download.getMimetype(), download.getCurrentBytes(),
                download.getTotalBytes(), download.getEtag(), null));
        return download.getId();
    }

    /** Stops the download and removes its row and its file, which may have been moved already. */
    public void delete(long id) {
        mTaskManager.stopDownload(id, true);
        // Looked up before it is removed from the map, because the file path comes from the
        // object.
        Download download = find(id);
        mDownloads.remove(id);
        if (download != null) {
            StorageUtil.deleteFile(new File(download.getDownloadFilePath()));
        }
        // The row is removed even when no object was found.
        mDao.deleteById(id);
    }

    private Download find(long id) {
        Download download = mDownloads.get(id);
        if (download == null) {
            List<?> rows = mDao.queryById(id);
            // The first matching row is used, and it is not added to the map.
            if (rows != null && !rows.isEmpty()) {
                download = (Download) rows.get(0);
            }
        }
        return download;
    }

    private void onStateChanged(long id, DownloadState state, long curFilePos, long fileSize, String etag, String failedReason) {
        Download download = find(id);
        if (download == null) {
            return;
        }
        download.setDownloadState(state);
        download.setCurrentBytes(curFilePos);
        download.setTotalBytes(fileSize);
        // A null etag or reason keeps the earlier value, since only some events carry them.
        if (etag != null) {
            download.setEtag(etag);
        }
        if (failedReason != null) {
            download.setFailedReason(failedReason);
        }
        long now = System.currentTimeMillis();
        // Example: progress events at t, t+400 and t+1000 ms are saved at t, skipped at t+400 (400
        // < 1000) and saved at t+1000. The object still takes the new byte counts at t+400; only
        // the save and the listeners wait. Any other state is saved at once, so a finish or
        // failure is never dropped.
        if (state == DownloadState.DOWNLOADING && now - download.mLastProgressSaveStamp < PROGRESS_SAVE_INTERVAL) {
            return;
        }
        download.mLastProgressSaveStamp = now;
        mDao.updateById(id, download);
        for (OnStateChangeListener listener : mListeners) {
            listener.onStateChanged(download);
        }
    }

    private class StateObserver extends TaskObserver {
        @Override
        protected void onDownloadWaiting(long id, long curFilePos, long fileSize, String filePath) {
            onStateChanged(id, DownloadState.WAITING, curFilePos, fileSize, null, null);
        }

        @Override
        protected void onDownloadStart(long id, long curFilePos, long fileSize, String filePath, String etag) {
            onStateChanged(id, DownloadState.DOWNLOADING, curFilePos, fileSize, etag, null);
        }

        @Override
        protected void onDownloading(long id, long curFilePos, long fileSize, String etag, long transferedSpeed) {
            onStateChanged(id, DownloadState.DOWNLOADING, curFilePos, fileSize, etag, null);
        }

        @Override
        protected void onDownloadSuccess(long id, long curFilePos, long fileSize, String filePath, String etag) {
            onStateChanged(id, DownloadState.FINISH, curFilePos, fileSize, etag, null);
        }

        @Override
        protected void onDownloadFail(long id, long curFilePos, long fileSize, String filePath, String errorStr) {
            onStateChanged(id, DownloadState.FAILED, curFilePos, fileSize, null, errorStr);
        }

        @Override
        protected void onDownloadPause(long id, long curFilePos, long fileSize, String filePath) {
            onStateChanged(id, DownloadState.PAUSE, curFilePos, fileSize, null, null);
        }

        @Override
        protected void onDownloadCancel(long id, long curFilePos, long fileSize, String filePath) {
            onStateChanged(id, DownloadState.CANCEL, curFilePos, fileSize, null, null);
        }
    }
}
