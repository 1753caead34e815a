/*
 * Holds one download record that maps onto a row of the Download table through DownloadDao, plus
 * three public progress-throttling fields that the DAO mapping does not store. The state is kept
 * as an int ordinal of the nested DownloadState enum and is exposed both raw and as the enum.
 * Progress and the file path are derived from the byte counts and the directory and name fields.
 * String fields start empty rather than null, but values read back from the database may replace
 * them with null.
 */
package com.leo.game.common.db;

import java.io.File;

/**
 * DB 对象
 * 
 */
public class Download {
	/**
	 * 实体的Id 
	 */
    private long id;

    /**
     * 下载资源的Uri
     */
    private String uri = "";

    /**
     * 文件名
     */
    private String file_name = "";

    /**
     * 文件所在的文件夹
     */
    private String file_dir = "";

    /**
     * 实体的mimetype
     */
    private String mimetype = "";

    /**
     * Etag
     */
    private String etag = "";

    /**
     * 实体的当前状态, 对应DownloadState的序号
     */
    private int status = DownloadState.WAITING.ordinal();

    /**
     * 资源文件总长度
     */
    private long total_bytes = 0;

    /**
     * 当前资源文件总长度
     */
    private long current_bytes = 0;
	
    /**
     * 服务端标示下载文件来源key
     */
    private String server_source_key = "";

    /**
     * 下载失败的原因
     */
    private String failed_reason = "";
    
    /**
     * 上一次发送进度消息的时间
     */
    public long mLastProgressNotiStamp = 0;
    /**
     * 上一次保存数据库的时间
     */
    public long mLastProgressSaveStamp = 0;
    /**
     * 上一次发送消息时的进度
     */
    public int mLastProgressNotiProgress = 0;
		
    /**
     * Constant order matters: status holds ordinals, so inserting or reordering constants changes
     * the meaning of stored rows.
     */
    public enum DownloadState {
        /**
         * 未开始下载
         */
        WAITING,
        /**
         * 下载中
         */
        DOWNLOADING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 下载失败
         */
        FAILED,
        /**
         * 取消下载
         */
        CANCEL,
        /**
         * 下载完成
         */
        FINISH,
        /**
         * 未知状态
         */
        UNKNOWN;

        /**
         * 根据逻辑状态获取内部数据的状态
         * @param state 逻辑状态
         * @return 内部数据的状态, 无对应时为{@code UNKNOWN}
         */
        public static DownloadState getState(int state) {
            // Explicit mapping for 0..5 only; any other value, including 6 (the ordinal of
            // UNKNOWN) and negatives, stays UNKNOWN.
            DownloadState mapedState = UNKNOWN;
            switch (state) {
            case 0:
                mapedState = WAITING;
                break;
            case 1:
                mapedState = DOWNLOADING;
                break;
            case 2:
                mapedState = PAUSE;
                break;
            case 3:
                mapedState = FAILED;
                break;
            case 4:
                mapedState = CANCEL;
                break;
            case 5:
                mapedState = FINISH;
                break;
            }
            return mapedState;
        }
    }

    public Download() {
    }

    public Download(long id) {
        this.id = id;
    }

    /**
     * Copies every persisted field exactly as given, with no defaults, so null arguments stay
     * null.
     */
    public Download(long id, String uri, String file_name, String file_dir,
            String mimetype, String etag, int status, long total_bytes,
            long current_bytes, String server_source_key,
    		String failed_reason) {
        this.id = id;
        this.uri = uri;
        this.file_name = file_name;
        this.file_dir = file_dir;
        this.mimetype = mimetype;
        this.etag = etag;
        this.status = status;
        this.total_bytes = total_bytes;
        this.current_bytes = current_bytes;
        this.server_source_key = server_source_key;
        this.failed_reason = failed_reason;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    public String getFileDir() {
        return file_dir;
    }

    public void setFileDir(String file_dir) {
        this.file_dir = file_dir;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return total_bytes;
    }

    public void setTotalBytes(long total_bytes) {
        this.total_bytes = total_bytes;
    }

    public long getCurrentBytes() {
        return current_bytes;
    }

    public void setCurrentBytes(long current_bytes) {
        this.current_bytes = current_bytes;
    }

	public String getServerSourceKey() {
		return server_source_key;
	}

	public void setServerSourceKey(String server_source_key) {
		this.server_source_key = server_source_key;
	}
	
	public String getFailedReason() {
		return failed_reason;
	}

	public void setFailedReason(String failed_reason) {
		this.failed_reason = failed_reason;
	}
	
	public DownloadState getDownloadState() {
		// Indexes values() directly, so status must lie within 0..6; anything else throws
		// ArrayIndexOutOfBoundsException, unlike getState, which falls back to UNKNOWN.
		return DownloadState.values()[status];
	}

	public void setDownloadState(DownloadState state) {
		// Stores the ordinal, the same form that is written to the status column.
		status = state.ordinal();
	}
    
    public String getDownloadFilePath() {
        // Joins directory and name with the platform separator, e.g. "dl" and "a.apk" give
        // "dl/a.apk".
        return new File(file_dir, file_name).getPath();
    }

    /**
     * 下载进度
     * 
     * @return 进度<code>0~99</code>, 长度未知时为<code>0</code>
     */
    public int getProgress() {
        // Zero on either side gives 0 and avoids dividing by zero. The multiply is done in long,
        // so large byte counts do not overflow int. Example: 50 of 200 bytes gives 5000 / 200 =
        // 25.
        int progress = (current_bytes == 0 || total_bytes == 0) ? 0
                : (int) (current_bytes * 100 / total_bytes);
        // Capped at 99, so current equal to total (which computes 100) or above total still
        // reports 99; the result never reaches 100.
        if (progress >= 100) {
            progress = 99;
        }
        return progress;
    }
    
    @Override
    public String toString() {
        // Includes only some fields; etag and server_source_key are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("[mUrl=").append(uri).append("]").append("[mFileName=")
                .append(file_name).append("]").append("[mFileDir=")
                .append(file_dir).append("]").append("[mFileLength=")
                .append(total_bytes).append("]").append("[mCurrentLength=")
                .append(current_bytes).append("]").append("[mState=")
                .append(status).append("]").append("[mFailReason=")
                .append(failed_reason).append("]").append("[mId=").append(id)
                .append("]").append("[mMimeType=").append(mimetype).append("]");
        return sb.toString();
    }
}
