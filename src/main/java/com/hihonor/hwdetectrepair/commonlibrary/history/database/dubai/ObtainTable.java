/*
 * Reads every row of the requested tables from one database file, turns each row into a typed
 * record and collects the records into per-table lists exposed by getters. All the work happens in
 * the constructor: for each existing table it runs a full select and passes each row to
 * dealTableNameSwitch. That method dispatches by table name and hands names it does not handle to
 * dealOthersRawTable. Rows of tables named in neither switch are read but dropped. The lists start
 * empty, so a getter returns an empty list when the path was rejected, the database did not open
 * or no row parsed.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawAppType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatteryState;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardPowerSavingMode;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * obtain data from each table
 */
public class ObtainTable {

    private static final String TAG = "ObtainTable";

    private static final int INIT_LIST_SIZE = 10;

    private List<HourlyApplicationsAccounting> mHourlyApplicationsAccountingList = new ArrayList<>(INIT_LIST_SIZE);

    private List<HourlyComponentBattery> mHourlyComponentBatteryList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawBatteryState> mRawBatteryStateList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawThermalHeatScene> mRawThermalHeatSceneList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Holds rows of high_thermal_info_tab. They use the same record type as
     * mRawThermalHeatSceneList but come from the two-argument factory called with true, and they
     * are kept apart from that list.
     */
    private List<RawThermalHeatScene> mHighThermalInfoList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * DB table：raw_app_type
     */
    private List<RawAppType> mRawAppTypeList = new ArrayList<>(16);

    /**
     * DB table：detailed_component_wifi_ap
     */
    private List<DetailedWifiAp> mDetailedWifiApList = new ArrayList<>(16);

    private List<RawForwardPowerSavingMode> mRawForwardPowerSavingModeList = new ArrayList<>(16);

