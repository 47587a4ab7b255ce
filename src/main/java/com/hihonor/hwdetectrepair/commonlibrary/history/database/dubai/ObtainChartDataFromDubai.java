/*
 * Builds a single in-memory snapshot of power and thermal history by asking a system binder
 * service to dump its database, then reading every matching database file (unzipping archives
 * first) and merging their rows into per-table lists and time-keyed maps. The constructor does all
 * of the loading: dump, choose a directory, list the files, parse each one, then delete temporary
 * and journal files. getDataFromDb reads the fixed tables through ObtainTable, then routes the
 * remaining battery, app and setting tables through a callback to the three switch methods.
 * getInstance keeps one loaded instance, and the getters hand out the shared collections it
 * filled.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalCpu;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsWifiData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedSystemSuspend;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawAppType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardWifiActivityDuration;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatterySleepCurrent;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatteryState;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardPowerSavingMode;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ZipUtils;
import com.huawei.android.os.ServiceManagerEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Obtain dubai data.
 */
public class ObtainChartDataFromDubai {
    /**
     * Transaction code sent with the dump request; the service receives it together with the
     * interface token below in dumpDubaiDatabase.
     */
    private static final int CODE_DUMP_DATABASE = 1227;
    private static final String DUBAI_SERVICE_INTERFACE = "com.huawei.dubai.IDubaiService";
    private static final String SERVICE_NAME_DUBAI = "DubaiService";
    private static final String TAG = "ObtainChartDataFromDubai";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Passed as the binder transact flags; 0 means the call is synchronous, so transact returns
     * only after the service has replied.
     */
    private static final int VALUE_INT_ZERO = 0;
    /**
     * Appended to a database path to find the SQLite journal file that sits beside it, so it can
     * be deleted after reading.
     */
    private static final String JOURNAL = "-journal";
    /**
     * Matched anywhere in the lowercased file name, so any name containing this text is treated as
     * an archive, not only names ending in it.
     */
    private static final String ZIP_STRING = "zip";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ObtainChartDataFromDubai sObtainChartData;
    private Context mContext = null;
    /**
     * Every list and map below gains rows from each parsed file in file-list order and is never
     * cleared, so one instance holds exactly one load.
     */
    private List<HourlyApplicationsAccounting> mHourlyApplicationAccountingInWeekList =
            new ArrayList<>(INIT_LIST_SIZE);
    private List<HourlyComponentBattery> mHourlyComponentBatteryInWeekList = new ArrayList<>(INIT_LIST_SIZE);

    private List<RawBatteryState> mRawBatteryStateInWeekList = new ArrayList<>(INIT_LIST_SIZE);
    private List<RawThermalHeatScene> mRawThermalHeatScenesInWeekList = new ArrayList<>(INIT_LIST_SIZE);
    /**
     * Package name to app type, filled by fillRawAppTypeMap; the first file that mentions a
     * package decides its type.
     */
    private Map<String, Integer> mRawAppTypeMap = new HashMap<>(16);

    /**
     * Keyed by record start time in milliseconds; as a TreeMap it iterates in ascending time, and
     * records sharing a start time share one list.
     */
    private TreeMap<Long, List<DetailedWifiAp>> mDetailedWifiApWeekMap = new TreeMap<>();

    private List<DailyMiscData> mDialyMiscDataWeekList = new ArrayList<>(16);
    private List<DebugAbnormalPowerOffLeak> mDebugAbnormalPowerOffLeakWeekList = new ArrayList<>(16);
    private List<DebugAbnormalCpu> mDebugAbnormalCpuWeekList = new ArrayList<>(16);
    private List<DetailedComponentBattery> mDetailedComponentBatteryWeekList = new ArrayList<>(16);
    private TreeMap<Long, List<DetailedApplicationsDisplay>> mDetailedAppDisplayWeekMap = new TreeMap<>();

