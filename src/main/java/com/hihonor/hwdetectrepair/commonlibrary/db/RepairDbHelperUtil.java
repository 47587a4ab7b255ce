/*
 * Singleton access layer for the repair_data table: it stores a repair id with a date, updates the
 * date of an id, and reads back all ids or one id's date. The constructor builds a RepairDbHelper
 * over a DataBaseContext, so the table lives in that custom folder. Each public method opens the
 * helper's database, performs one operation and closes it again in finally. SQLiteException and
 * IllegalStateException are logged and turn into an empty result or a silent no-op.
 */
package com.hihonor.hwdetectrepair.commonlibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * repair数据表获取
 */
public class RepairDbHelperUtil {

    private static final String TAG = "RepairDbHelperUtil";

    private static final String REPAIR_ID = "repair_id";

    private static final String REPAIR_DATE = "repair_date";

    private static final String TABLE_NAME = "repair_data";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * volatile lets the double-checked read in getInstance see a fully constructed instance.
     */
    private static volatile RepairDbHelperUtil sInstance;

    /**
     * Static but assigned in the private constructor, so it is set only after getInstance has
     * built the instance.
     */
    private static RepairDbHelper sDbHelper;

    private RepairDbHelperUtil() {
        sDbHelper = new RepairDbHelper(new DataBaseContext(BaseApplication.getAppContext()));
    }

    /**
     * double check 单例模式
     *
     * @return 唯一实例
     */
    public static RepairDbHelperUtil getInstance() {
        if (sInstance == null) {
            synchronized (RepairDbHelperUtil.class) {
                if (sInstance == null) {
                    // BaseApplication.getAppContext must already be usable on the first call,
                    // because the constructor reads it.
                    sInstance = new RepairDbHelperUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 查询所有repair_id
     *
     * @return 数据库中的所有repair_id
     */
    public synchronized List<String> queryRepairId() {
        List<String> list = new ArrayList<>(INIT_LIST_SIZE);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Every call opens and then closes the shared helper database; the public methods are
            // synchronized so one caller never closes it under another.
            db = sDbHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{REPAIR_ID}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // A row whose repair_id is NULL adds null to the list.
                String data = cursor.getString(cursor.getColumnIndex(REPAIR_ID));
                list.add(data);
            }
        } catch (SQLiteException | IllegalStateException exception) {
            // On error the list keeps the ids read before the failure, and the method does not
            // throw.
            Log.e(TAG, "query error");
        } finally {
            closeDb(db, cursor);
        }
        return list;
    }

    /**
     * 关闭数据库
     * @param db 数据库
     * @param cursor 数据库表光标
     */
    private void closeDb(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before the database that produced it.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * 将记录插入数据库
     *
     * @param repairId 云端工单id
     * @param repairTime 云端工单id插入时间
     */
    public synchronized void insertRepairData(String repairId, String repairTime) {
        SQLiteDatabase db = null;
        try {
            db = sDbHelper.getWritableDatabase();
            // The insert runs in a transaction that is committed only when
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(REPAIR_ID, repairId);
            values.put(REPAIR_DATE, repairTime);
            // insert returns the new row id, or -1 on failure; -1 leaves the transaction unmarked,
            // so endTransaction rolls it back.
            boolean isSuccess = db.insert(TABLE_NAME, null, values) >= 0;
            if (isSuccess) {
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException | IllegalStateException exception) {
            Log.e(TAG, "insert error");
        } finally {
            // endTransaction must precede close; the isOpen check skips both when the database was
            // never opened.
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 更新数据库记录
     *
     * @param repairId 云端工单id
     * @param repairTime 云端工单id插入时间
     */
    public synchronized void upDateRepairData(String repairId, String repairTime) {
        SQLiteDatabase db = null;
        try {
            db = sDbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(REPAIR_DATE, repairTime);
            String whereClause = REPAIR_ID + " = ?";
            String[] args = {repairId};
            // update returns the number of changed rows, so 0 for an unknown id still counts as
            // success: nothing is inserted and nothing is logged.
            boolean isSuccess = db.update(TABLE_NAME, values, whereClause, args) >= 0;
            if (isSuccess) {
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException | IllegalStateException exception) {
            Log.e(TAG, "update error");
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询云端工单id插入时间
     *
     * @param repairId 云端工单id
     * @return repairId 对应时间
     */
    public synchronized String queryRepairDate(String repairId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // A null id returns "" without opening the database.
        if (repairId == null) {
            return "";
        }
        String time = "";
        try {
            db = sDbHelper.getWritableDatabase();
            String selection = REPAIR_ID + " = ?";
            String[] selectionArgs = {repairId};
            cursor = db.query(TABLE_NAME, new String[]{REPAIR_DATE}, selection, selectionArgs,
                    null, null, null);
            // If several rows share the id, the date from the last row returned is kept; if no row
            // matches, "" is returned.
            while (cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndex(REPAIR_DATE));
            }
        } catch (SQLiteException | IllegalStateException exception) {
            Log.e(TAG, "query error");
        } finally {
            closeDb(db, cursor);
        }
        return time;
    }
}