    /**
     * query database
     *
     * @param path database path
     * @param tables specify the name of the database table
     */
    public ObtainTable(String path, @NonNull List<String> tables) {
        // A null path, or a list rejected by NullUtil, leaves every list empty.
        if (path == null || NullUtil.isNull(tables)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(path);
        // An unopened database also leaves every list empty; closeDb is not reached on this path.
        if (!dbUtil.isOpenDb()) {
            return;
        }
        for (String table : tables) {
            // A missing table is skipped silently so the others are still read.
            if (!dbUtil.isExistsTable(table)) {
                continue;
            }
            // The name is appended to the SQL unchanged; for "raw_app_type" the query is "select *
            // from raw_app_type".
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ");
            sql.append(table);
            Cursor cursor = dbUtil.query(sql.toString());
            if (cursor == null) {
                continue;
            }
            // A SQLiteException stops reading the current table but keeps the rows already added,
            // and the finally closes the cursor before the next table.
            try {
                while (cursor.moveToNext()) {
                    dealTableNameSwitch(table, cursor);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "ObtainTable exception!");
            } finally {
                cursor.close();
            }
        }
        // Closed once after all tables, so every query in the loop shares one open connection.
        dbUtil.closeDb();
    }

    /**
     * Matching is by exact, case-sensitive name. A row is dropped when its factory gives an empty
     * Optional, or null in the DetailedWifiAp case.
     */
    private void dealTableNameSwitch(String table, Cursor cursor) {
        // 根据表名处理不同表的数据
        switch (table) {
            case "hourly_applications_accounting":
                HourlyApplicationsAccounting hourlyApplicationsAccounting = HourlyApplicationsAccounting.getInstance(cursor).orElse(null);
                if (hourlyApplicationsAccounting != null) {
                    mHourlyApplicationsAccountingList.add(hourlyApplicationsAccounting);
                }
                break;
            case "hourly_component_battery":
                HourlyComponentBattery hourlyComponentBattery = HourlyComponentBattery.getInstance(cursor).orElse(null);
                if (hourlyComponentBattery != null) {
                    mHourlyComponentBatteryList.add(hourlyComponentBattery);
                }
                break;
            case "detailed_component_wifi_ap":
                DetailedWifiAp detailedComponentWifiAp = DetailedWifiAp.getInstance(cursor);
                if (detailedComponentWifiAp != null) {
                    mDetailedWifiApList.add(detailedComponentWifiAp);
                }
                break;
            default:
                dealOthersRawTable(table, cursor);
                break;
        }
    }

    /**
     * Handles the five raw and thermal table names that dealTableNameSwitch does not match.
     */
    private void dealOthersRawTable(String table, Cursor cursor) {
        // 高温的表名是 high_thermal_info_tab
        // 高发热的表名是 raw_thermal_heat_scene
        switch (table) {
            case "raw_battery_state":
                RawBatteryState rawBatteryState = RawBatteryState.getInstance(cursor).orElse(null);
                if (rawBatteryState != null) {
                    mRawBatteryStateList.add(rawBatteryState);
                }
                break;
            case "raw_thermal_heat_scene":
                RawThermalHeatScene rawThermalHeatScene = RawThermalHeatScene.getInstance(cursor).orElse(null);
                if (rawThermalHeatScene != null) {
                    mRawThermalHeatSceneList.add(rawThermalHeatScene);
                }
                break;
            case "high_thermal_info_tab":
                // The true argument selects the second factory overload; results go to
                // mHighThermalInfoList, not to the raw_thermal_heat_scene list.
                RawThermalHeatScene highThermalInfo = RawThermalHeatScene.getInstance(cursor, true).orElse(null);
                if (highThermalInfo != null) {
                    mHighThermalInfoList.add(highThermalInfo);
                }
                break;
            case "raw_app_type":
                RawAppType rawAppType = RawAppType.getInstance(cursor).orElse(null);
                if (rawAppType != null) {
                    mRawAppTypeList.add(rawAppType);
                }
                break;
            case "raw_forward_power_saving_mode":
                // Unlike the other cases, the result is added without a null check, so this list
                // holds whatever the factory returns.
                RawForwardPowerSavingMode instance = RawForwardPowerSavingMode.getInstance(cursor);
                mRawForwardPowerSavingModeList.add(instance);
                break;
            // Names unknown to both switches end here, which is how unrelated tables in the list
            // are dropped.
            default:
                break;
        }
    }

    /**
     * getHourApplicationsAccountingList
     *
     * @return list
     */
    public List<HourlyApplicationsAccounting> getHourApplicationsAccountingList() {
        // Returns the live list, not a copy, so changes made by a caller are seen by every other
        // holder of this instance.
        return mHourlyApplicationsAccountingList;
    }

    /**
     * getHourlyComponentBatteryList
     *
     * @return list
     */
    public List<HourlyComponentBattery> getHourlyComponentBatteryList() {
        return mHourlyComponentBatteryList;
    }

    /**
     * getRawBatteryStateList
     *
     * @return list
     */
    public List<RawBatteryState> getRawBatteryStateList() {
        return mRawBatteryStateList;
    }

    public List<RawForwardPowerSavingMode> getRawForwardPowerSavingModeList() {
        return mRawForwardPowerSavingModeList;
    }

    /**
     * getRawThermalHeatSceneList
     *
     * @return list
     */
    public List<RawThermalHeatScene> getRawThermalHeatSceneList() {
        return mRawThermalHeatSceneList;
    }

    /**
     * 获取高温数据库中的数据
     *
     * @return list
     */
    public List<RawThermalHeatScene> getHighThermalInfoList() {
        return mHighThermalInfoList;
    }

    /**
     * getRawAppTypeList list。
     *
     * @return list
     */
    List<RawAppType> getRawAppTypeList() {
        return mRawAppTypeList;
    }

    /**
     * getDetailedWifiApList
     *
     * @return list
     */
    List<DetailedWifiAp> getDetailedWifiApList() {
        return mDetailedWifiApList;
    }
}
