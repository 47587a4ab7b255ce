/*
 * Builds, once per process, a summary of high-temperature scenes from a raw scene list: the single
 * hottest scene with its device state, plus the hottest scene for each day and for each hour of
 * that day. The constructor gets the week's scenes from either the data-log source or the chart
 * source, appends today's scenes, and passes each scene through saveTempInfo. saveTempInfo first
 * updates the week maximum, then the day entry, and the day entry in turn updates its hour map.
 * All results live in the two instance fields that the getters return, and they are never
 * recomputed after the first getInstance call.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import static com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil.isNull;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainTableToday;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainThermalFromDataLog;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo.MaxTempDayInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo.TempChartByDay;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo.TempChartByHour;
import com.hihonor.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * 处理热记录信息
 *
 */
public class HandleThermalDubaiRecord {
    private static final String TAG = "HandleThermalDubaiRec";

    /**
     * Initial capacity for the day map and for each hour map that is created here.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Separator inside the package field. getPkgName keeps only the text before the first
     * separator.
     */
    private static final String APP_NAME_CONTAINS_CHAR = "#";

    private static final String TRUE = "true";

    /**
     * Divides the end-minus-start difference before the result is compared with stored use times
     * or formatted by useTimeLong2Str.
     */
    private static final int ONE_THOUSAND = 1000;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HandleThermalDubaiRecord sHandleThermalDubaiRecord;

    /**
     * Used only for the consumption lookup in saveHourMaxTempInfo.
     */
    private Context mContext = null;

    /**
     * Floor for the week maximum: a scene updates mMaxTempDayInfo only when its top temperature is
     * strictly above this value. With scenes at 34, 40 and 40, only the first 40 is recorded. If
     * no scene exceeds 35, the info stays as constructed.
     */
    private int mMaxTempInWeek = 35;

    /**
     * Returned by reference from getMaxTempDayInfo, so callers see and can change this same
     * object.
     */
    private MaxTempDayInfo mMaxTempDayInfo = new MaxTempDayInfo();

    /**
     * Keyed by the yyyy/MM/dd day string. Each value holds that day's hottest scene and its hour
     * map.
     */
    private Map<String,TempChartByDay>mDayMaxTempInfoMaps = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Both branches append today's scenes after the week list, so today's scenes are processed
     * last. Because the week and day tests are strictly greater, they lose temperature ties to
     * earlier scenes. If the chosen source is null, the constructor returns early and the getters
     * give the initial, empty state.
     */
    private HandleThermalDubaiRecord(Context context, boolean useDataLogTable) {
        this.mContext = context;

        ObtainTableToday instance = ObtainTableToday.getInstance
                (ThermalUtils.getTodayDatabase(),
                        "high_thermal_info_tab",true);

        if (useDataLogTable) {
            ObtainThermalFromDataLog obtainThermalFromDataLog = ObtainThermalFromDataLog.
                    getInstance(context);

            if (obtainThermalFromDataLog == null) {
                return;
            }

            List<RawThermalHeatScene> rawThermalHeatScene =
                    obtainThermalFromDataLog.getHighThermalInfoInWeek();
            // The append goes into the list the source returned, so today's scenes and the week's
            // scenes are processed as one list.
            rawThermalHeatScene.addAll(instance.getRawThermalHeatSceneListToday());
            handleRawThermalHeatScene(rawThermalHeatScene);
        } else {
            ObtainChartDataFromDubai instance2 =
                    ObtainChartDataFromDubai.getInstance(context);

            if (instance2 == null) {
                return;
            }

            List<RawThermalHeatScene> rawThermalInfoInWeek = instance2.getRawThermalHeatScenesInWeek();
            rawThermalInfoInWeek.addAll(instance.getRawThermalHeatSceneListToday());
            handleRawThermalHeatScene(rawThermalInfoInWeek);
        }
    }

    /**
     * Only the first call builds the instance. Later calls return that instance whatever context
     * or flag they pass.
     */
    public static HandleThermalDubaiRecord getInstance(@Nullable Context context, boolean useDataLogTable) {
        if (sHandleThermalDubaiRecord == null) {
            synchronized (HandleThermalDubaiRecord.class) {
                if (sHandleThermalDubaiRecord == null) {
                    sHandleThermalDubaiRecord = new HandleThermalDubaiRecord(context, useDataLogTable);
                }
            }
        }
        return sHandleThermalDubaiRecord;
    }

