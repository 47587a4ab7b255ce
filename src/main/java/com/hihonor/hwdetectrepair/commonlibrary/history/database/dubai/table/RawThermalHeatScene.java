/*
 * Wraps one row of thermal heat records read from an Android Cursor, in either of two column
 * layouts. The one-argument constructor reads the snake_case columns of TABLE_NAME. The
 * two-argument constructor reads the camelCase *_TD columns of TABLE_NAME_TD, and only when
 * isToday is true. Both paths copy temperatures, device states and power figures into fields, let
 * a valid second ambient temperature replace the first, and collect the package part of the three
 * top consumption columns into mTopApps. The today path also reads energy and top-app columns
 * through helpers that tolerate missing columns, then regex-parses the top-app strings to sum
 * power per package, total background power and build a '#'-separated list of background packages;
 * getInstance wraps either constructor in an Optional.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 保存热电金曲线数据类.
 *
 */

public class RawThermalHeatScene {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "raw_thermal_heat_scene";

    /**
     * 表名
     */
    public static final String TABLE_NAME_TD = "high_thermal_info_tab";
    /**
     * 全部top进程
     */
    private static final String TOP_PROCESS_REGEX = "(?!#)(\\S+?):(?:\\d+:)?(\\d+)";
    /**
     * Placeholder word inside TOP_PROCESS_DEFAULT; parseTopData replaces its first remaining
     * occurrence with each background package name it finds.
     */
    private static final String NULL = "null";
    // 列名
    private static final String COLUMN_ID = "id";
    /**
     * Columns whose names end in _TD belong to TABLE_NAME_TD and are read only by the two-argument
     * constructor and initDataToday; the others are read by the one-argument constructor and
     * initData.
     */
    private static final String COLUMN_ID_TD = "_id";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_CAMERA_MODEL = "camera_model";
    private static final String COLUMN_CAMERA_MODEL_TD = "cameraModel";
    private static final String COLUMN_LAST_APP_TD = "lastApp";

    /**
     * Read only in the today path through getCursorInt, so a missing column yields -1 instead of
     * an exception.
     */
    private static final String COLUMN_RX_SPEED = "rxSpeed";
    private static final String COLUMN_TX_SPEED = "txSpeed";
    private static final String COLUMN_TOP1_CONSUMPTION_PACKAGE = "top1_consumption_package";
    private static final String COLUMN_TOP2_CONSUMPTION_PACKAGE = "top2_consumption_package";
    private static final String COLUMN_TOP3_CONSUMPTION_PACKAGE = "top3_consumption_package";
    private static final String COLUMN_TOP1_CONSUMPTION_PACKAGE_TD = "top1App";
    private static final String COLUMN_TOP2_CONSUMPTION_PACKAGE_TD = "top2App";
    private static final String COLUMN_TOP3_CONSUMPTION_PACKAGE_TD = "top3App";
    private static final String COLUMN_BATTERY_VOLTAGE = "battery_voltage";
    private static final String COLUMN_BATTERY_VOLTAGE_TD = "batteryVoltage";
    private static final String COLUMN_AMBIENT_LIGHT_TD = "amLight";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_START_TIME_TD = "startTime";
    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME_TD = "endTime";
    private static final String COLUMN_END_TIME = "end_time";
    private static final String COLUMN_START_TEMPERATURE_TD = "startTemp";
    private static final String COLUMN_START_TEMPERATURE = "start_temperature";
    private static final String COLUMN_END_TEMPERATURE_TD = "endTemp";
    private static final String COLUMN_END_TEMPERATURE = "end_temperature";
    private static final String COLUMN_TOP_TEMPERATURE_TD = "topTemp";
    private static final String COLUMN_TOP_TEMPERATURE = "top_temperature";
    private static final String COLUMN_TOP_TIME_TD = "topTime";
    private static final String COLUMN_TOP_TIME = "top_time";
    private static final String COLUMN_FORMATTED_TOP_TIME = "formatted_top_time";
    private static final String COLUMN_CURRENT_PACKAGE = "current_package";
    private static final String COLUMN_CURRENT_PACKAGE_TD = "foreApp";
    private static final String COLUMN_PREVIOUS_PACKAGE = "previous_package";
    private static final String COLUMN_BRIGHTNESS = "brightness";
    /**
     * Same text as COLUMN_BRIGHTNESS, so both layouts read a column of the same name.
     */
    private static final String COLUMN_BRIGHTNESS_TD = "brightness";
    private static final String COLUMN_MEDIA_VOLUME = "media_volume";
    private static final String COLUMN_MEDIA_VOLUME_TD = "musicVolume";

    private static final String COLUMN_SIGNAL_KIND = "signal_kind";
    private static final String COLUMN_SIGNAL_KIND_TD = "SignalKind";
    private static final String COLUMN_SIGNAL_LEVEL = "signal_level";
    private static final String COLUMN_SIGNAL_LEVEL_TD = "signalLevel";
    private static final String COLUMN_GPS_STATE = "gps_state";
    private static final String COLUMN_GPS_STATE_TD = "gpsState";
    private static final String COLUMN_WIFI_STATE = "wifi_state";
    private static final String COLUMN_WIFI_STATE_TD = "wifiState";
    private static final String COLUMN_WIFI_AP_STATE = "wifi_ap_state";
    private static final String COLUMN_WIFI_AP_STATE_TD = "wifiHotSpotState";
    private static final String COLUMN_CALLING_STATE = "calling_state";
    private static final String COLUMN_CALLING_STATE_TD = "callingState";
    private static final String COLUMN_AP_TEMPERATURE = "ap_temperature";
    private static final String COLUMN_AP_TEMPERATURE_TD = "apTemp";

