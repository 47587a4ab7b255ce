/*
 * Loads the rows of one table into a list of RawThermalHeatScene records kept in a lazily created,
 * process-wide instance. getInstance builds the object once with the first path, table and flag it
 * receives. Later calls return that same instance and ignore their arguments, so the list reflects
 * only the first call. Rows are collected only when the table is high_thermal_info_tab and the
 * flag is true; otherwise the list stays empty.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * obtain data from each table
 */
public class ObtainTableToday {

    private static final String TAG = "ObtainTableToday";

    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads see a fully
     * built instance.
     */
    private static volatile ObtainTableToday sObtainTableToday = null;

    private static final int INIT_LIST_SIZE = 10;


    private List<RawThermalHeatScene> mRawThermalHeatSceneListTodayList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * query database
     *
     * @param path database path
     * @param table      specify the name of the database table
     */
    public ObtainTableToday(String path, String table, boolean isToday) {
        if (path == null || table == null) {
            return;
        }
        // Reading stops here when the flag is false, so obtainThermalHeatSceneTodayList is only
        // ever called with true.
        if(isToday == false){
            return;
        }
        DbUtil dbUtil = new DbUtil(path);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        if (!dbUtil.isExistsTable(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(table);
        Cursor cursor = dbUtil.query(sql.toString());
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                obtainThermalHeatSceneTodayList(table, cursor,isToday);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "ObtainTableToday exception!");
        } finally {
            cursor.close();
        }
        dbUtil.closeDb();
    }

    private void obtainThermalHeatSceneTodayList(String table, Cursor cursor, boolean isToday) {
        // Rows of any other table are stepped through but discarded.
        if ("high_thermal_info_tab".equals(table)) {
            RawThermalHeatScene highThermalInfo = RawThermalHeatScene.getInstance(cursor, isToday)
                    .orElse(null);
            if (highThermalInfo != null) {
                mRawThermalHeatSceneListTodayList.add(highThermalInfo);
            }
        }
    }

    /**
     * getInstance
     *
     * @param path database path
     * @param table      specify the name of the database table
     * @return sObtainTableToday
     */
    public static ObtainTableToday getInstance(String path, String table, boolean isToday) {
        if (sObtainTableToday == null) {
            synchronized (ObtainTableToday.class) {
                if (sObtainTableToday == null) {
                    sObtainTableToday = new ObtainTableToday(path, table, isToday);
                }
            }
        }
        return sObtainTableToday;
    }

    /**
     * getRawThermalHeatSceneListToday
     *
     * @return list
     */
    public List<RawThermalHeatScene> getRawThermalHeatSceneListToday() {
        // Returns the live list, shared by every caller of the single instance.
        return mRawThermalHeatSceneListTodayList;
    }

}