    private TreeMap<Long, List<RawBackwardScreenBrigthness>> mBrightnessArrayWeekMap = new TreeMap<>();
    private TreeMap<Long, List<DetailedApplicationsModemData>> mAppsModemDataWeekMap = new TreeMap<>();
    private TreeMap<Long, List<DetailedApplicationsWifiData>> mAppsWifiDataWeekMap = new TreeMap<>();
    private TreeMap<Long, List<RawForwardAudioVolume>> mRawAudioVolumeWeekMap = new TreeMap<>();
    private TreeMap<Long, List<DetailedApplicationsCamera>> mDetailedAppsCameraWeekMap = new TreeMap<>();
    private TreeMap<Long, List<RawBackwardWifiActivityDuration>> mRawWifiActyDurWeekMap = new TreeMap<>();
    private List<DetailedComponentWifiP2pGo> mDetailedWifiP2pWeekList = new ArrayList<>(16);
    private List<RawUsbDevice> mRawUsbDeviceWeekList = new ArrayList<>(16);
    private List<RawWirelessReverseCharge> mRawReverseChargeWeekList = new ArrayList<>(16);

    private List<DetailedSystemSuspend> mDetailedSystemSuspendWeekList = new ArrayList<>(16);
    private List<RawBatterySleepCurrent> mRawBatterySleepCurrentWeekList = new ArrayList<>(16);
    private List<RawForwardPowerSavingMode> mRawForwardPowerSavingModeList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Scratch key reused by every grouping step; it holds only the last parsed start time and
     * carries no meaning between records.
     */
    private long startTime;
    /**
     * Directory scanned for database files; it depends on whether the dump succeeded and is fixed
     * once the constructor has run.
     */
    private String mDubaiFilePath;
    private boolean mIsDumpDubaiSuccess;

    /**
     * Parse DUBAI database, start DUBAI service.
     */
    public ObtainChartDataFromDubai(@Nullable Context context) {
        // The dump has to run before the directory is chosen, because a successful dump writes
        // into the dump subdirectory that is read next.
        this.mContext = context;
        // start service dumpDubaiDatabase.
        mIsDumpDubaiSuccess = dumpDubaiDatabase();
        if (mIsDumpDubaiSuccess) {
            Log.i(TAG, "dumpDubaiDatabase success");
            mDubaiFilePath = "/data/log/dubai/dump";
        } else {
            Log.e(TAG, "dumpDubaiDatabase fail");
            mDubaiFilePath = "/data/log/dubai";
        }
        // The same table list is handed to every file, so each database is queried for the same
        // set of tables.
        List<String> tableList = DubaiUtil.POWER_THERMAL_TOTAL_TABLE;
        // get dumpDubaiDatabase file path to parse file to db.
        List<String> dubaiFileList = DubaiHiViewUtils.getFileList(mDubaiFilePath, "dubai", true);
        if (NullUtil.isNull(dubaiFileList)) {
            Log.w(TAG, "dubaiFileList is empty");
            return;
        }
        // Files are handled one after another, so rows from later files are appended after earlier
        // ones in every list.
        for (String dbPath : dubaiFileList) {
            File dbFile = new File(dbPath);
            // Paths that no longer exist are skipped quietly instead of failing the whole load.
            if (!dbFile.exists()) {
                continue;
            }
            // zip file need to unzip first, delete unzip file later
            if (dbFile.getName().toLowerCase(Locale.getDefault()).contains(ZIP_STRING)) {
                // Archives are unpacked into the shared database directory; an archive that yields
                // nothing is skipped.
                List<String> unzipList = ZipUtils.upZipFile(dbFile, ParametersUtils.getDatabaseDir());
                if (NullUtil.isNull(unzipList)) {
                    continue;
                }
                // Parses each unpacked database and then deletes it, so unpacked copies do not
                // pile up in the database directory.
                zipFileTemp(tableList, unzipList);
            } else {
                // Plain database files are read where they lie and are not deleted; only the
                // journal that opening them may leave is removed.
                getDataFromDb(tableList, dbPath);
                // Delete the journal file of the dubai database.
                File dbJournalFile = new File(dbPath + JOURNAL);
                // A failed delete is only logged; the rows already read stay in the collections.
                if (dbJournalFile.exists() && !dbJournalFile.delete()) {
                    Log.e(TAG, "delete DB journal file error!");
                }
            }
        }
    }