    private static final String COLUMN_CHARGER_TEMPERATURE = "charger_temperature";
    private static final String COLUMN_CHARGER_TEMPERATURE_TD = "chargeTemp";
    private static final String COLUMN_FLASHLIGHT_TEMPERATURE = "flashlight_temperature";
    private static final String COLUMN_FLASHLIGHT_TEMPERATURE_TD = "flashTemp";
    private static final String COLUMN_PA_TEMPERATURE = "pa_temperature";
    private static final String COLUMN_PA_TEMPERATURE_TD = "paTemp";
    private static final String COLUMN_DCXO_TEMPERATURE = "dcxo_temperature";
    private static final String COLUMN_DCXO_TEMPERATURE_TD = "dcxoTemp";
    private static final String COLUMN_REAR_MAIN_CAMERA_TEMPERATURE = "rear_main_camera_temperature";
    private static final String COLUMN_REAR_MAIN_CAMERA_TEMPERATURE_TD = "cam0Temp";
    private static final String COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE = "rear_secondary_camera_temperature";
    private static final String COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE_TD = "cam2Temp";
    private static final String COLUMN_FRONT_CAMERA_TEMPERATURE = "front_camera_temperature";
    private static final String COLUMN_FRONT_CAMERA_TEMPERATURE_TD = "cam1Temp";
    private static final String COLUMN_BATTERY_TEMPERATURE = "battery_temperature";
    private static final String COLUMN_BATTERY_TEMPERATURE_TD = "batteryTemp";
    private static final String COLUMN_AMBIENT_LIGHT = "ambient_light";
    private static final String COLUMN_AMBIENT_TEMPERATURE = "ambient_temperature";
    private static final String COLUMN_AMBIENT_TEMPERATURE_TD = "amTemp";
    private static final String COLUMN_AMBIENT_TEMPERATURE_2 = "ambient_temperature_2";
    private static final String COLUMN_AMBIENT_TEMPERATURE2_TD = "amTemp2";

    /**
     * Read in both paths, but only after checking that the column exists, so mForeAppType keeps -1
     * when the cursor lacks it.
     */
    private static final String COLUMN_FORE_APP_TYPE = "foreAppType";
    private static final String COLUMN_AVERAGE_POWER_TD = "avgPower";
    private static final String COLUMN_AVERAGE_POWER = "average_power";

    private static final String COLUMN_CHARGER_STATE = "charger_state";
    private static final String COLUMN_CHARGER_STATE_TD = "batteryStatus";

    private static final String COLUMN_BATTERY_CURRENT = "battery_current";
    private static final String COLUMN_BATTERY_CURRENT_TD = "batteryCurrent";
    /**
     * From here down to COLUMN_TOP_APP_WIFI the columns are read only by initDataToday through
     * getCursorInt or getCursorString, which log and substitute -1 or an empty string when a
     * column is missing.
     */
    private static final String COLUMN_SCENE_ID = "sceneId";
    private static final String COLUMN_CHARGE_DUR = "chargeDur";
    private static final String COLUMN_FPS = "FPS";
    private static final String COLUMN_FRONT_CAM_ENERGY = "frontCamEnergy";
    private static final String COLUMN_REAR_CAM_ENERGY = "rearCamEnergy";
    private static final String COLUMN_AUDIO_ENERGY = "audioEnergy";
    private static final String COLUMN_CPU_ENERGY = "cpuEnergy";
    private static final String COLUMN_MODEM_ENERGY = "modemEnergy";
    private static final String COLUMN_WIFI_ENERGY = "wifiEnergy";
    private static final String COLUMN_CPU_LOAD = "CPULoad";
    private static final String COLUMN_MODEM_POWER = "ModemPower";
    private static final String COLUMN_MODEM_MODE = "ModemMode";
    /**
     * The five top-app column names also serve as tags passed to parseTopData; setTopOnePower and
     * setTopTwoPower act only when the tag is COLUMN_TOP_APP_MODEM.
     */
    private static final String COLUMN_TOP_APP_CPU = "topAppOnCpu";
    private static final String COLUMN_TOP_APP_GPU = "topAppOnGpu";
    private static final String COLUMN_TOP_APP_AUDIO = "topAppOnAudio";
    private static final String COLUMN_TOP_APP_MODEM = "topAppOnModem";
    private static final String COLUMN_TOP_APP_WIFI = "topAppOnWifi_Traffic";
    /**
     * mId
     */
    private int mId = 0;
    /**
     * mStartTime
     */
    private long mStartTime = 0;
    /**
     * mEndTime
     */
    private long mEndTime = 0;
    /**
     * mTopTemperature
     */
    private int mTopTemperature = 0;
    /**
     * mCurrentPackage
     */
    private String mCurrentPackage = "";
    /**
     * mFormattedTopTime
     */
    private String mFormattedTopTime = "";
    /**
     * mBrightness
     */
    private int mBrightness = 0;
    /**
     * mMediaVolume
     */
    private int mMediaVolume = 0;
    /**
     * mSignalKind
     */
    private int mSignalKind = 0;
    /**
     * mSignalLevel
     */
    private int mSignalLevel = 0;
    /**
     * mGpsState
     */
    private int mGpsState = 0;
    /**
     * mWifiState
     */
    private int mWifiState = 0;
    /**
     * mWifiApState
     */
    private int mWifiApState = 0;
    /**
     * mCallingState
     */
    private int mCallingState = 0;
    /**
     * mApTemperature
     */
    private int mApTemperature = 0;
    /**
     * mChargerTemperature
     */
    private int mChargerTemperature = 0;
    /**
     * mFlashlightTemperature
     */
    private int mFlashlightTemperature = 0;
    /**
     * mPaTemperature
     */
    private int mPaTemperature = 0;
    /**
     * mDcxoTemperature
     */
    private int mDcxoTemperature = 0;
    /**
     * mRearMainCameraTemperature
     */
    private int mRearMainCameraTemperature = 0;
    /**
     * mFrontCameraTemperature
     */
    private int mFrontCameraTemperature = 0;
    /**
     * mBatteryTemperature
     */
    private int mBatteryTemperature = 0;
    /**
     * mAmbientLight
     */
    private int mAmbientLight = 0;
    /**
     * mAbientTemperature
     */
    private int mAbientTemperature = 0;
    /**
     * mAbientTemperatureTwo
     */
    private int mAbientTemperatureTwo = INVALID_TEMPERATURE;
    /**
     * mAveragePower
     */
    private int mAveragePower = 0;
    /**
     * mChargerState
     */
    private int mChargerState = 0;
    /**
     * mBatteryCurrent
     */
    private int mBatteryCurrent = 0;
    /**
     * mLastApp
     */
    private String mLastApp = "";
    /**
     * mFormattedStartTimeOne
     */
    private String mFormattedStartTimeOne = "";
    /**
     * mFormattedEndTimeOne
     */
    private String mFormattedEndTimeOne = "";
    /**
     * mFormattedTopTimeOne
     */
    private String mFormattedTopTimeOne = "";
    /**
     * mTopApps
     */
    private Map<String, Double> mTopApps = new HashMap<>(SIZE_DEFAULT);
    /**
     * mTimestamp
     */
    private long mTimestamp = 0;
    /**
     * mFormattedTimestamp
     */
    private String mFormattedTimestamp = "";
    /**
     * mFormattedStartTime
     */
    private String mFormattedStartTime = "";
    /**
     * mFormattedEndTime
     */
    private String mFormattedEndTime = "";
    /**
     * mPreviousPackage
     */
    private String mPreviousPackage = "";
    /**
     * mStartTemperature
     */
    private int mStartTemperature = 0;
    /**
     * mEndTemperature
     */
    private int mEndTemperature = 0;
    /**
     * mTopTime
     */
    private long mTopTime = 0;
    /**
     * mRearSecondaryCameraTemperature
     */
    private int mRearSecondaryCameraTemperature = 0;
    /**
     * mCameraModel
     */
    private int mCameraModel = 0;
    /**
     * mBatteryVoltage
     */
    private int mBatteryVoltage = 0;
    /**
     * mTopOneConsumptionPackage
     */
    private String mTopOneConsumptionPackage = "";
    /**
     * mTopTowConsumptionPackage
     */
    private String mTopTowConsumptionPackage = "";
    /**
     * mTopThreeConsumptionPackage
     */
    private String mTopThreeConsumptionPackage = "";

