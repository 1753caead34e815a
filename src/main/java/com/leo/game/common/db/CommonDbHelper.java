package com.leo.game.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.leo.game.common.debug.LogEx;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Process-wide helper for a single database file. It tracks which threads still need the
 * connection open.
 */
public class CommonDbHelper extends SQLiteOpenHelper {
    // If the database schema changes, increase this value!
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "LeoGameCenter.db";
    private final static String TAG = "CommonDbHelper";
    /**
     * Weak keys let threads that have ended drop out of the close check by themselves.
     */
    private WeakHashMap<Thread, Boolean> states = new WeakHashMap<Thread, Boolean>();
	private static volatile CommonDbHelper mInstance = null;

    /**
     * Built here so it already exists when SQLiteOpenHelper calls onCreate or onUpgrade.
     */
    public DownloadDao mDownloadDao = new DownloadDao(this);
    
	private CommonDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static CommonDbHelper getInstance(Context context) {
		if (null == mInstance) {
			synchronized (CommonDbHelper.class) {
				if (null == mInstance) {
					// Holding the application context means the singleton does not keep an
					// Activity alive.
					mInstance = new CommonDbHelper(context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	LogEx.enter();
    	mDownloadDao.onCreate(db);
        LogEx.leave();	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogEx.d(CommonDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        
    	// With DATABASE_VERSION raised, this wipes the download table and rebuilds it.
    	mDownloadDao.onUpdate(db, oldVersion, newVersion);
    }
    
    /**
     * To prevent SQLiteDatabase returns another instance of SQLiteDatabase
     * while other thread is still needed old one, SQLiteDatabase.close must be
     * prevented and be merely requested. SQLiteDatabase.close will be executed
     * by SQLiteDatabase only when all threads ask for closing.
     * 
     * <br>
     * Make sure to get writable database once before concurrent transactions to
     * leave SQLiteDatabase not closed
     * 
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            Thread currentThread = Thread.currentThread();
            // Marks the caller as needing the database open until it calls closeIfNeeded.
            states.put(currentThread, true);
            return super.getWritableDatabase();
        }
    }

    /**
     * To prevent SQLiteDatabase returns another instance of SQLiteDatabase
     * while other thread is still needed old one, SQLiteDatabase.close must be
     * prevented and be merely requested. SQLiteDatabase.close will be executed
     * by SQLiteDatabase only when all threads ask for closing.
     */
    public boolean closeIfNeeded() {
        synchronized (this) {
            Thread currentThread = Thread.currentThread();
            LogEx.d(TAG, "requesting closing");
            // Withdraws only the current thread's claim; other threads' entries are left as they
            // are.
            states.put(currentThread, false);

            boolean mustBeClosed = true;
            for (Map.Entry<Thread, Boolean> entry : states.entrySet()) {
                Thread thread = entry.getKey();
                Boolean openDatabase = entry.getValue();
                // Skips entries whose keys were cleared by the weak map.
                if (thread == null || openDatabase == null)
                    continue;
                LogEx.d(TAG, String.format(
                        "Thread [%s] requires database must be %s",
                        thread.getId(), openDatabase ? "OPENED" : "CLOSED"));
                if (openDatabase) {
                    mustBeClosed = false;
                    break;
                }
            }

            LogEx.d(TAG, String.format(mustBeClosed ? "database must be closed"
                    : "database still needs to be opened"));
            // Closes only when no tracked thread still holds an open claim.
            if (mustBeClosed) {
            	super.close();
            	LogEx.d(TAG, "database is closed");
            }
            
            return mustBeClosed;
        }
    }	
}
