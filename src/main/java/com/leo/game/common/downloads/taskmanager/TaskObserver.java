/*
 * Turns each TaskMsg update into one of seven abstract callbacks chosen by mStatus, so subclasses
 * need not inspect TaskMsg themselves. onUpdate reads the fields at the moment the update is
 * handled. It builds the file path from mFileDir, the platform separator and mFileName.
 */
package com.leo.game.common.downloads.taskmanager;

import java.io.File;

public abstract class TaskObserver implements TaskObserverInterface {
    public TaskObserver() {
    }
    
    /**
     * A null message, or a status outside the seven codes, produces no callback. The progress
     * callback receives the ETag and transfer speed instead of the path.
     */
    @Override
    public void onUpdate(TaskMsg taskMsg) {
        if (taskMsg != null) {
            // E.g. mFileDir "/sdcard/dl" and mFileName "a.apk" give "/sdcard/dl/a.apk" on Android.
            String filePath = taskMsg.mFileDir + File.separator + taskMsg.mFileName;
            
            switch (taskMsg.mStatus) {
            case TaskMsg.STATUS_DOWNLOAD_WAITING:
                onDownloadWaiting(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath);
                break;
            case TaskMsg.STATUS_DOWNLOAD_START:
                onDownloadStart(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath, taskMsg.mEtag);
                break;
            case TaskMsg.STATUS_DOWNLOAD_DOING:
                onDownloading(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, taskMsg.mEtag, taskMsg.mTransferedSpeed);
                break;
            case TaskMsg.STATUS_DOWNLOAD_SUCCESS:
                onDownloadSuccess(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath, taskMsg.mEtag);
                break;
            case TaskMsg.STATUS_DOWNLOAD_FAIL:
                // errorStr may be the network-error text that DownloadTask puts in place of the
                // reason when no connection is present.
                onDownloadFail(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath, taskMsg.mErrorStr);
                break;
            case TaskMsg.STATUS_DOWNLOAD_PAUSE:
                onDownloadPause(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath);
                break;
            case TaskMsg.STATUS_DOWNLOAD_CANCEL:
                onDownloadCancel(taskMsg.mId, taskMsg.mCurFilePos, taskMsg.mFileSize, filePath);
                break;
            }
        }
    }
    
    protected abstract void onDownloadWaiting(long id, long curFilePos, long fileSize, String filePath);
    protected abstract void onDownloadStart(long id, long curFilePos, long fileSize, String filePath, String etag);
    protected abstract void onDownloading(long id, long curFilePos, long fileSize, String etag, long transferedSpeed);
    protected abstract void onDownloadSuccess(long id, long curFilePos, long fileSize, String filePath, String etag);
    protected abstract void onDownloadFail(long id, long curFilePos, long fileSize, String filePath, String errorStr);
    protected abstract void onDownloadPause(long id, long curFilePos, long fileSize, String filePath);
    protected abstract void onDownloadCancel(long id, long curFilePos, long fileSize, String filePath);
}