    /**
     * Returns true only when the binder transaction itself reports success; the reply parcel's
     * contents are never read.
     */
    private boolean dumpDubaiDatabase() {
        Log.i(TAG, "start dumpDubaiDatabase");
        boolean isSuccess = false;
        // Get service and start dump database file.
        IBinder dubaiBinder = null;
        try {
            // Catching these errors keeps the constructor running on devices where the
            // service-manager class or method does not exist; it then falls back to the older dump
            // directory.
            dubaiBinder = ServiceManagerEx.getService(SERVICE_NAME_DUBAI);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get dubai service error");
            return false;
        }
        if (dubaiBinder == null) {
            Log.e(TAG, "dubaiBinder is null");
            return false;
        }
        // Both parcels come from the platform pool and must be recycled, which the finally block
        // does on every path after this point.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        if (data == null || reply == null) {
            return false;
        }
        // The service checks this token against its interface descriptor before acting on the
        // transaction code.
        data.writeInterfaceToken(DUBAI_SERVICE_INTERFACE);
        try {
            // A RemoteException leaves isSuccess false, so a dead or failing service counts as a
            // failed dump.
            isSuccess = dubaiBinder.transact(CODE_DUMP_DATABASE, data, reply, VALUE_INT_ZERO);
        } catch (RemoteException e) {
            Log.e(TAG, "dubai binder transact remote exception");
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return isSuccess;
    }

    /**
     * Get the path of DB file obtained by demping Dubai.
     *
     * @return return the path of DB file obtained by demping Dubai.
     */
    public String getDubaiFilePath() {
        return mDubaiFilePath;
    }

    /**
     * return information of whether dump dubai success or not.
     *
     * @return information is true when dump dubai success
     */
    public boolean isDumpDubaiSuccess() {
        return mIsDumpDubaiSuccess;
    }

    /**
     * Each database is opened twice: once by ObtainTable for the fixed tables, then by
     * ObtainDbTable for the battery, app and setting tables.
     */
    private void getDataFromDb(List<String> tableList, String dbPath) {
        // try to open database to get table data List
        ObtainTable obtainTable = new ObtainTable(dbPath, tableList);
        mHourlyApplicationAccountingInWeekList.addAll(obtainTable.getHourApplicationsAccountingList());
        mHourlyComponentBatteryInWeekList.addAll(obtainTable.getHourlyComponentBatteryList());
        mRawBatteryStateInWeekList.addAll(obtainTable.getRawBatteryStateList());
        mRawForwardPowerSavingModeList.addAll(obtainTable.getRawForwardPowerSavingModeList());
        mRawThermalHeatScenesInWeekList.addAll(obtainTable.getRawThermalHeatSceneList());

        // Wifi AP rows are grouped by start time instead of being appended to a flat list.
        List<DetailedWifiAp> apTemps = obtainTable.getDetailedWifiApList();
        addDetailedWifiApList(apTemps);

        fillRawAppTypeMap(obtainTable.getRawAppTypeList());
        // nff table
        List<String> tableNameList = new ArrayList<>();
        tableNameList.addAll(DubaiUtil.CONSUMPTION_NFF_BATTERY_TOTAL_TABLES);
        tableNameList.addAll(DubaiUtil.CONSUMPTION_NFF_APP_TOTAL_TABLES);
        tableNameList.addAll(DubaiUtil.CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES);
        obtainNffData(tableNameList, dbPath);
    }

