/*
 * Stores rows that pair a repair ID with a repair date in the repair_data table of
 * repair_record.db. A RepairDBHelper built over DataBaseContext resolves the database file through
 * that wrapper's getDatabasePath. Callers reach one lazily created shared instance through
 * getInstance. Each synchronized method opens the writable database, does one query, insert or
 * update, and closes the cursor and database in finally. Errors are logged and swallowed, so
 * callers get an empty list, an empty string or no change instead of an exception.
 */
package com.hihonor.hwdetectrepair.commonbase.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * database operate class
 *
 */
public class RepairDbHelperUtil {
    private static final String TAG = RepairDbHelperUtil.class.getSimpleName();

    // Repair data table  repair_data
    private static final String TABLE_NAME = "repair_data";

    // Repair problem ID
    private static final String REPAIR_ID = "repair_id";

    // Recent maintenance time
    private static final String REPAIR_DATE = "repair_date";

    /**
     * Static, but assigned only in the private constructor, so it stays null until getInstance
     * first builds the instance; all later calls share it.
     */
    private static RepairDBHelper dbHelper;

    private static RepairDbHelperUtil instance;

    /**
     * var constructor
     */
    private RepairDbHelperUtil() {
        // Initialize database objects
        dbHelper = new RepairDBHelper(new DataBaseContext(ApplicationUtils.getApplication()));
    }

    /**
     * Get the singleton instance
     *
     * @return RepairDbHelperUtil Data creation tool class
     */
    public static RepairDbHelperUtil getInstance() {
        // Locking on the class keeps two threads from both seeing null and each building an
        // instance, which would also replace the shared dbHelper.
        synchronized (RepairDbHelperUtil.class) {
            if (instance == null) {
                instance = new RepairDbHelperUtil();
            }
        }
        return instance;
    }

    /**
     * Query repair Id
     *
     * @return repairId list
     */
    public synchronized ArrayList<String> queryRepairId() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<String> repairIdList = new ArrayList<String>();
        try {
            // Every method opens the database and closes it afterwards; the methods are synchronized
            // so one call cannot close a connection another call is still using.
            db = dbHelper.getWritableDatabase();
            String[] columns = {REPAIR_ID};
            // No selection and no ordering, so every row is returned, duplicate IDs included, in
            // whatever order the cursor yields.
            cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(REPAIR_ID);
                repairIdList.add(cursor.getString(idIndex));
            }
        } catch (Exception e) {
            Log.e(TAG, "query error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return repairIdList;
    }

    /**
     * Insert repair data
     *
     * @param repairId need insert repair id
     * @param repairDate need insert repair date
     */
    public synchronized void insertRepairData(String repairId, String repairDate) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The row is kept only if setTransactionSuccessful runs before endTransaction;
            // otherwise endTransaction rolls it back.
            db.beginTransaction();
            ContentValues cValue = new ContentValues();
            cValue.put(REPAIR_ID, repairId);
            cValue.put(REPAIR_DATE, repairDate);
            long result = db.insert(TABLE_NAME, null, cValue);
            // insert returns -1 on failure and the new row ID otherwise, so only a real row marks
            // the transaction successful.
            if (result >= 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e(TAG, "insert error");
        } finally {
            // endTransaction has to run before close, and only on an open database.
            if ((db != null) && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * update repair data
     *
     * @param repairId need update repair id
     * @param repairDate new repair date
     */
    public synchronized void upDateRepairData(String repairId, String repairDate) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues cValue = new ContentValues();
            cValue.put(REPAIR_DATE, repairDate);
            String whereClause = "repair_id = ?";
            String[] whereArgs = {repairId};
            // update returns how many rows matched; an unknown ID gives 0, which still commits,
            // and no row is inserted.
            int result = db.update(TABLE_NAME, cValue, whereClause, whereArgs);
            if (result < 0) {
                return;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "update error");
        } finally {
            if ((db != null) && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Query repair date
     *
     * @param repairId repair id to query
     * @return repairDate
     */
    public synchronized String queryRepairDate(String repairId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Stays empty for a null ID, for no matching row, or when the query throws.
        String latestDate = "";
        if (repairId == null) {
            return latestDate;
        }
        try {
            db = dbHelper.getWritableDatabase();
            String[] columns = {REPAIR_DATE};
            String selections = "repair_id = ?";
            String[] selectionArgs = {repairId};
            cursor = db.query(TABLE_NAME, columns, selections, selectionArgs, null, null, null);
            // Each row overwrites latestDate, so when rows "a" then "b" share an ID, "b" is
            // returned.
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(REPAIR_DATE);
                latestDate = cursor.getString(idIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "query error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return latestDate;
    }
}
