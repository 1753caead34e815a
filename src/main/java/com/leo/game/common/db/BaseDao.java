/*
 * Generic table access over a shared CommonDbHelper. Subclasses supply the table name, the create
 * SQL, the column list and the mappings from a row object to ContentValues, from a Cursor and to a
 * compiled statement. The concrete methods here build SQL from those hooks and run it. Reads go
 * through safeQuery, which turns each cursor row into an object with cursorToObject and then
 * closes the cursor. Single writes use the SQLiteDatabase insert, update and delete helpers. Batch
 * writes build one parameterised INSERT or UPDATE and run it once per element inside a single
 * transaction in execTx.
 */
package com.leo.game.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.leo.game.common.debug.LogEx;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDao {
    /**
     * Primary-key column name: the id-based methods filter on it, and the batch SQL builders leave
     * it out of their column lists.
     */
    public static final String COLUMN_ID = "_id";
    
    /**
     * Shared helper that hands out the database; execTx also locks on it, so batch transactions
     * through the same helper run one at a time.
     */
    private CommonDbHelper mDbHelper = null;
    public BaseDao(CommonDbHelper dbHelper) {
        super();
        mDbHelper = dbHelper;
    }
    
    /**
     * 创建表的sql语句
     */
    public abstract String getTableCreateSql();
    
    /**
     * 表名
     */
    public abstract String getTableName();
    
    /**
     * 表的bean对象映射到ContentValues
     */
    public abstract ContentValues objectToContentValues(Object object);
    
    /**
     * 数据库游标映射到Bean对象的方法
     */
    public abstract Object cursorToObject(Cursor cursor);
    
    /**
     * 列名
     */
    public abstract String[] getAllColumns();
    
    /**
     * 批量新增时objectToStatement方法
     */
    public abstract void objectToStatementForInsertTx(Object object, SQLiteStatement statement);

    /**
     * 批量更新时objectToStatement方法
     */
    public abstract void objectToStatementForUpdateTx(Object object, SQLiteStatement statement);
    
    public void onCreate(SQLiteDatabase db) {
        try {
            // Any exception from the create SQL is caught and logged under tag "db", so this never
            // throws back to the helper.
            db.execSQL(getTableCreateSql());
        } catch (Exception e) {
            LogEx.w("db", e.getMessage());
        }
    }

    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table and recreates it, discarding every
        // stored row; equal versions leave the table untouched.
        if (newVersion != oldVersion) {
          try {
              db.execSQL("DROP TABLE IF EXISTS " + getTableName());
              onCreate(db);
          } catch (Exception e) {
              LogEx.w("db", e.getMessage());
          }
        }
    }
    
    /**
     * 加载所有,返回LinkedList
     * 
     */
    public List loadAll() {
        // With no selection every row is read; the result is null instead of a list if a
        // SQLiteException occurs while rows are being read.
        return safeQuery(getAllColumns(), null, null, null, null, null);
    }
    
    /**
     * 加载单个数据,返回LinkedList
     * 
     */
    public List queryById (long id) {
        // The id is concatenated into the WHERE clause, e.g. id 7 gives "_id = 7". The null
        // projection makes safeQuery use getAllColumns. The list has at most one element when _id
        // is the primary key, as in DownloadDao's schema.
        return safeQuery(null, COLUMN_ID + " = " + id, null,
                null, null, null);
    }
    
    /**
     * 根据id删除Row
     * @param id
     * @return boolean
     */
    public boolean deleteById(long id) {
        // True only if at least one matching row was removed.
        return delete(COLUMN_ID + " = " + id, null);
    }

    /**
     * 根据id更新
     * @param id
     * @param object
     * @return boolean
     */
    public boolean updateById(long id, Object object) {
        // Rewrites the matched row from objectToContentValues; true if at least one row changed.
        return update(object, COLUMN_ID + " = " + id, null);
    }

    
    /**
     * query方法,Cursor在方法内关闭
     */
    protected LinkedList safeQuery(String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        // A null projection means all columns, which keeps column positions in the order
        // cursorToObject reads them.
        if (projection == null)
            projection = getAllColumns();
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor = database.query(getTableName(), projection, selection,
                selectionArgs, groupBy, having, orderBy, null);
        LinkedList dataList = null;
        try {
            dataList = new LinkedList();
            // On an empty result moveToFirst leaves isAfterLast true, so the loop body never runs
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Object object = cursorToObject(cursor);
                dataList.addLast(object);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            dataList = null;
        } finally {
            // The cursor is closed on every path, so cursorToObject must copy values out rather
            // than keep the cursor.
            if (cursor != null)
                cursor.close();
        }

        return dataList;
    }
    
    /**
     * 带事务的插入 objectToStatement使用函数objectToStatementForInsertTx
     * 
     */
    public boolean insertTx(List dataList) {
        String[] projection = getAllColumns();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("INSERT INTO ");
        sqlBuilder.append(getTableName()).append('(');

        // Counts the non-id columns so that VALUES gets one placeholder each. With DownloadDao's
        // eleven columns this gives ten, producing INSERT INTO Download(uri,...,failed_reason)
        // VALUES (?,?,?,?,?,?,?,?,?,?).
        int colunmCount = 0;
        for (String s : projection) {
            // 忽略自建id
            if (COLUMN_ID.equals(s))
                continue;
            sqlBuilder.append(colunmCount > 0 ? "," : "").append(s);
            colunmCount++;
        }
        sqlBuilder.append(')');
        sqlBuilder.append(" VALUES (");
        for (int i = 0; i < colunmCount; i++) {
            sqlBuilder.append(i > 0 ? ",?" : "?");
        }
        sqlBuilder.append(')');

        boolean isSuccess = false;

        // execTx catches failures inside its own try; this catch covers what is thrown outside it,
        // such as opening the writable database.
        try {
            isSuccess = execTx(dataList, sqlBuilder.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 带事务的修改 objectToStatement使用函数objectToStatementForUpdateTx
     */
    public boolean updateTx(List dataList) {
        String[] projection = getAllColumns();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("UPDATE ");
        sqlBuilder.append(getTableName()).append(" SET ");

        // Emits "col = ?," for each non-id column, and _id goes last in the WHERE clause. The
        // update binder must therefore bind the id after all column values, at index 11 for
        // DownloadDao's columns.
        for (String string : projection) {
            if (COLUMN_ID.equals(string))
                continue;
            sqlBuilder.append(string).append(" = ?,");
        }
        // Removes the trailing comma left by the loop so the SET list ends at the last column.
        sqlBuilder.deleteCharAt(sqlBuilder.lastIndexOf(","));

        sqlBuilder.append(" WHERE ").append(COLUMN_ID).append(" =? ");

        // Unlike insertTx, an exception thrown outside execTx's try reaches the caller here.
        return execTx(dataList, sqlBuilder.toString(), false);
    }

    /**
     * Runs one compiled statement once per list element inside a single transaction. Either every
     * element is written and true is returned, or an exception stops the loop; the transaction
     * then ends without being marked successful, so it is rolled back, and false is returned. A
     * null or empty list returns false without opening the database.
     */
    private boolean execTx(List dataList, String sql, boolean isInsert) {
        boolean isSuccess = false;

        if (dataList != null && dataList.size() > 0) {
            LogEx.d("dao", "sql = " + sql);
            // CommonDbHelper.getWritableDatabase also synchronizes on the helper; the lock is
            // reentrant, so the call inside this block does not block.
            synchronized (mDbHelper){
            SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
            try {
                writableDatabase.beginTransaction();
                SQLiteStatement insertStatement = writableDatabase
                        .compileStatement(sql);

                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    if (isInsert) {
                        objectToStatementForInsertTx(dataList.get(i),
                                insertStatement);
                    } else {
                        objectToStatementForUpdateTx(dataList.get(i),
                                insertStatement);
                    }

                    insertStatement.execute();
                    // Clearing bindings means a parameter the binder leaves unset is NULL instead
                    // of the previous element's value.
                    insertStatement.clearBindings();
                }

                isSuccess = true;
                // Marked successful only after the whole loop, so endTransaction commits; without
                // this call endTransaction rolls back.
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;

            } finally {
                if (writableDatabase != null) {
                    try {
                        writableDatabase.endTransaction();
                    } catch (Exception e) {
                        LogEx.e("db", e.getMessage());
                    }

                    try {
                        // The database is closed after every non-empty batch, whether or not it
                        // succeeded; errors from ending or closing are only logged.
                        writableDatabase.close();
                    } catch (Exception e) {
                        LogEx.e("db", e.getMessage());
                    }
                }
            }
            }
        }
        return isSuccess;
    }

    public long insert(Object object) {
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        // Returns the new row id, or -1 when SQLite reports an insert error.
        return sqLiteDatabase.insert(getTableName(), null,
                objectToContentValues(object));

    }

    public boolean delete(String where, String[] whereArgs) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        // count is the number of rows removed; a null where clause removes every row in the table.
        int count = sqLiteDatabase.delete(getTableName(), where, whereArgs);
        if (count > 0) {
            result = true;
        }
        return result;

    }

    public boolean update(Object object, String where, String[] whereArgs) {
        boolean result = false;
        ContentValues contentValues = objectToContentValues(object);
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        int count = sqLiteDatabase.update(getTableName(), contentValues, where,
                whereArgs);
        if (count > 0) {
            result = true;
        }

        return result;

    }
}
