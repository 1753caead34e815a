/*
 * Mutable state of one download, shared by the caller, by the worker thread that updates position,
 * size, ETag and status, and by observers that read it from posted messages.
 */
package com.leo.game.common.downloads.taskmanager;

import java.util.HashMap;

public class TaskMsg
{
    /**
     * Status codes carried in mStatus; TaskObserver picks its callback by them.
     */
    public static final int STATUS_DOWNLOAD_WAITING = 1001;
    public static final int STATUS_DOWNLOAD_START = 1002;
    public static final int STATUS_DOWNLOAD_DOING = 1003;
    public static final int STATUS_DOWNLOAD_SUCCESS = 1004;
    public static final int STATUS_DOWNLOAD_FAIL = 1005;
    public static final int STATUS_DOWNLOAD_PAUSE = 1006;
    public static final int STATUS_DOWNLOAD_CANCEL = 1007;

    public long mId;
    public String mUrl;
    public String mFileDir;
    public String mFileName;
    public String mEtag;
    public String mMimetype;
    public long mFileSize;
    public long mCurFilePos;
    public long mTransferedSpeed;
    
    public HashMap<String, String> mHeaders;

    /**
     * 运行时变量
     * */
    // 当前线程的执行状态
    public int mStatus;
    // 下载失败时的提示语
    public String mErrorStr;

      /**
       * curFilePos is replaced by the on-disk file length when a task runs. fileSize and etag from
       * an earlier run let a complete file be recognised without a request, or a partial one be
       * resumed with If-Range.
       */
      public TaskMsg(long id, String url, String fileDir, String fileName, String mimetype, long curFilePos,
              long fileSize, String etag, HashMap<String, String> headers) {
          mId = id;
          mUrl = url;
          mFileDir = fileDir;
          mFileName = fileName;
          mMimetype = mimetype;
          mCurFilePos = curFilePos;
          mFileSize = fileSize;
          mEtag = etag;

          mHeaders = headers;
      }
}