    /**
     * Stays -1 unless the cursor has a foreAppType column, in either path.
     */
    private int mForeAppType = -1;

    /**
     * Stays -1 in the history path, which never reads sceneId; in the today path getCursorInt also
     * gives -1 when the column is missing.
     */
    private int mSceneId = -1;

    /**
     * This and the following int fields start at 0 in the history path, which never reads them,
     * but become -1 in the today path when their column is missing, because getCursorInt returns
     * -1.
     */
    private int mChargeDur = 0;

    private int mFps = 0;

    private int mFrontCamEnergy = 0;

    private int mRearCamEnergy = 0;

    private int mAudioEnergy = 0;

    private int mCpuEnergy = 0;

    private int mModemEnergy = 0;

    private int mWifiEnergy = 0;

    private int mCpuLoad = 0;

    private int mModemPower = 0;

    /**
     * Starts at -1, and getCursorInt also gives -1 when ModemMode is absent, so the two cases look
     * the same.
     */
    private int mModemMode = -1;

    private int mRxSpeed = 0;

    private int mTxSpeed = 0;

    /**
     * Filled by parseTotalTopData. Each non-empty top-app column adds two slots, each holding a
     * package name or the word null, separated by '#', and the last '#' is removed. It stays empty
     * when no column had data, and always in the history path.
     */
    private String mTopBgAppProcess = "";

    /**
     * Raw top-app strings from the today table. The regex in parseTopData reads entries of the
     * form name:power or name:digits:power from them. Each is empty when its column is missing.
     */
    private String mTopAppOnCpu = "";

    private String mTopAppOnGpu = "";

    private String mTopAppOnAudio = "";

    private String mTopAppOnModem = "";

    private String mTopAppOnWifi = "";

    /**
     * Sum, over all five parsed columns, of the power of every matched entry whose name differs
     * from mCurrentPackage; entries with power 0 add nothing but still take a slot.
     */
    private int mTopBgAppPower = 0;

    /**
     * Power of the first and second matched entries of the modem top-app column. Each is set only
     * when that power is non-zero and otherwise stays 0.
     */
    private int mModemTopOnePower = 0;

    private int mModemTopTwoPower = 0;

    /**
     * Per-package power summed across all five top-app columns, counting only non-zero entries; a
     * package seen with 10 in the CPU column and 5 in the modem column maps to 15.
     */
    private Map<String, Integer> mTopAppPowerMap = new HashMap<>(SIZE_DEFAULT);
    /**
     * TAG
     */
    private static final String TAG = "RawThermalHeatScene";
    /**
     * TOP_APP_LENGTH
     */
    private static final int TOP_APP_LENGTH = 2;

    /**
     * Sentinel meaning there is no usable second ambient temperature. mAbientTemperatureTwo starts
     * with it, so the first ambient value stays in force when the second column is absent. Static
     * constants are set before instance initializers run, so the earlier reference in the field
     * initializer already sees -100.
     */
    private static final int INVALID_TEMPERATURE = -100;

    /**
     * Initial capacity for the two maps and for the StringBuilder in parseTotalTopData; each grows
     * past it as needed.
     */
    private static final int SIZE_DEFAULT = 10;

    /**
     * Value stored for every mTopApps key; no code in this class writes any other value into that
     * map.
     */
    private static final double ZERO_DOUBLE = 0.0;

    /**
     * Splits a top consumption value so that only the text before the first ':' becomes an
     * mTopApps key; 'com.a:120' gives 'com.a'.
     */
    private static final String APP_INFO_SEPARATOR = ":";

    /**
     * Separates slots in mTopBgAppProcess; parseTotalTopData strips the final one after all
     * columns are appended.
     */
    private static final String TOP_INFO_SEPARATOR = "#";

    /**
     * Starting value for one column's two background slots. Slots left unfilled keep the word
     * null, so a column with one background package gives 'com.b#null#'.
     */
    private static final String TOP_PROCESS_DEFAULT = "null#null#";

