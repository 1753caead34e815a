/*
 * Binds Download records to the Download table. It supplies BaseDao with the table name, the
 * create SQL and the column list, and converts between Download objects and ContentValues or
 * Cursor rows. cursorToObject reads columns by position in allColumns order, so the array, the
 * create SQL and the mapping must change together.
 */
package com.leo.game.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class DownloadDao extends BaseDao {
    private final static String TABLE_NAME = "Download";

    /** 下载资源的uri */
    private final static String COLUMN_URI = "uri";

    /** 下载文件名 */
    public final static String COLUMN_FILE_NAME = "file_name";

    /** 下载文件所在路径 */
    public final static String COLUMN_FILE_DIR = "file_dir";

    /** 下载文件类型MIME */
    public final static String COLUMN_MIME_TYPE = "mimetype";

    /** Etag */
    public final static String COLUMN_ETAG = "etag";

    /** 当前状态，具体参照Download.DownloadState */
    public final static String COLUMN_STATUS = "status";

    /** 下载文件总大小 */
    public final static String COLUMN_TOTAL_BYTES = "total_bytes";
    
    /** 当前下载文件大小 */
    public final static String COLUMN_CURRENT_BYTES = "current_bytes";

    /** 服务器标示下载文件的来源 */
    public final static String COLUMN_SERVER_SOURCE_KEY = "server_source_key";

    /** 失败原因 */
    public final static String COLUMN_FAILED_REASON = "failed_reason";

    /**
     * _id is an autoincrement integer key assigned by SQLite. uri is the only column declared not
     * null, so storing a Download whose uri is null fails. IF NOT EXISTS makes a repeated create
     * do nothing.
     */
    private final String TABLE_CREATE = "create table IF NOT EXISTS " + TABLE_NAME 
    		+ "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_URI
            + " text not null,"
            + COLUMN_FILE_NAME + " text, " + COLUMN_FILE_DIR + " text, "
            + COLUMN_MIME_TYPE + " text, " + COLUMN_ETAG + " text, "
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_TOTAL_BYTES + " INTEGER, " + COLUMN_CURRENT_BYTES + " INTEGER, "
            + COLUMN_SERVER_SOURCE_KEY + " text, "
            + COLUMN_FAILED_REASON + " text "
            + ");";

    /**
     * This order fixes the cursor indexes used in cursorToObject (_id at 0 through failed_reason
     * at 10) and the column order of BaseDao's batch INSERT and UPDATE.
     */
    private String [] allColumns = { COLUMN_ID, COLUMN_URI, COLUMN_FILE_NAME, COLUMN_FILE_DIR, COLUMN_MIME_TYPE,
    		COLUMN_ETAG, COLUMN_STATUS, COLUMN_TOTAL_BYTES, COLUMN_CURRENT_BYTES, COLUMN_SERVER_SOURCE_KEY,
    		COLUMN_FAILED_REASON };

    public DownloadDao(CommonDbHelper dbHelper) {
		super(dbHelper);
	}

    @Override
    public String getTableCreateSql() {
        return TABLE_CREATE;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void objectToStatementForInsertTx(Object object,
            SQLiteStatement statement) {

    }

    @Override
    public ContentValues objectToContentValues(Object object) {
        // The cast accepts only Download and throws ClassCastException for other types. _id is
        // left out, so inserts get a new key from SQLite and updates never rewrite the key.
        if (object == null)
            return null;
        Download value = (Download) object;
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_URI, value.getUri());
        initialValues.put(COLUMN_FILE_NAME, value.getFileName());
        initialValues.put(COLUMN_FILE_DIR, value.getFileDir());
        initialValues.put(COLUMN_MIME_TYPE, value.getMimetype());
        initialValues.put(COLUMN_ETAG, value.getEtag());
        initialValues.put(COLUMN_STATUS, value.getStatus());
        initialValues.put(COLUMN_TOTAL_BYTES, value.getTotalBytes());
        initialValues.put(COLUMN_CURRENT_BYTES, value.getCurrentBytes());
        initialValues.put(COLUMN_SERVER_SOURCE_KEY, value.getServerSourceKey());
        initialValues.put(COLUMN_FAILED_REASON, value.getFailedReason());
        return initialValues;
    }

    @Override
    public Object cursorToObject(Cursor cur) {
        if (cur == null) {
            return null;
        }
        Download download = new Download();
        // The indexes assume the projection follows allColumns, which BaseDao ensures when no
        // projection is passed. status is stored as read, without being checked against
        // DownloadState.
        download.setId(cur.getLong(0));
        download.setUri(cur.getString(1));
        download.setFileName(cur.getString(2));
        download.setFileDir(cur.getString(3));
        download.setMimetype(cur.getString(4));
        download.setEtag(cur.getString(5));
        download.setStatus(cur.getInt(6));
        download.setTotalBytes(cur.getLong(7));
        download.setCurrentBytes(cur.getLong(8));
        download.setServerSourceKey(cur.getString(9));
        download.setFailedReason(cur.getString(10));
        
        return download;
    }

    @Override
    public String[] getAllColumns() {
        // Returns the same array on every call; BaseDao uses it for default projections and to
        // list columns in the batch SQL.
        return allColumns;
    }

    @Override
    public void objectToStatementForUpdateTx(Object object, SQLiteStatement statement) {
        
    }
}