    /**
     * Group wifi ap records by their start time.
     *
     * @param detailedWifiAps List
     */
    private void addDetailedWifiApList(List<DetailedWifiAp> detailedWifiAps) {
        for (DetailedWifiAp detailedWifiAp : detailedWifiAps) {
            // The formatted start string is parsed back into milliseconds with the same pattern
            // used for every time-keyed map in this class.
            startTime = DateUtil.dateStr2Lng(detailedWifiAp.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
            // getOrDefault plus put either extends the existing list for that time or stores a new
            // one; for example, two AP rows with an identical start string end up in one list, in
            // the order they were read.
            List<DetailedWifiAp> tempList = mDetailedWifiApWeekMap.getOrDefault(startTime, new ArrayList<DetailedWifiAp>());
            tempList.add(detailedWifiAp);
            mDetailedWifiApWeekMap.put(startTime, tempList);
        }
    }

    private void obtainNffData(List<String> tableNameList, String dbPath) {
        // try to open nff database to get table data list, dealTableNameFor each table, deat with data
        new ObtainDbTable(dbPath, tableNameList, (tableName, cursor) -> {
            // A table name is tested against the sets in order, so a name found in more than one
            // set goes only to the first matching handler; a null cursor falls through to the log
            // line.
            if (DubaiUtil.CONSUMPTION_NFF_BATTERY_TOTAL_TABLES.contains(tableName) && !NullUtil.isNull(cursor)) {
                // nff consumption battery table
                dealTableNameNffBatterySwitch(tableName, cursor);
            } else if (DubaiUtil.CONSUMPTION_NFF_APP_TOTAL_TABLES.contains(tableName) && !NullUtil.isNull(cursor)) {
                // nff consumption app table
                dealTableNameNffAppSwitch(tableName, cursor);
            } else if (DubaiUtil.CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES.contains(tableName) && !NullUtil.isNull(cursor)) {
                // nff consumption setting info
                dealTableNameNffSettingInfo(tableName, cursor);
            } else {
                Log.e(TAG, "this tableName don't deal.");
            }
        });
    }

    private void zipFileTemp(List<String> tableList, List<String> unzipList) {
        // Each unpacked path is parsed before its file and journal are deleted; reversing these
        // steps would remove the data before it was read.
        for (String dbPath : unzipList) {
            getDataFromDb(tableList, dbPath);
            File unzipFile = new File(dbPath);
            if (unzipFile.exists() && !unzipFile.delete()) {
                Log.e(TAG, "delete unzip file error!");
            }
            // Delete the journal file of the unzipped database.
            File unzipJournalFile = new File(dbPath + JOURNAL);
            if (unzipJournalFile.exists() && !unzipJournalFile.delete()) {
                Log.e(TAG, "delete unzip journal file error!");
            }
        }
    }

    /**
     * Existing keys are never overwritten: if one file maps a package to type 1 and a later file
     * maps it to type 2, the map keeps 1.
     */
    private void fillRawAppTypeMap(List<RawAppType> rawAppTypeList) {
        for (RawAppType rawApp : rawAppTypeList) {
            if (mRawAppTypeMap.containsKey(rawApp.getPackageName())) {
                continue;
            }
            mRawAppTypeMap.put(rawApp.getPackageName(), rawApp.getAppType());
        }
    }

    /**
     * Each call builds one record from the cursor and appends it to that table's list; table names
     * not listed here are ignored.
     */
    private void dealTableNameNffBatterySwitch(String tableName, Cursor cursor) {
        switch (tableName) {
            case "daily_misc_data" :
                DailyMiscData dailyMiscData = new DailyMiscData(cursor);
                mDialyMiscDataWeekList.add(dailyMiscData);
                break;
            case "debug_abnormal_power_off_leak" :
                DebugAbnormalPowerOffLeak powerOffLeak = new DebugAbnormalPowerOffLeak(cursor);
                mDebugAbnormalPowerOffLeakWeekList.add(powerOffLeak);
                break;
            case "debug_abnormal_cpu" :
                DebugAbnormalCpu debugAbnormalCpu = new DebugAbnormalCpu(cursor);
                mDebugAbnormalCpuWeekList.add(debugAbnormalCpu);
                break;
            case "detailed_system_suspend" :
                DetailedSystemSuspend systemSuspend = new DetailedSystemSuspend(cursor);
                mDetailedSystemSuspendWeekList.add(systemSuspend);
                break;
            case "raw_battery_sleep_current" :
                RawBatterySleepCurrent currentSleep = new RawBatterySleepCurrent(cursor);
                mRawBatterySleepCurrentWeekList.add(currentSleep);
                break;
            default:
                break;
        }
    }

    /**
     * The component battery rows go into a flat list, while the other tables here are grouped into
     * time-keyed maps the same way as addDetailedWifiApList.
     */
    private void dealTableNameNffAppSwitch(String tableName, Cursor cursor) {
        switch (tableName) {
            case "detailed_component_battery" :
                DetailedComponentBattery componentBattery = new DetailedComponentBattery(cursor);
                mDetailedComponentBatteryWeekList.add(componentBattery);
                break;
            case "detailed_applications_display" :
                DetailedApplicationsDisplay detailedAppsDisplay = new DetailedApplicationsDisplay(cursor);
                // The start time is recomputed for each record, so the shared startTime field only
                // ever holds the key for the record being added.
                startTime = DateUtil.dateStr2Lng(detailedAppsDisplay.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<DetailedApplicationsDisplay> detailedAppsDisplayList
                        = mDetailedAppDisplayWeekMap.getOrDefault(startTime, new ArrayList<DetailedApplicationsDisplay>());
                detailedAppsDisplayList.add(detailedAppsDisplay);
                mDetailedAppDisplayWeekMap.put(startTime, detailedAppsDisplayList);
                break;
            case "raw_backward_screen_brightness" :
                RawBackwardScreenBrigthness screenBrigthness = new RawBackwardScreenBrigthness(cursor);
                startTime = DateUtil.dateStr2Lng(screenBrigthness.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<RawBackwardScreenBrigthness> screenBrigthnessList
                        = mBrightnessArrayWeekMap.getOrDefault(startTime, new ArrayList<RawBackwardScreenBrigthness>());
                screenBrigthnessList.add(screenBrigthness);
                mBrightnessArrayWeekMap.put(startTime, screenBrigthnessList);
                break;
            case "detailed_applications_modem_data" :
                DetailedApplicationsModemData modemData = new DetailedApplicationsModemData(cursor);
                startTime = DateUtil.dateStr2Lng(modemData.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<DetailedApplicationsModemData> modemDataList
                        = mAppsModemDataWeekMap.getOrDefault(startTime, new ArrayList<DetailedApplicationsModemData>());
                modemDataList.add(modemData);
                mAppsModemDataWeekMap.put(startTime, modemDataList);
                break;
            case "detailed_applications_wifi_data" :
                DetailedApplicationsWifiData wifiData = new DetailedApplicationsWifiData(cursor);
                startTime = DateUtil.dateStr2Lng(wifiData.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<DetailedApplicationsWifiData> wifiDataList
                        = mAppsWifiDataWeekMap.getOrDefault(startTime, new ArrayList<DetailedApplicationsWifiData>());
                wifiDataList.add(wifiData);
                mAppsWifiDataWeekMap.put(startTime, wifiDataList);
                break;
            case "raw_forward_audio_volume" :
                RawForwardAudioVolume audioVolume = new RawForwardAudioVolume(cursor);
                startTime = DateUtil.dateStr2Lng(audioVolume.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<RawForwardAudioVolume> audioVolumeList
                        = mRawAudioVolumeWeekMap.getOrDefault(startTime, new ArrayList<RawForwardAudioVolume>());
                audioVolumeList.add(audioVolume);
                mRawAudioVolumeWeekMap.put(startTime, audioVolumeList);
                break;
            case "detailed_applications_camera" :
                DetailedApplicationsCamera appsCamera = new DetailedApplicationsCamera(cursor);
                startTime = DateUtil.dateStr2Lng(appsCamera.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<DetailedApplicationsCamera> appsCameraList
                        = mDetailedAppsCameraWeekMap.getOrDefault(startTime, new ArrayList<DetailedApplicationsCamera>());
                appsCameraList.add(appsCamera);
                mDetailedAppsCameraWeekMap.put(startTime, appsCameraList);
                break;
            case "raw_backward_wifi_activity_duration" :
                RawBackwardWifiActivityDuration wifiActivityDuration = new RawBackwardWifiActivityDuration(cursor);
                startTime = DateUtil.dateStr2Lng(wifiActivityDuration.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
                List<RawBackwardWifiActivityDuration> wifiActList
                        = mRawWifiActyDurWeekMap.getOrDefault(startTime, new ArrayList<RawBackwardWifiActivityDuration>());
                wifiActList.add(wifiActivityDuration);
                mRawWifiActyDurWeekMap.put(startTime, wifiActList);
                break;
            default:
                break;
        }
    }

    /**
     * Setting-info rows are appended without grouping, keeping the order in which the callback
     * delivers them.
     */
    private void dealTableNameNffSettingInfo(String tableName, Cursor cursor) {
        switch (tableName) {
            case "raw_usb_device" :
                RawUsbDevice usbDevice = new RawUsbDevice(cursor);
                mRawUsbDeviceWeekList.add(usbDevice);
                break;
            case "raw_wireless_reverse_charge" :
                RawWirelessReverseCharge wirelessReverseCharge = new RawWirelessReverseCharge(cursor);
                mRawReverseChargeWeekList.add(wirelessReverseCharge);
                break;
            case "detailed_component_wifi_p2p_go" :
                DetailedComponentWifiP2pGo componentWifiP2p = new DetailedComponentWifiP2pGo(cursor);
                mDetailedWifiP2pWeekList.add(componentWifiP2p);
                break;
            default:
                break;
        }
    }

    /**
     * get this class obj.
     *
     * @param context context.
     * @return ObtainChartDataFromDubai.
     */
    public static ObtainChartDataFromDubai getInstance(@Nullable Context context) {
        // The first check skips locking once an instance exists; the second check inside the lock
        // stops two threads that both saw null from building two instances.
        if (sObtainChartData == null) {
            synchronized (ObtainChartDataFromDubai.class) {
                if (sObtainChartData == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored, and the full dump and parse run inside the lock.
                    sObtainChartData = new ObtainChartDataFromDubai(context);
                }
            }
        }
        return sObtainChartData;
    }

    /**
     * These getters return the live collections, not copies, so any change a caller makes is seen
     * by every other user of the shared instance.
     */
    public List<HourlyApplicationsAccounting> getHourApplicationsAccountingInWeek() {
        return mHourlyApplicationAccountingInWeekList;
    }

    public List<HourlyComponentBattery> getHourlyComponentBatteryInWeek() {
        return mHourlyComponentBatteryInWeekList;
    }

    public List<RawBatteryState> getRawBatteryStateInWeek() {
        return mRawBatteryStateInWeekList;
    }

    public List<RawForwardPowerSavingMode> getRawForwardPowerSavingModeInWeek() {
        return mRawForwardPowerSavingModeList;
    }

    public List<RawThermalHeatScene> getRawThermalHeatScenesInWeek() {
        return mRawThermalHeatScenesInWeekList;
    }

    public Map<String, Integer> getRawAppTypeMap() {
        return mRawAppTypeMap;
    }

    /**
     * Iterating the returned map walks the AP groups from the earliest start time to the latest.
     */
    public TreeMap<Long, List<DetailedWifiAp>> getDetailedWifiApInWeekMap() {
        return mDetailedWifiApWeekMap;
    }

    public List<DailyMiscData> getDialyMiscDataWeekList() {
        return mDialyMiscDataWeekList;
    }

    public List<DebugAbnormalPowerOffLeak> getDebugAbnormalPowerOffLeaklWeekList() {
        return mDebugAbnormalPowerOffLeakWeekList;
    }

    public List<DebugAbnormalCpu> getDebugAbnormalCpuWeekList() {
        return mDebugAbnormalCpuWeekList;
    }

    public List<DetailedComponentBattery> getDetailedComponentBatteryWeekList() {
        return mDetailedComponentBatteryWeekList;
    }

    public TreeMap<Long, List<DetailedApplicationsDisplay>> getDetailedApplicationsDisplayWeekMap() {
        return mDetailedAppDisplayWeekMap;
    }

    public TreeMap<Long, List<RawBackwardScreenBrigthness>> getRawBackwardScreenBrigthnessWeekMap() {
        return mBrightnessArrayWeekMap;
    }

    public TreeMap<Long, List<DetailedApplicationsModemData>> getAppsModemDataWeekMap() {
        return mAppsModemDataWeekMap;
    }

    public TreeMap<Long, List<DetailedApplicationsWifiData>> getAppsWifiDataWeekMap() {
        return mAppsWifiDataWeekMap;
    }

    public TreeMap<Long, List<RawForwardAudioVolume>> getRawForwardAudioVolumeWeekMap() {
        return mRawAudioVolumeWeekMap;
    }

    public TreeMap<Long, List<DetailedApplicationsCamera>> getDetailedAppsCameraWeekMap() {
        return mDetailedAppsCameraWeekMap;
    }

    public TreeMap<Long, List<RawBackwardWifiActivityDuration>> getRawWifiActyDurWeekListWeekMap() {
        return mRawWifiActyDurWeekMap;
    }

    public List<RawUsbDevice> getRawUsbDeviceWeekList() {
        return mRawUsbDeviceWeekList;
    }

    public List<RawWirelessReverseCharge> getRawReverseChargeWeekList() {
        return mRawReverseChargeWeekList;
    }

    public List<DetailedComponentWifiP2pGo> getDetailedWifiP2pWeekList() {
        return mDetailedWifiP2pWeekList;
    }

    public List<DetailedSystemSuspend> getDetailedSystemSuspendWeekList() {
        return mDetailedSystemSuspendWeekList;
    }

    public List<RawBatterySleepCurrent> getRawBatterySleepCurrentWeekList() {
        return mRawBatterySleepCurrentWeekList;
    }
}
