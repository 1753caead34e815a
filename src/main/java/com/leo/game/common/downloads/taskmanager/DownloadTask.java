/*
 * Downloads one URL into mFileDir/mFileName on an executor thread, resuming from the bytes already
 * on disk when an ETag is known. run checks the existing file first. startDownload then opens a
 * GET, handles the status code, checks free space and hands the stream to transferData. A failed
 * attempt goes through retryDownload, which sleeps and calls startDownload again until
 * MAX_RETRY_TIME attempts are spent. pause and stop, called from other threads, clear the volatile
 * mIsDownloading flag that the copy loop and each retry check, and every status change goes
 * through setDownloadStatus, which posts the shared TaskMsg to the manager's Handler.
 */
package com.leo.game.common.downloads.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.StorageUtil;
import com.leo.game.common.utils.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadTask implements Runnable
{
    private static final String TAG = "GCDownloadTask";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds (30 s).
     */
    private static final int TIME_OUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    public static final String FAIL_REASON_NO_SPACE = "no enough space";
    public static final String FAIL_REASON_NETWORK_ERROR = "network can not connect";

    private static final int RETRY_SLEEP_TIME = 3000;
    /**
     * run resets mRetryTime to 0, and startDownload fails once the count has reached 3. A run
     * therefore makes at most three connection attempts, with RETRY_SLEEP_TIME (3 s) between them.
     */
    private static final int MAX_RETRY_TIME = 3;
    
    public static final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    
    private TaskMsg mTaskMsg;
    /**
     * Written by pause/stop on caller threads and read by the worker; volatile makes the change
     * visible to the copy loop without a lock.
     */
    private volatile boolean mIsDownloading = false;
    private Context mContext;
    private Handler mHandler;
    private int mRetryTime = 0;
    /**
     * Reason of the last failed attempt; it is copied to mErrorStr only when the retries run out.
     */
    private String mFailReason = "";

    /**
     * Keeps the application context, not the one passed in. It posts WAITING at once, so observers
     * learn of the task before the executor runs it.
     */
    public DownloadTask(Context context, Handler handler, TaskMsg taskMsg) {
        if (context == null || handler == null || taskMsg == null) {
            throw new IllegalStateException("DownloadTask init param is null");
        }
    
        LogEx.d(TAG, "task" + taskMsg.mId + " init");
    
        mContext = context.getApplicationContext();
        mHandler = handler;
        mTaskMsg = taskMsg;
        setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_WAITING);
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }
    
    public TaskMsg getTaskMsg() {
        return mTaskMsg;
    }
    
    /**
     * Clearing the flag ends the copy loop after its current chunk and makes a pending retry
     * return. The 100 ms sleep gives the worker a chance to stop before PAUSE is posted, so a
     * DOING update is less likely to arrive after it.
     */
    public void pause() {
        LogEx.d(TAG, "task" + mTaskMsg.mId + " pause");
        mIsDownloading = false;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_PAUSE);
    }
    
    /**
     * Without isDeleteFile only the flag is cleared and no status is posted. With it, CANCEL is
     * posted after the same 100 ms wait, which makes TaskManager drop the task; this method
     * deletes no file itself.
     */
    public void stop(boolean isDeleteFile) {
        LogEx.d(TAG, "task" + mTaskMsg.mId + " stop");
        mIsDownloading = false;
        if (isDeleteFile) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_CANCEL);
        }
    }
    
    @Override
    public void run() {
        LogEx.d(TAG, "task" + mTaskMsg.mId + " run");

        // An empty or null URL fails at once, with no retry.
        if(TextUtils.isEmpty(mTaskMsg.mUrl)) {
            mTaskMsg.mErrorStr = "TaskMsg url is empty!";
            LogEx.d(TAG, "task" + mTaskMsg.mId + " run error : " + mTaskMsg.mErrorStr);
            setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_FAIL);
            return;
        }
        
        // A file already as long as mFileSize counts as done without any network request.
        if (checkDownloadedFile()) {
            LogEx.d(TAG, "after check, task" + mTaskMsg.mId + " download success");
            setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_SUCCESS);
        } else {
            //每次执行重新计算重试次数
            mRetryTime = 0;
            
            // The flag must be set before startDownload, which returns immediately while it is
            // false; it is cleared after the whole retry chain ends.
            mIsDownloading = true;
            setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_START);
            startDownload();
            mIsDownloading = false;
        }
    }
    
    /**
     * Creates the target directory if needed, then sets mCurFilePos to the real file length, so a
     * resume starts where the disk data ends. Returns true only when that length equals mFileSize.
     * E.g. 4096 bytes on disk with mFileSize 4096 is done, while 1000 of 4096 sets mCurFilePos to
     * 1000 for a Range request.
     */
    private boolean checkDownloadedFile() {
        boolean isSuccess = false;
        
        try {
            File file = new File(mTaskMsg.mFileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File destFile = new File(mTaskMsg.mFileDir, mTaskMsg.mFileName);
        if (destFile.exists()) {
            long downLoadedLength = destFile.length();
            mTaskMsg.mCurFilePos = downLoadedLength;
            if (downLoadedLength == mTaskMsg.mFileSize) {
                isSuccess = true;
            }
        } else {
            mTaskMsg.mCurFilePos = 0;
        }
        
        return isSuccess;
    }
    
    private void startDownload() {
        LogEx.d(TAG, "startDownload task" + mTaskMsg.mId + ", mIsDownloading = " + mIsDownloading + ", mRetryTime = " + mRetryTime);

        // A pause or stop during the retry sleep ends the chain here without posting any status.
        if (!mIsDownloading) {
            return;
        }
        
        // After the third failed attempt mRetryTime is already 3 here, so the last recorded reason
        // becomes the error and FAIL is posted.
        if (mRetryTime >= MAX_RETRY_TIME) {
            mTaskMsg.mErrorStr = mFailReason;
            setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_FAIL);
            return;
        }
        
        mRetryTime ++;
        
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(mTaskMsg.mUrl);

            httpConnection = (HttpURLConnection) url.openConnection();
            
            //设置超时
            httpConnection.setConnectTimeout(TIME_OUT);
            httpConnection.setReadTimeout(TIME_OUT);
            httpConnection.setDoInput(true);
            
            httpConnection.setRequestMethod("GET");
            
            // Must run before connect(), because request headers can't be changed once the
            // connection is open.
            addHttpHeader(httpConnection, mTaskMsg);
            
            httpConnection.connect();
            
            // http statusCode
            int statusCode = httpConnection.getResponseCode();
            // 200 means a full body and 206 a partial one continuing from mCurFilePos; both fall
            // through to the code below.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
            } else if (statusCode == SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                //超过请求文件范围，要重置Etag和文件长度(已经下载大小)，删除临时文件进行重新下载
                
                mTaskMsg.mEtag = "";
                // Clearing the ETag and position means the retry sends no Range header and starts
                // from byte 0.
                mTaskMsg.mCurFilePos = 0;
                mTaskMsg.mFileSize = 0;
                
                StorageUtil.deleteFile(mTaskMsg.mFileDir, mTaskMsg.mFileName);
                retryDownload("SC_REQUESTED_RANGE_NOT_SATISFIABLE");
                return;
            } else {
                //处理http错误
                retryDownload("Http Error, HttpStatus = " + statusCode);
                return;
            }
            
            // Only a full response resets the file. On 206, mFileSize keeps the total size known
            // from before, and the partial Content-Length is not read.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String type = httpConnection.getHeaderField("Content-Type");
                // An HTML page in place of the file fails with no retry.
                if (type != null && type.contains("text/html")) {
                    //这应该算是无效请求
                    
                    mTaskMsg.mErrorStr = "this is a text html!";
                    LogEx.d(TAG, "task" + mTaskMsg.mId + " download error : " + mTaskMsg.mErrorStr);
                    setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_FAIL);
                    return;
                }
                
                // Etag
                mTaskMsg.mEtag = httpConnection.getHeaderField("ETag");
                
                //文件大小取自Content-Length
                mTaskMsg.mFileSize = httpConnection.getHeaderFieldInt("Content-Length", 0);
            
                // Mimetype
                if (TextUtils.isEmpty(mTaskMsg.mMimetype)) {
                    mTaskMsg.mMimetype = httpConnection.getHeaderField("Content-Type");
                }
                
                // The new Content-Length may match a file already on disk, for example when the
                // server ignored the Range header; then nothing is downloaded.
                if (checkDownloadedFile()) {
                    LogEx.d(TAG, "double check, task" + mTaskMsg.mId + " download success");
                    setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_SUCCESS);
                    return;
                }
                
                //走到这里就是需要重新下载安装包了，之前就算存在下载了一部分的，因为httpCode返回了200，说明必须
                //忽略之前的，所以就要清理掉之前下载了一半的安装包，重新下载
                mTaskMsg.mCurFilePos = 0;
                StorageUtil.deleteFile(mTaskMsg.mFileDir, mTaskMsg.mFileName);
            }
            
            //外部存储空间不足,再重新调也没用，失败后直接return，不用重试了
            long availableSpaceBytes = StorageUtil.getAvailableBytes(new File(mTaskMsg.mFileDir));
            // Only the missing bytes are needed here. With mFileSize 10,000,000 and mCurFilePos
            // 4,000,000, at least 6,000,000 bytes must be free.
            if (mTaskMsg.mFileSize - mTaskMsg.mCurFilePos > availableSpaceBytes) {
                mTaskMsg.mErrorStr = FAIL_REASON_NO_SPACE;
                setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_FAIL);
                
                return;
            }
        
            // transfer data
            transferData(httpConnection, mTaskMsg);
        
            //外部调用pause或者stop后mIsDownloading为false，此时不再处理下载结果
            if (mIsDownloading) {
                // transferData catches its own exceptions, so a broken stream shows up here as a
                // position short of the size and leads to a retry. A size of 0, as when
                // Content-Length was absent, does not count as success.
                if (mTaskMsg.mCurFilePos == mTaskMsg.mFileSize && mTaskMsg.mFileSize != 0) {
                    LogEx.d(TAG, "task" + mTaskMsg.mId + " download success");
                    setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_SUCCESS);
                } else {
                    retryDownload("Don't download completed!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            //发生异常，重新下载
            retryDownload("Http has Exception: " + e.getMessage());
        } finally {
            if (httpConnection != null) {
                // Runs on every path, including the returns after a nested retry, so each attempt
                // disconnects its own connection.
                httpConnection.disconnect();
            }
        }
    }

    //记录失败原因，等待后重新下载
    private void retryDownload(String reason) {
        // Each retry calls startDownload again on the same thread, so the chain is at most
        // MAX_RETRY_TIME calls deep. An interrupt from Future.cancel during the sleep is caught,
        // and the next startDownload then checks the flag.
        LogEx.d(TAG, "task" + mTaskMsg.mId + " retryDownload, reason = " + reason);
    
        mFailReason = reason;
        try {
            Thread.sleep(RETRY_SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startDownload();
    }
    
    /**
     * 设置自定义请求头以及断点续传的请求头
     */
    private void addHttpHeader(HttpURLConnection connection, TaskMsg taskMsg) {
    	// Copies the caller's headers, so adding Range leaves taskMsg.mHeaders unchanged.
    	HashMap<String, String> header = new HashMap<String, String>();    	
    	if (taskMsg.mHeaders != null) {
    		header.putAll(taskMsg.mHeaders);
    	}
    	
        //断点续传：If-Range携带Etag，从已下载位置开始请求
        if (!TextUtils.isEmpty(taskMsg.mEtag) && taskMsg.mCurFilePos > 0) {
        	// With mCurFilePos 5000 this sends Range: bytes=5000-. If-Range asks for 206 only
        	// while the ETag still matches; otherwise the server sends 200 with the full body,
        	// which startDownload restarts from zero.
        	header.put("If-Range", taskMsg.mEtag);
        	header.put("Range", "bytes=" + taskMsg.mCurFilePos + "-");
        }
        
        if (header.size() > 0) {
        	Iterator<Map.Entry<String, String>> iter = header.entrySet().iterator();
 			while (iter.hasNext()) { 
 				Map.Entry<String, String> entry = iter.next(); 
 				
 				String key = entry.getKey();
 				String val = entry.getValue();
 				
 				connection.setRequestProperty(key, val);
 			} 	
        }
    }

    /**
     * Appends each chunk of up to 8192 bytes to the file, advances mCurFilePos by the bytes
     * written and posts DOING after every chunk. The flag is checked before each read, so pause or
     * stop ends the loop. Read errors are caught here and left for startDownload to judge from the
     * position.
     */
    private void transferData(HttpURLConnection httpConnection, TaskMsg taskMsg) {
        BufferedInputStream is = null;
        FileOutputStream os = null;

        File destFile = new File(taskMsg.mFileDir, taskMsg.mFileName);
        if (!destFile.exists()) {
            StorageUtil.createFile(destFile.getAbsolutePath());
        }
        
        byte[] buffer = new byte[BUFFER_SIZE];
        
        try {
            is = new BufferedInputStream(httpConnection.getInputStream(), BUFFER_SIZE);
    
            // Append mode continues a 206 response. After a 200 the file was deleted first, so
            // appending starts at byte 0.
            os = new FileOutputStream(destFile, true);
            int count = 0;
            while (mIsDownloading && (count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                os.write(buffer, 0, count);
                os.flush();
    
                taskMsg.mCurFilePos += count;
    
                setDownloadStatus(TaskMsg.STATUS_DOWNLOAD_DOING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(is);
            Utility.closeSafely(os);
        }
    }
    
    /**
     * Every post carries the same TaskMsg object, so an observer reads its fields when the message
     * is handled, which can be later than the post. A failure while offline is reported as
     * FAIL_REASON_NETWORK_ERROR, whatever reason was set before.
     */
    private void setDownloadStatus(int status) {
        //下载失败且网络未连接时，标记为网络错误
        if (status == TaskMsg.STATUS_DOWNLOAD_FAIL && !Utility.isNetworkConnected(mContext)) {
            mTaskMsg.mErrorStr = FAIL_REASON_NETWORK_ERROR;
        }
        mTaskMsg.mStatus = status;
        
        Message msg = mHandler.obtainMessage();
        msg.what = TaskManager.MSG_TASK_UPDATE;
        msg.obj = mTaskMsg;

        mHandler.sendMessage(msg);
    }
}