    private void handleRawThermalHeatScene(List<RawThermalHeatScene> list) {
        if (isNull(list)) {
            return;
        }

        for (RawThermalHeatScene rawThermalHeatScene : list) {
            saveTempInfo(rawThermalHeatScene);
        }
    }

    private void saveTempInfo(RawThermalHeatScene rawThermalHeatScene) {
        if (rawThermalHeatScene == null) {
            return;
        }

        // The top time is turned into a day key under the yyyy/MM/dd pattern. If the result is
        // empty or fails DateUtil.isDateValid, the scene is dropped from every summary.
        String dateStr = DateUtil.formatDate(rawThermalHeatScene.getFormattedTopTime(),
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");

        if (dateStr.isEmpty() || !DateUtil.isDateValid(dateStr, 7, "yyyy/MM/dd")) {
            Log.e(TAG, "dateForIndexByDay return empty");
            return;
        }

        // The week maximum is checked before the package name. A scene without a package can
        // therefore become the week's hottest while being left out of the day and hour charts.
        int topTemperature = rawThermalHeatScene.getTopTemperature();
        if (mMaxTempInWeek < topTemperature) {
            mMaxTempInWeek = topTemperature;
            setWeekMaxTempInfo(dateStr, rawThermalHeatScene);
        }

        String pkgName = getPkgName(rawThermalHeatScene.getCurrentPackage());
        if (isNull(pkgName)) {
            return;
        }

        saveDayMaxTempInfo(dateStr, rawThermalHeatScene, pkgName);
    }

    /**
     * Input that isNull rejects is returned as given. For example, "com.x#2" gives "com.x". A lone
     * "#" splits into an empty array, so the length check leaves "#" unchanged. "#com.x" gives the
     * empty string.
     */
    private String getPkgName(String name) {
        if (isNull(name)) {
            return name;
        }

        if (name.contains(APP_NAME_CONTAINS_CHAR)) {
            try {
                String[] split = name.split(APP_NAME_CONTAINS_CHAR);
                if (split.length > 0) {
                    name = split[0];
                }
            } catch (PatternSyntaxException e) {
                Log.e(TAG, "getPkgName PatternSyntaxException");
            }
        }
        return name;
    }

    /**
     * Copies the hottest scene's state into the shared week info. The app name and top-app map are
     * set only when the scene has them; otherwise values from an earlier winner remain.
     */
    private void setWeekMaxTempInfo(String dateStr, RawThermalHeatScene rawThermalHeatScene) {
        mMaxTempDayInfo.setMaxTempTime(dateStr);
        mMaxTempDayInfo.setMaxTemp(rawThermalHeatScene.getTopTemperature());
        mMaxTempDayInfo.setBackBrightness(rawThermalHeatScene.getBrightness());
        mMaxTempDayInfo.setWifiApState(rawThermalHeatScene.getWifiApState());
        mMaxTempDayInfo.setChargingState(rawThermalHeatScene.getChargerState());
        mMaxTempDayInfo.setBatteryCurrent(rawThermalHeatScene.getBatteryCurrent());
        mMaxTempDayInfo.setCallState(rawThermalHeatScene.getCallingState());
        mMaxTempDayInfo.setSignalKind(rawThermalHeatScene.getSignalKind() + "");
        mMaxTempDayInfo.setSignalLevel(rawThermalHeatScene.getSignalLevel());
        mMaxTempDayInfo.setApTemp(rawThermalHeatScene.getApTemperature());
        mMaxTempDayInfo.setChargeTemp(rawThermalHeatScene.getChargerTemperature());
        mMaxTempDayInfo.setFlashTemp(rawThermalHeatScene.getFlahslightTemperature());
        mMaxTempDayInfo.setPaTemp(rawThermalHeatScene.getPaTemperature());
        mMaxTempDayInfo.setBatteryTemp(rawThermalHeatScene.getBatteryTemperature());
        mMaxTempDayInfo.setAmTemp(rawThermalHeatScene.getAbientTemperature());
        mMaxTempDayInfo.setForeAppType(rawThermalHeatScene.getForeAppType());
        mMaxTempDayInfo.setThermalSceneBusiness(rawThermalHeatScene);
        String pkgName = getPkgName(rawThermalHeatScene.getCurrentPackage());
        if (!isNull(pkgName)) {
            mMaxTempDayInfo.setAppName(pkgName);
        }
        mMaxTempDayInfo.setAveragePower(rawThermalHeatScene.getAveragePower());
        if (!isNull(rawThermalHeatScene.getTopApps())) {
            mMaxTempDayInfo.setTopAppMap(rawThermalHeatScene.getTopApps());
        }
    }

    // 比较当温度峰值相同时哪个使用耗电时间更长
    private boolean isCompareUseTime(TempChartByHour tempChartByHour,
                                     RawThermalHeatScene rawThermalHeatScene) {

        // A different temperature returns false, so for unequal temperatures the caller's
        // strictly-hotter test alone decides.
        int topHour = tempChartByHour.getMaxTemp();
        int scentTopTemperature = rawThermalHeatScene.getTopTemperature();

        if (topHour != scentTopTemperature) {
            return false;
        }

        // Worked example: start 5000 and end 65000 give 60. If the slot's stored use time parses
        // to 45, the new scene takes the hour.
        int secondUseTime = (int)(rawThermalHeatScene.getEndTime() -
                rawThermalHeatScene.getStartTime()) / ONE_THOUSAND;
        long useTimeSeconds = DateUtil.useTimeStr2Long(tempChartByHour.getUseTime());
        if (useTimeSeconds < secondUseTime) {
            return true;
        }
        return false;
    }

    /**
     * The hour slot key comes from the top time. A slot is replaced when the scene is hotter, or
     * equally hot with a longer use time. A missing map is created here and written back to the
     * day entry so the new map stays attached.
     */
    private void saveHourMaxTempInfo(RawThermalHeatScene rawThermalHeatScene, String pkgName,
                                     TempChartByDay tempChartByDay) {
        if (isNull(rawThermalHeatScene) || isNull(pkgName) || isNull(tempChartByDay)) {
            return;
        }

        Map<String, TempChartByHour> writeDataMap = tempChartByDay.getTempChartByHourMap();
        if (writeDataMap == null) {
            writeDataMap = new HashMap<>(INIT_LIST_SIZE);
        }

        String key = DateUtil.getHourString(rawThermalHeatScene.getFormattedTopTime(),
                "yyyy-MM-dd HH:mm:ss");
        if (isNull(key)) {
            return;
        }

        TempChartByHour tempChartByHour;

        if (writeDataMap.containsKey(key)) {
            tempChartByHour = writeDataMap.get(key);
        } else {
            tempChartByHour = new TempChartByHour();
        }

        if (tempChartByHour.getMaxTemp() < rawThermalHeatScene.getTopTemperature() ||
                isCompareUseTime(tempChartByHour, rawThermalHeatScene)) {
            setHourMaxTempInfo(tempChartByHour, rawThermalHeatScene, pkgName);
        }

        // Consumption is filled only while it is still 0.0, so the first scene that reaches a slot
        // sets it and later winners keep it. A lookup that itself gives 0.0 is retried on the next
        // scene in that slot.
        if (tempChartByHour.getConsumption() == 0.0) {
            ThermalUtils.setConsumptionInfo(tempChartByHour,
                    rawThermalHeatScene.getFormattedTopTime(), "yyyy-MM-dd HH:mm:ss",
                    mContext, 0);
        }

        if (!isNull(tempChartByHour)) {
            writeDataMap.put(key, tempChartByHour);
            tempChartByDay.setTempChartByHourMap(writeDataMap);
        }
    }

    /**
     * Overwrites the slot with one scene's values, except use time, which keeps its earlier value
     * when useTimeLong2Str returns something isNull rejects. Only the app names of the top-app map
     * are stored, not their values.
     */
    private void setHourMaxTempInfo(TempChartByHour tempChartByHour,
                                    RawThermalHeatScene rawThermalHeatScene, String pkgName) {
        tempChartByHour.setMaxTemp(rawThermalHeatScene.getTopTemperature());
        tempChartByHour.setPaTemp(rawThermalHeatScene.getPaTemperature());
        tempChartByHour.setFrontCameraTemp(rawThermalHeatScene.getFrontCameraTemperature());
        tempChartByHour.setRearCameraTemp(rawThermalHeatScene.getRearMainCameraTemperature());
        tempChartByHour.setFlashlightTemp(rawThermalHeatScene.getFlahslightTemperature());
        tempChartByHour.setChargeTemp(rawThermalHeatScene.getChargerTemperature());
        tempChartByHour.setApTemp(rawThermalHeatScene.getApTemperature());
        tempChartByHour.setSignalLevel(rawThermalHeatScene.getSignalLevel());
        tempChartByHour.setWifiApState(rawThermalHeatScene.getWifiApState());
        tempChartByHour.setChargeState(rawThermalHeatScene.getChargerState());
        tempChartByHour.setBackBrightness(rawThermalHeatScene.getBrightness());
        tempChartByHour.setDcxoTemp(rawThermalHeatScene.getDcxoTemperature());
        tempChartByHour.setAmbientTemp(rawThermalHeatScene.getAbientTemperature());
        tempChartByHour.setAmTemp(rawThermalHeatScene.getAbientTemperatureTwo());
        tempChartByHour.setAmLight(rawThermalHeatScene.getAmbientLight());
        tempChartByHour.setAppName(pkgName);
        tempChartByHour.setAveragePower(rawThermalHeatScene.getAveragePower());
        Map<String, Double> map = rawThermalHeatScene.getTopApps();
        // A null getTopApps gives an empty list; only the app names are kept,
        // without their values.
        List<String> cpuAApplicaitonList = map == null ? new ArrayList<>() : new ArrayList<>(map.keySet());
        tempChartByHour.setTopCupAppList(cpuAApplicaitonList);
        tempChartByHour.setForeAppType(rawThermalHeatScene.getForeAppType());

        // Uses the same calculation as isCompareUseTime, so the stored use time and the compared
        // value share one unit.
        int sumTime = (int)(rawThermalHeatScene.getEndTime() -
                rawThermalHeatScene.getStartTime()) / ONE_THOUSAND;
        String useTime = DateUtil.useTimeLong2Str(sumTime);
        if (!isNull(useTime)) {
            tempChartByHour.setUseTime(useTime);
        }
    }

    /**
     * The day entry changes only for a strictly hotter scene. The hour map, however, is updated
     * for every scene of the day, so each hour keeps its own maximum below the day's peak.
     */
    private void saveDayMaxTempInfo(String dateStr, RawThermalHeatScene rawThermalHeatScene,
                                    String pkgName) {
        if (isNull(dateStr) || isNull(rawThermalHeatScene) || isNull(pkgName)) {
            return;
        }

        TempChartByDay tempChartByDay;

        if (mDayMaxTempInfoMaps.containsKey(dateStr)) {
            tempChartByDay = mDayMaxTempInfoMaps.get(dateStr);
        } else {
            tempChartByDay = new TempChartByDay();
        }

        if (tempChartByDay.getMaxTemp() < rawThermalHeatScene.getTopTemperature()) {
            setDayMaxTempInfo(tempChartByDay, rawThermalHeatScene, dateStr, pkgName);
        }

        saveHourMaxTempInfo(rawThermalHeatScene, pkgName, tempChartByDay);

        if (!isNull(tempChartByDay)) {
            // For an existing day this puts back the same object; for a new day it adds the entry.
            mDayMaxTempInfoMaps.put(dateStr, tempChartByDay);
        }
    }

    /**
     * Only these six fields describe a day; hourly detail stays in the day's hour map.
     */
    private void setDayMaxTempInfo(TempChartByDay tempChartByDay,
                                   RawThermalHeatScene rawThermalHeatScene, String dateStr, String pkgName) {
        if (isNull(rawThermalHeatScene) || isNull(tempChartByDay) || isNull(dateStr)) {
            return;
        }

        tempChartByDay.setDate(dateStr);
        tempChartByDay.setMaxTemp(rawThermalHeatScene.getTopTemperature());
        tempChartByDay.setAppName(pkgName);
        tempChartByDay.setAveragePower(rawThermalHeatScene.getAveragePower());
        tempChartByDay.setAmbientTemp(rawThermalHeatScene.getAbientTemperature());
        tempChartByDay.setChargingState(rawThermalHeatScene.getChargerState());
    }

    /**
     * Returns the live field, not a copy.
     */
    public MaxTempDayInfo getMaxTempDayInfo() {
        if (isNull(mMaxTempDayInfo)) {
            return new MaxTempDayInfo();
        }
        return mMaxTempDayInfo;
    }

    /**
     * Returns the live map, so changes made by a caller alter the singleton's data.
     */
    public Map<String, TempChartByDay> getDayMaxTempInfoMap() {
        if (isNull(mDayMaxTempInfoMaps)) {
            return Collections.emptyMap();
        }
        return mDayMaxTempInfoMaps;
    }
}