    /**
     * RawThermalHeatScene
     *
     * @param cursor Cursor
     */
    public RawThermalHeatScene(@NonNull Cursor cursor) {
        // The parameter is marked @NonNull, but a null cursor is still tolerated and leaves every
        // field at its initializer value.
        if (cursor == null) {
            return;
        }
        // Any IllegalArgumentException or IllegalStateException from the reads is logged and ends
        // reading early. Fields set before the failure keep their values and the rest keep their
        // defaults, so callers still get an object.
        try {
            // The cursor must already be positioned on a row; nothing here moves it.
            mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            mTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
            // The stored formatted timestamp is used as is unless it contains '00:00:0'. In that
            // case DateUtil.zeroTo24 rewrites it with the full date-time pattern before initData
            // stores it in mFormattedTimestamp.
            String format = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            if (format != null && format.contains("00:00:0")) {
                format = DateUtil.zeroTo24(format, "yyyy-MM-dd HH:mm:ss");
            }
            // initData stores the adjusted text and reads every other snake_case column; an
            // exception inside it also skips the top consumption parsing below.
            initData(cursor, format);
            // Only the part before the first ':' becomes a key, with value 0.0, so a package that
            // appears in two of the three columns collapses into one entry; a null or empty value
            // adds nothing.
            mTopOneConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP1_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopOneConsumptionPackage)) {
                mTopApps.put(mTopOneConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
            mTopTowConsumptionPackage =
                    cursor.getString(cursor.getColumnIndex(COLUMN_TOP2_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopTowConsumptionPackage)) {
                mTopApps.put(mTopTowConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
            mTopThreeConsumptionPackage =
                    cursor.getString(cursor.getColumnIndex(COLUMN_TOP3_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopThreeConsumptionPackage)) {
                mTopApps.put(mTopThreeConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException happened ");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        }
    }

    /**
     * RawThermalHeatScene
     *
     * @param cursor  Cursor
     * @param isToday boolean
     */
    public RawThermalHeatScene(@NonNull Cursor cursor, Boolean isToday) {
        // Gives an all-default object when the cursor is null or isToday is false. A null isToday
        // is unboxed by the negation and throws NullPointerException here, outside the try block.
        if (cursor == null || !isToday) {
            return;
        }
        try {
            // The today table keys rows by _id rather than id.
            mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_TD));
            // start_time/end_time/top_time
            mFormattedStartTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME_TD));
            // The raw time text stays in mFormattedStartTimeOne in its compact yyyyMMdd HH:mm:ss
            // form. It is parsed to a long and then reformatted with dashes into
            // mFormattedStartTime.
            mStartTime = DateUtil.dateStr2Lng(mFormattedStartTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedStartTime = DateUtil.dateLng2Str(mStartTime, "yyyy-MM-dd HH:mm:ss");

            // Same parse-and-reformat sequence as the start time, with the raw text kept in
            // mFormattedEndTimeOne.
            mFormattedEndTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_END_TIME_TD));
            mEndTime = DateUtil.dateStr2Lng(mFormattedEndTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedEndTime = DateUtil.dateLng2Str(mEndTime, "yyyy-MM-dd HH:mm:ss");

            mStartTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_START_TEMPERATURE_TD));
            mEndTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_END_TEMPERATURE_TD));
            mTopTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_TOP_TEMPERATURE_TD));

            // Same sequence again for the time of the top temperature.
            mFormattedTopTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_TOP_TIME_TD));
            mTopTime = DateUtil.dateStr2Lng(mFormattedTopTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedTopTime = DateUtil.dateLng2Str(mTopTime, "yyyy-MM-dd HH:mm:ss");

            // lastApp exists only in this layout. The history path leaves mLastApp at its empty
            // default and reads previous_package instead.
            mLastApp = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_APP_TD));
            mCurrentPackage = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PACKAGE_TD));
            mBrightness = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_TD));
            mMediaVolume = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_VOLUME_TD));
            // Unlike the helpers used in initDataToday, these direct reads do not check whether
            // the column exists.
            mCameraModel = cursor.getInt(cursor.getColumnIndex(COLUMN_CAMERA_MODEL_TD));
            mSignalKind = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_KIND_TD));
            mSignalLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_LEVEL_TD));
            mGpsState = cursor.getInt(cursor.getColumnIndex(COLUMN_GPS_STATE_TD));
            mWifiState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_STATE_TD));
            mWifiApState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_AP_STATE_TD));
            mCallingState = cursor.getInt(cursor.getColumnIndex(COLUMN_CALLING_STATE_TD));
            mApTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AP_TEMPERATURE_TD));
            mChargerTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_TEMPERATURE_TD));
            mFlashlightTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FLASHLIGHT_TEMPERATURE_TD));
            mPaTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_PA_TEMPERATURE_TD));
            mDcxoTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_DCXO_TEMPERATURE_TD));
            mBatteryTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_TEMPERATURE_TD));

            mRearMainCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_MAIN_CAMERA_TEMPERATURE_TD));
            mFrontCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FRONT_CAMERA_TEMPERATURE_TD));
            mRearSecondaryCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE_TD));
            mChargerState = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_STATE_TD));
            mBatteryCurrent = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_CURRENT_TD));
            mBatteryVoltage = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_VOLTAGE_TD));
            mAmbientLight = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_LIGHT_TD));
            // Runs after mCurrentPackage has been set from foreApp, which parseTopData needs in
            // order to tell background packages from the foreground one.
            initDataToday(cursor);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException happened ");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        }
    }

    /**
     * Reads the rest of the today row. It runs inside the caller's try, so an exception here also
     * ends construction, with the remaining fields left at their defaults.
     */
    private void initDataToday(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // amTemp is read first and then replaced by amTemp2 when that column exists and its value
        // is not -100; amTemp 30 with amTemp2 -100 keeps 30, while amTemp2 28 gives 28.
        mAbientTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_TD));
        if (cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE2_TD) != -1) {
            // 环境温度以amTemp2字段为准
            mAbientTemperatureTwo = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE2_TD));
        }
        // When amTemp2 is absent, mAbientTemperatureTwo still holds -100 from its initializer, so
        // this test fails and amTemp stands.
        if (mAbientTemperatureTwo != INVALID_TEMPERATURE) {
            mAbientTemperature = mAbientTemperatureTwo;
        }
        if (cursor.getColumnIndex(COLUMN_FORE_APP_TYPE) != -1) {
            mForeAppType = cursor.getInt(cursor.getColumnIndex(COLUMN_FORE_APP_TYPE));
        }
        // avgPower is read without checking that the column exists.
        mAveragePower = cursor.getInt(cursor.getColumnIndex(COLUMN_AVERAGE_POWER_TD));
        // The three top app columns fill mTopApps the same way as in the history constructor: the
        // package part only, with value 0.0.
        mTopOneConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP1_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopOneConsumptionPackage)) {
            mTopApps.put(mTopOneConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        mTopTowConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP2_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopTowConsumptionPackage)) {
            mTopApps.put(mTopTowConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        mTopThreeConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP3_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopThreeConsumptionPackage)) {
            mTopApps.put(mTopThreeConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        // Each read from here on goes through getCursorInt or getCursorString, so a missing column
        // gives -1 or an empty string and logs a warning instead of throwing.
        mSceneId = getCursorInt(cursor, COLUMN_SCENE_ID);
        mChargeDur = getCursorInt(cursor, COLUMN_CHARGE_DUR);
        mFps = getCursorInt(cursor, COLUMN_FPS);
        mFrontCamEnergy = getCursorInt(cursor, COLUMN_FRONT_CAM_ENERGY);
        mRearCamEnergy = getCursorInt(cursor, COLUMN_REAR_CAM_ENERGY);
        mAudioEnergy = getCursorInt(cursor, COLUMN_AUDIO_ENERGY);
        mCpuEnergy = getCursorInt(cursor, COLUMN_CPU_ENERGY);
        mModemEnergy = getCursorInt(cursor, COLUMN_MODEM_ENERGY);
        mWifiEnergy = getCursorInt(cursor, COLUMN_WIFI_ENERGY);
        mCpuLoad = getCursorInt(cursor, COLUMN_CPU_LOAD);
        mModemPower = getCursorInt(cursor, COLUMN_MODEM_POWER);
        mModemMode = getCursorInt(cursor, COLUMN_MODEM_MODE);
        mRxSpeed = getCursorInt(cursor, COLUMN_RX_SPEED);
        mTxSpeed = getCursorInt(cursor, COLUMN_TX_SPEED);
        mTopAppOnCpu = getCursorString(cursor, COLUMN_TOP_APP_CPU);
        mTopAppOnGpu = getCursorString(cursor, COLUMN_TOP_APP_GPU);
        mTopAppOnAudio = getCursorString(cursor, COLUMN_TOP_APP_AUDIO);
        mTopAppOnModem = getCursorString(cursor, COLUMN_TOP_APP_MODEM);
        mTopAppOnWifi = getCursorString(cursor, COLUMN_TOP_APP_WIFI);
        // Must come after the five top-app reads and after mCurrentPackage is set, because parsing
        // uses all of them.
        parseTotalTopData();
    }

    /**
     * Parses the five top-app strings into one builder in the fixed order CPU, GPU, modem, Wi-Fi,
     * audio, so each column's slots appear in that order in mTopBgAppProcess. It also adds to
     * mTopBgAppPower and mTopAppPowerMap, so calling it a second time would count every power
     * twice.
     */
    private void parseTotalTopData() {
        StringBuilder bgAppBuilder = new StringBuilder(SIZE_DEFAULT);
        parseTopData(COLUMN_TOP_APP_CPU, mTopAppOnCpu, bgAppBuilder);
        parseTopData(COLUMN_TOP_APP_GPU, mTopAppOnGpu, bgAppBuilder);
        parseTopData(COLUMN_TOP_APP_MODEM, mTopAppOnModem, bgAppBuilder);
        parseTopData(COLUMN_TOP_APP_WIFI, mTopAppOnWifi, bgAppBuilder);
        parseTopData(COLUMN_TOP_APP_AUDIO, mTopAppOnAudio, bgAppBuilder);
        // Removes only the trailing '#'. If CPU gives 'com.b#null#' and GPU gives 'com.c#com.d#',
        // the builder 'com.b#null#com.c#com.d#' becomes 'com.b#null#com.c#com.d'. An empty builder
        // has no '#' and stays empty.
        int indexFirst = bgAppBuilder.lastIndexOf(TOP_INFO_SEPARATOR);
        if (indexFirst != -1) {
            bgAppBuilder.deleteCharAt(indexFirst);
        }
        mTopBgAppProcess = bgAppBuilder.toString();
    }

    /**
     * Scans one top-app string for name:power entries. Each non-zero power goes to the per-slot
     * modem fields and to mTopAppPowerMap. Each entry whose name differs from mCurrentPackage adds
     * its power to mTopBgAppPower and fills the next free slot. A null or empty string appends
     * nothing, so that column contributes no slots.
     */
    private void parseTopData(String column, String data, StringBuilder bgAppBuilder) {
        if (bgAppBuilder == null || TextUtils.isEmpty(column) || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // Each '$' is escaped before matching so that package names later used as replacement
            // text in replaceFirst are inserted literally rather than read as group references.
            // The escaped form is also what is stored in mTopAppPowerMap and compared with
            // mCurrentPackage.
            if (data.contains("$")) {
                // top数据中的$符号需要转义
                data = data.replace("$", "\\$");
            }
            String topProcess = TOP_PROCESS_DEFAULT;
            // 获取前两个top进程
            Pattern pattern = Pattern.compile(TOP_PROCESS_REGEX);
            Matcher matcher = pattern.matcher(data);
            int index = 0;
            // groupCount comes from the pattern, which defines two groups, so the loop runs once
            // per match that find returns.
            while (matcher.find() && matcher.groupCount() >= TOP_APP_LENGTH) {
                String pkgName = matcher.group(1);
                // group(2) is always digits here. A digit run too large for int makes parseInt
                // throw; the catch below logs it, and this column then appends no slots, while
                // values already added from earlier entries remain.
                int power = TextUtils.isDigitsOnly(matcher.group(2)) ? Integer.parseInt(matcher.group(2)) : 0;
                if (power != 0) {
                    // 设置每一个位置的功耗及进程的总功耗
                    setEachPower(column, index, power);
                    int preTotalPackagePower =
                            mTopAppPowerMap.get(pkgName) != null ? mTopAppPowerMap.get(pkgName) : 0;
                    mTopAppPowerMap.put(pkgName, preTotalPackagePower + power);
                }
                // Worked example with current package com.a and data 'com.a:120#com.b:45': com.a
                // only adds 120 to the map, while com.b adds 45 to mTopBgAppPower and turns
                // 'null#null#' into 'com.b#null#'. Once two background names are in place no
                // 'null' remains, so later names leave the slots unchanged but still add their
                // power.
                if (!pkgName.equals(mCurrentPackage)) {
                    mTopBgAppPower += power;
                    topProcess = topProcess.replaceFirst(NULL, pkgName);
                }
                // index counts every match, including the foreground package and zero-power
                // entries, so slot positions follow the order of entries in the string.
                index++;
            }
            // Appends the two-slot string for every non-empty input, so data with no matching
            // entries, or only the foreground package, still adds 'null#null#'.
            bgAppBuilder.append(topProcess);
        } catch (Exception e) {
            Log.e(TAG, "error when process data");
        }
    }

    /**
     * Sends positions 0 and 1 to the first-slot and second-slot setters; positions 2 and above are
     * ignored.
     */
    private void setEachPower(String column, int index, int power) {
        switch (index) {
            case 0:
                setTopOnePower(column, power);
                break;
            case 1:
                setTopTwoPower(column, power);
                break;
            default:
                break;
        }
    }

    /**
     * Only the modem column records a first-slot power; every other tag falls to default and
     * changes nothing.
     */
    private void setTopOnePower(String column, int power) {
        switch (column) {
            case COLUMN_TOP_APP_MODEM:
                mModemTopOnePower = power;
                break;
            default:
                break;
        }
    }

    /**
     * Same rule for the second slot: only the modem column is recorded.
     */
    private void setTopTwoPower(String column, int power) {
        switch (column) {
            case COLUMN_TOP_APP_MODEM:
                mModemTopTwoPower = power;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the snake_case history layout into the same fields the today path fills, and stores
     * the adjusted formatted timestamp. Only ambient_temperature_2 and foreAppType are checked for
     * existence before being read.
     */
    private void initData(Cursor cursor, String format) {
        mFormattedTimestamp = format;
        // Unlike the today path, times come straight from stored longs and stored formatted
        // strings, with no parsing.
        mStartTime = cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME));
        mFormattedStartTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_START_TIME));
        mEndTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME));
        mFormattedEndTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_END_TIME));
        mCurrentPackage = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PACKAGE));
        mPreviousPackage = cursor.getString(cursor.getColumnIndex(COLUMN_PREVIOUS_PACKAGE));
        mStartTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_START_TEMPERATURE));
        mEndTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_END_TEMPERATURE));
        mTopTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_TOP_TEMPERATURE));
        mTopTime = cursor.getLong(cursor.getColumnIndex(COLUMN_TOP_TIME));
        mFormattedTopTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TOP_TIME));
        mBrightness = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS));
        mMediaVolume = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_VOLUME));
        mSignalKind = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_KIND));
        mSignalLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_LEVEL));
        mGpsState = cursor.getInt(cursor.getColumnIndex(COLUMN_GPS_STATE));
        mWifiState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_STATE));
        mWifiApState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_AP_STATE));
        mCallingState = cursor.getInt(cursor.getColumnIndex(COLUMN_CALLING_STATE));
        mApTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AP_TEMPERATURE));
        mChargerTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_TEMPERATURE));
        mFlashlightTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FLASHLIGHT_TEMPERATURE));
        mPaTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_PA_TEMPERATURE));
        mDcxoTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_DCXO_TEMPERATURE));
        mRearMainCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_MAIN_CAMERA_TEMPERATURE));
        mFrontCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FRONT_CAMERA_TEMPERATURE));
        mRearSecondaryCameraTemperature = cursor.getInt(
                cursor.getColumnIndex(COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE));
        mCameraModel = cursor.getInt(cursor.getColumnIndex(COLUMN_CAMERA_MODEL));
        mBatteryTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_TEMPERATURE));
        mChargerState = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_STATE));
        mBatteryCurrent = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_CURRENT));
        mBatteryVoltage = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_VOLTAGE));
        mAmbientLight = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_LIGHT));
        // Same override rule as the today path: ambient_temperature_2 replaces ambient_temperature
        // when the column is present and its value is not -100.
        mAbientTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE));
        if (cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_2) != -1) {
            mAbientTemperatureTwo = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_2));
        }
        if (mAbientTemperatureTwo != INVALID_TEMPERATURE) {
            mAbientTemperature = mAbientTemperatureTwo;
        }
        mAveragePower = cursor.getInt(cursor.getColumnIndex(COLUMN_AVERAGE_POWER));
        if (cursor.getColumnIndex(COLUMN_FORE_APP_TYPE) != -1) {
            mForeAppType = cursor.getInt(cursor.getColumnIndex(COLUMN_FORE_APP_TYPE));
        }
    }

    /**
     * getInstance
     *
     * @param cursor Cursor
     * @return Optional
     */
    public static Optional<RawThermalHeatScene> getInstance(Cursor cursor) {
        // Empty only for a null cursor. The constructor never yields null, so otherwise the
        // Optional is always present, even when reading failed partway and fields were left at
        // their defaults.
        if (cursor == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new RawThermalHeatScene(cursor));
    }

    /**
     * getInstance
     *
     * @param cursor  Cursor
     * @param isToday boolean
     * @return Optional
     */
    public static Optional<RawThermalHeatScene> getInstance(@NonNull Cursor cursor, Boolean isToday) {
        // Empty for a null cursor or when isToday is false; otherwise always present, with the
        // same partial-read behaviour as the other overload.
        if (cursor == null || !isToday) {
            return Optional.empty();
        }
        return Optional.ofNullable(new RawThermalHeatScene(cursor, isToday));
    }

    /**
     * getId
     *
     * @return int
     */
    public int getId() {
        return mId;
    }

    /**
     * setId
     *
     * @param id int
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * getStartTime
     *
     * @return long
     */
    public long getStartTime() {
        // From start_time in the history path, or the value DateUtil.dateStr2Lng parsed from
        // startTime in the today path.
        return mStartTime;
    }

    /**
     * setStartTime
     *
     * @param startTime long
     */
    public void setStartTime(long startTime) {
        // Plain field write; mFormattedStartTime and mFormattedStartTimeOne are not updated, so
        // they can disagree with this value afterwards.
        mStartTime = startTime;
    }

    /**
     * getEndTime
     *
     * @return long
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * setEndTime
     *
     * @param endTime long
     */
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * getTopTemperature
     *
     * @return int
     */
    public int getTopTemperature() {
        return mTopTemperature;
    }

    /**
     * setTopTemperature
     *
     * @param topTemperature int
     */
    public void setTopTemperature(int topTemperature) {
        mTopTemperature = topTemperature;
    }

    /**
     * getCurrentPackage
     *
     * @return String
     */
    public String getCurrentPackage() {
        // Comes from current_package in the history path and from foreApp in the today path.
        return mCurrentPackage;
    }

    /**
     * setCurrentPackage
     *
     * @param currentPackage String
     */
    public void setCurrentPackage(String currentPackage) {
        // parseTopData compared entries against the value held at construction, so changing it
        // here does not recompute mTopBgAppPower or mTopBgAppProcess.
        mCurrentPackage = currentPackage;
    }

    /**
     * getFormattedTopTime
     *
     * @return String
     */
    public String getFormattedTopTime() {
        // In the today path this is topTime reformatted with dashes; in the history path it is
        // formatted_top_time exactly as stored.
        return mFormattedTopTime;
    }

    /**
     * setFormattedTopTime
     *
     * @param formattedTopTime String
     */
    public void setFormattedTopTime(String formattedTopTime) {
        mFormattedTopTime = formattedTopTime;
    }

    /**
     * getBrightness
     *
     * @return int
     */
    public int getBrightness() {
        return mBrightness;
    }

    /**
     * setBrightness
     *
     * @param brightness int
     */
    public void setBrightness(int brightness) {
        mBrightness = brightness;
    }

    /**
     * getMediaVolume
     *
     * @return int
     */
    public int getMediaVolume() {
        return mMediaVolume;
    }

    /**
     * setMediaVolume
     *
     * @param mediaVolume int
     */
    public void setMediaVolume(int mediaVolume) {
        mMediaVolume = mediaVolume;
    }

    /**
     * getSignalKind
     *
     * @return int
     */
    public int getSignalKind() {
        return mSignalKind;
    }

    /**
     * setSignalKind
     *
     * @param signalKind int
     */
    public void setSignalKind(int signalKind) {
        mSignalKind = signalKind;
    }

    /**
     * getSignalLevel
     *
     * @return int
     */
    public int getSignalLevel() {
        return mSignalLevel;
    }

    /**
     * setSignalLevel
     *
     * @param signalLevel int
     */
    public void setSignalLevel(int signalLevel) {
        mSignalLevel = signalLevel;
    }

    /**
     * getGpsState
     *
     * @return int
     */
    public int getGpsState() {
        return mGpsState;
    }

    /**
     * setGpsState
     *
     * @param gpsState int
     */
    public void setGpsState(int gpsState) {
        mGpsState = gpsState;
    }

    /**
     * getWifiState
     *
     * @return int
     */
    public int getWifiState() {
        return mWifiState;
    }

    /**
     * setWifiState
     *
     * @param wifiState int
     */
    public void setWifiState(int wifiState) {
        mWifiState = wifiState;
    }

    /**
     * getWifiApState
     *
     * @return int
     */
    public int getWifiApState() {
        return mWifiApState;
    }

    /**
     * setWifiApState
     *
     * @param wifiApState int
     */
    public void setWifiApState(int wifiApState) {
        mWifiApState = wifiApState;
    }

    /**
     * getCallingState
     *
     * @return int
     */
    public int getCallingState() {
        return mCallingState;
    }

    /**
     * setCallingState
     *
     * @param callingState int
     */
    public void setCallingState(int callingState) {
        mCallingState = callingState;
    }

    /**
     * getApTemperature
     *
     * @return int
     */
    public int getApTemperature() {
        return mApTemperature;
    }

    /**
     * setApTemperature
     *
     * @param apTemperature int
     */
    public void setApTemperature(int apTemperature) {
        mApTemperature = apTemperature;
    }

    /**
     * getChargerTemperature
     *
     * @return int
     */
    public int getChargerTemperature() {
        return mChargerTemperature;
    }

    /**
     * setChargerTemperature
     *
     * @param chargerTemperature int
     */
    public void setChargerTemperature(int chargerTemperature) {
        mChargerTemperature = chargerTemperature;
    }

    /**
     * getFlahslightTemperature
     *
     * @return int
     */
    public int getFlahslightTemperature() {
        // Holds flashTemp or flashlight_temperature, depending on which constructor built the
        // object.
        return mFlashlightTemperature;
    }

    /**
     * setFlahslightTemperature
     *
     * @param flahslightTemperature int
     */
    public void setFlahslightTemperature(int flahslightTemperature) {
        mFlashlightTemperature = flahslightTemperature;
    }

    /**
     * getPaTemperature
     *
     * @return int
     */
    public int getPaTemperature() {
        return mPaTemperature;
    }

    /**
     * setPaTemperature
     *
     * @param paTemperature int
     */
    public void setPaTemperature(int paTemperature) {
        mPaTemperature = paTemperature;
    }

    /**
     * getDcxoTemperature
     *
     * @return int
     */
    public int getDcxoTemperature() {
        return mDcxoTemperature;
    }

    /**
     * setDcxoTemperature
     *
     * @param dcxoTemperature int
     */
    public void setDcxoTemperature(int dcxoTemperature) {
        mDcxoTemperature = dcxoTemperature;
    }

    /**
     * getRearMainCameraTemperature
     *
     * @return int
     */
    public int getRearMainCameraTemperature() {
        return mRearMainCameraTemperature;
    }

    /**
     * setRearMainCameraTemperature
     *
     * @param rearMainCameraTemperature int
     */
    public void setRearMainCameraTemperature(int rearMainCameraTemperature) {
        mRearMainCameraTemperature = rearMainCameraTemperature;
    }

    /**
     * getFrontCameraTemperature
     *
     * @return int
     */
    public int getFrontCameraTemperature() {
        return mFrontCameraTemperature;
    }

    /**
     * setFrontCameraTemperature
     *
     * @param frontCameraTemperature int
     */
    public void setFrontCameraTemperature(int frontCameraTemperature) {
        mFrontCameraTemperature = frontCameraTemperature;
    }

    /**
     * getBatteryTemperature
     *
     * @return int
     */
    public int getBatteryTemperature() {
        return mBatteryTemperature;
    }

    /**
     * setBatteryTemperature
     *
     * @param batteryTemperature int
     */
    public void setBatteryTemperature(int batteryTemperature) {
        mBatteryTemperature = batteryTemperature;
    }

    /**
     * getAmbientLight
     *
     * @return int
     */
    public int getAmbientLight() {
        return mAmbientLight;
    }

    /**
     * setAmbientLight
     *
     * @param ambientLight int
     */
    public void setAmbientLight(int ambientLight) {
        mAmbientLight = ambientLight;
    }

    /**
     * getAbientTemperature
     *
     * @return int
     */
    public int getAbientTemperature() {
        // Already holds the second ambient temperature when that column was present and not -100.
        return mAbientTemperature;
    }

    /**
     * setAbientTemperature
     *
     * @param abientTemperature int
     */
    public void setAbientTemperature(int abientTemperature) {
        mAbientTemperature = abientTemperature;
    }

    /**
     * getAbientTemperatureTwo
     *
     * @return int
     */
    public int getAbientTemperatureTwo() {
        return mAbientTemperatureTwo;
    }

    /**
     * setAbientTemperatureTwo
     *
     * @param abientTemperatureTwo int
     */
    public void setAbientTemperatureTwo(int abientTemperatureTwo) {
        // Does not touch mAbientTemperature; the override is applied only while a cursor is being
        // read.
        mAbientTemperatureTwo = abientTemperatureTwo;
    }

    /**
     * getAveragePower
     *
     * @return int
     */
    public int getAveragePower() {
        return mAveragePower;
    }

    /**
     * setAveragePower
     *
     * @param averagePower int
     */
    public void setAveragePower(int averagePower) {
        mAveragePower = averagePower;
    }

    /**
     * getChargerState
     *
     * @return int
     */
    public int getChargerState() {
        return mChargerState;
    }

    /**
     * setChargerState
     *
     * @param chargerState int
     */
    public void setChargerState(int chargerState) {
        mChargerState = chargerState;
    }

    /**
     * getBatteryCurrent
     *
     * @return int
     */
    public int getBatteryCurrent() {
        return mBatteryCurrent;
    }

    /**
     * setBatteryCurrent
     *
     * @param batteryCurrent int
     */
    public void setBatteryCurrent(int batteryCurrent) {
        mBatteryCurrent = batteryCurrent;
    }

    /**
     * getLastApp
     *
     * @return String
     */
    public String getLastApp() {
        // Set only by the today path; objects from the history path keep the empty default.
        return mLastApp;
    }

    /**
     * setLastApp
     *
     * @param lastApp String
     */
    public void setLastApp(String lastApp) {
        mLastApp = lastApp;
    }

    /**
     * getFormattedStartTimeOne
     *
     * @return String
     */
    public String getFormattedStartTimeOne() {
        // Raw startTime text as stored in the today table; empty for objects from the history
        // path.
        return mFormattedStartTimeOne;
    }

    /**
     * setFormattedStartTimeOne
     *
     * @param formattedStartTimeOne String
     */
    public void setFormattedStartTimeOne(String formattedStartTimeOne) {
        mFormattedStartTimeOne = formattedStartTimeOne;
    }

    /**
     * getFormattedEndTimeOne
     *
     * @return String
     */
    public String getFormattedEndTimeOne() {
        return mFormattedEndTimeOne;
    }

    /**
     * setFormattedEndTimeOne
     *
     * @param formattedEndTimeOne String
     */
    public void setFormattedEndTimeOne(String formattedEndTimeOne) {
        mFormattedEndTimeOne = formattedEndTimeOne;
    }

    /**
     * getFormattedTopTimeOne()
     *
     * @return String
     */
    public String getFormattedTopTimeOne() {
        return mFormattedTopTimeOne;
    }

    /**
     * setFormattedTopTimeOne
     *
     * @param formattedTopTimeOne String
     */
    public void setFormattedTopTimeOne(String formattedTopTimeOne) {
        mFormattedTopTimeOne = formattedTopTimeOne;
    }

    /**
     * getTopApps
     *
     * @return Map
     */
    public Map<String, Double> getTopApps() {
        // Returns the map itself, so changes made by the caller are seen by this object. Keys are
        // package names and values are 0.0 unless the caller replaced them.
        return mTopApps;
    }

    /**
     * setTopApps
     *
     * @param topApps Map
     */
    public void setTopApps(Map<String, Double> topApps) {
        // Replaces the map reference outright; later getTopApps calls return the map given here.
        mTopApps = topApps;
    }

    /**
     * -1 when the cursor had no foreAppType column.
     */
    public int getForeAppType() {
        return mForeAppType;
    }

    /**
     * Comes from camera_model or cameraModel, depending on the constructor.
     */
    public int getCameraModel() {
        return mCameraModel;
    }

    /**
     * -1 for objects from the history path and when the sceneId column is missing.
     */
    public int getSceneId() {
        return mSceneId;
    }

    public int getChargeDur() {
        return mChargeDur;
    }

    /**
     * 0 from the history path and -1 from the today path when FPS is missing; the other energy,
     * load and speed getters follow the same rule.
     */
    public int getFps() {
        return mFps;
    }

    public int getFrontCamEnergy() {
        return mFrontCamEnergy;
    }

    public int getRearCamEnergy() {
        return mRearCamEnergy;
    }

    public int getAudioEnergy() {
        return mAudioEnergy;
    }

    public int getCpuEnergy() {
        return mCpuEnergy;
    }

    public int getModemEnergy() {
        return mModemEnergy;
    }

    public int getWifiEnergy() {
        return mWifiEnergy;
    }

    public int getCpuLoad() {
        return mCpuLoad;
    }

    public int getModemPower() {
        return mModemPower;
    }

    /**
     * -1 by default, and also when ModemMode is missing from the today cursor.
     */
    public int getModemMode() {
        return mModemMode;
    }

    public int getRxSpeed() {
        return mRxSpeed;
    }

    public int getTxSpeed() {
        return mTxSpeed;
    }

    /**
     * Empty for objects from the history path, which never parses top-app data.
     */
    public String getTopBgAppProcess() {
        return mTopBgAppProcess;
    }

    /**
     * Includes power from all five columns; 0 from the history path.
     */
    public int getTopBgAppPower() {
        return mTopBgAppPower;
    }

    /**
     * Returns the map itself, not a copy; it is empty for objects from the history path.
     */
    public Map<String, Integer> getTopAppPowerMap() {
        return mTopAppPowerMap;
    }

    /**
     * Set only by a non-zero first or second entry of the modem column; otherwise 0.
     */
    public int getModemTopOnePower() {
        return mModemTopOnePower;
    }

    public int getModemTopTwoPower() {
        return mModemTopTwoPower;
    }

    /**
     * Returns -1, not 0, for a missing column, so callers cannot tell a stored -1 from an absent
     * column.
     */
    private int getCursorInt(Cursor cursor, String columnName) {
        return isIndexError(cursor, columnName) ? -1 : cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Returns an empty string for a missing column; a present column holding SQL NULL may still
     * give null from getString, which parseTopData treats as empty.
     */
    private String getCursorString(Cursor cursor, String columnName) {
        return isIndexError(cursor, columnName) ? "" : cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * True for a null cursor, an empty column name, or a column the cursor lacks. Only the last
     * case logs a warning naming the column.
     */
    private boolean isIndexError(Cursor cursor, String columnName) {
        if (cursor == null || TextUtils.isEmpty(columnName)) {
            return true;
        }
        if (cursor.getColumnIndex(columnName) == -1) {
            Log.w(TAG, columnName + " is not exist");
            return true;
        }
        return false;
    }
}
