/*
 * Judges device overheating from the last seven days of temperature history and records fault
 * codes, advice codes, result codes and charts for the "temperature" test item. startDetection
 * loads the history and stops early when the feature is unsupported or no peak-day record exists.
 * With flag 0 it then runs a self-detection scan that only adds advice for recent hours and
 * charging scenes. Otherwise it compares the week peak against fixed limits, derives scene advice,
 * and builds a weekly chart with per-day hourly sub-charts and per-hour detail charts. All output
 * goes through the result saver chosen by the detection flag, and the static context and static
 * text maps are shared by every instance and rebuilt before each use.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo.MaxTempDayInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo.TempChartByHour;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.ThermalSceneBusiness;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtFaultAdvice;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Thermal flow. Temperature detection & Self detection.
 *
 */
public class TemperatureDetection {
    private static final String TAG = "TemperatureDetection";

    /**
     * Hour slots 1, 6, 12, 18 and 24 get a time-of-day word under their x-axis label in
     * getChartInfoByHours.
     */
    private static final int INDEX_1 = 1;

    private static final int INDEX_6 = 6;

    private static final int INDEX_12 = 12;

    private static final int INDEX_18 = 18;

    private static final int INDEX_24 = 24;

    /**
     * Floor for plotted temperatures: any day or hour at or below 35 is drawn at 35. It is also
     * the value above which a day gets an overview item and an hourly sub-chart.
     */
    private static final int TEMPERATURE_35_DEGREE = 35;

    // Self detection. Query the temperature information of the last hour.
    private static final int TIME_LATEST_ONE_HOUR = 1;

    // Upper limit of a plausible sensor temperature.
    private static final int TEMPERATURE_85_DEGREE = 85;

    /**
     * Ambient threshold: when the week peak reaches 55, an ambient reading above 35 still lets the
     * test pass.
     */
    private static final int AM_TEMPERATURE_35_DEGREE = 35;

    /**
     * When no scene is found for an hour, average power below this value makes the hour's detail
     * text blame the foreground app.
     */
    private static final int POWER_NEGATIVE_600 = -600;

    // Self detection. Temperature below zero
    private static final int TEMPERATURE_BELOW_ZERO_10_DEGREE = -10;

    private static final String EMPTY_STRING = "";

    private static final String BAR_CHART = "bar_chart";

    private static final String LINE_CHART = "line_chart";

    /**
     * Hourly maps are keyed 1 to 24; key 24 is shown as hour 0 in axis labels and detail titles.
     */
    private static final int HOUR_24_H = 24;

    private static final char COMMA = ',';

    private static final char SPACE = ' ';

    /**
     * INITIAL_HOUR and INITIAL_MINIS frame the hourly chart subtitle as "day 00:00~next day 00:00"
     * followed by a line break.
     */
    private static final String INITIAL_HOUR = " 00:00~";

    private static final String NEXT_LINE = System.lineSeparator();

    private static final String INITIAL_MINIS = " 00:00" + NEXT_LINE;

    private static final String WAVY_LINES = "~";

    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Fixed bar value plotted for hour slots 1 to 23 of the hourly power series; slot 24 carries
     * the measured power.
     */
    private static final int INCREMENTAL = 20;

    // Limit of the max temperature in the week. If the max temperature is not higher than the limit, the detection
    // result is not conclusive.
    private static final int CASE_TEMP_RECORD_LIMIT = 35;

    // self detection temp record limit
    private static final int CASE_TEMP_RECORD_LIMIT_SELF = 40;

    // Limit of the max temperature in the week. If the max temperature reaches the limit, the ambient temperature
    // decides the result. Displayed temperatures are capped at this limit.
    private static final int CASE_TEMP_FAIL_LIMIT = 55;

    private static final String CONSUMP_UNIT = "mAH";

    /**
     * Formats one background app as display name and current, e.g. name Music with value 120 gives
     * "Music:120mA".
     */
    private static final String FAULT_SHOW_TOP_BG_APP = "%1$s:%2$smA";

    /**
     * Number of background application items.
     */
    private static final int NUM_TOP_BG_APP = 3;

    private static final String STANDARD_ZERO = "0";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final int EMUI_VERSION_8 = 8;

    /**
     * getAdviceIdByFaultId turns a fault id into its advice id by replacing the first "8" with
     * ADVICE_ID_CONTENT_PREFIX.
     */
    private static final String FAULT_ID_CONTENT_PREFIX = "8";

    private static final String ADVICE_ID_CONTENT_PREFIX = "5";

    /**
     * Tab placed before each sensor line in the hottest-sensor text.
     */
    private static final String TRUN_TO_HEAD = "\t";

    private static final String LOGIC_TRUE = "true";

    private static final String ALARM_TEMP_FLAG = "[Alarm Temp]:";

    private static final String UNIT = "（℃）";

    private static final String RIGHT_BLANKETS = ")";

    /**
     * Static, so each constructor call overwrites it and every instance reads the context passed
     * most recently; all string lookups go through it.
     */
    private static Context sContext = null;

    /**
     * Scene enum to fault/advice id pair, shared by all instances and cleared and refilled by
     * initAdvStr on each saveTestAdvice call.
     */
    private static Map<TempAdvEnum, DdtFaultAdvice> sAdvStringMap = new HashMap<TempAdvEnum, DdtFaultAdvice>(
            DEFAULT_CAPACITY);

    /**
     * Scene enum to localized advice text; this map and the description map below are rebuilt by
     * getFaultDesAndAdv before the top scenes of an hour are numbered.
     */
    private static Map<TempAdvEnum, String> sChartAdvMap = new HashMap<TempAdvEnum, String>(
            DEFAULT_CAPACITY);

    private static Map<TempAdvEnum, String> sChartDesMap = new HashMap<TempAdvEnum, String>(
            DEFAULT_CAPACITY);

    /**
     * Sensor reading treated as 0 before the range check in getFaultDesAndAdv, so this value alone
     * never counts as a sensor fault.
     */
    private static final int ABNORMAL_TEMPERATURE = -100;

    /**
     * Peak case temperature of the week. It starts at 35, is replaced by the peak-day record in
     * startDetection, then is compared by the limit checks and reported by saveModuleInfo.
     */
    private int mMaxTempWeek = CASE_TEMP_RECORD_LIMIT;

    /**
     * 0 selects self detection in startDetection and a different camera fault pair; 1 suppresses
     * ModuleInfo saves and the hourly power series. Every value also picks the result saver.
     */
    private int mDetectFlag;

    /**
     * Constructor.
     *
     * @param context Context
     * @param detectflag Detection flag
     */
    public TemperatureDetection(Context context, int detectflag) {
        sContext = context;
        mDetectFlag = detectflag;
    }

    /**
     * Start detection.
     *
     * @return Pass or fail
     */
    public boolean startDetection() {
        // Loads seven days of history. An empty Optional means the feature is unsupported, and the
        // unsupported fault, result -1 and module info are already recorded.
        TemperatureInfo tempInfo = judgeTemperatureInfo().orElse(null);
        if (tempInfo == null) {
            // Returns true here while the item result saved by judgeTemperatureInfo is -1.
            return true;
        }

        TemperatureInfo.MaxTempDayInfo maxTempDayInfo = judgeMaxTempDayInfo(tempInfo);
        if (maxTempDayInfo == null) {
            return true;
        }
        // Set before the flag check so both the self-detection threshold and the later limit
        // checks read the real peak.
        mMaxTempWeek = maxTempDayInfo.getMaxTemp();
        // Flag 0 runs only the self-detection scan, which adds advice but sets no result and
        // writes no module info.
        if (mDetectFlag == 0) {
            selfDetectionCheck(tempInfo);
            return true;
        }
        // Peak at or below 35: result -1 and module info are stored and no chart is built.
        if (isMaxTempLessThanLimit(tempInfo)) {
            return true;
        }

        // Order matters: the pass check stores the result and scene advice first, then the chart
        // is saved, then module info. Example: peak 58 with ambient 30 returns false after storing
        // -3 through setResult.
        boolean result = isMaxTempWeekPass(maxTempDayInfo);
        saveChartInfo(tempInfo);
        stopTest(tempInfo);
        return result;
    }

    /**
     * Temperature self detection.
     *
     * @param tempInfo TemperatureInfo
     */
    private void selfDetectionCheck(TemperatureInfo tempInfo) {
        // Self detection only scans when the week peak exceeds 40; a peak of exactly 40 returns
        // here.
        if (mMaxTempWeek <= CASE_TEMP_RECORD_LIMIT_SELF) {
            Log.i(TAG, "Temperature not high, no need selfDetection check.");
            return;
        }

        // Query thermal scene data for 7 days
        Map<String, TemperatureInfo.TempChartByDay> tempChartBaDayMap = tempInfo.getTempChartByDayMap();
        // Walks today and the six previous days. Each day's key is the slash-formatted date cut to
        // DateUtil.DATE_END_IDX characters, which must match the keys of the day map; shorter
        // dates are skipped.
        for (int day = 0; day < 7; day++) {
            String date = DateUtil.formatDate(DateUtil.getDaysAgo(day), "yyyy-MM-dd HH:mm:ss",
                    "yyyy/MM/dd HH:mm:ss");
            if (DateUtil.DATE_END_IDX <= date.length()) {
                date = date.substring(0, DateUtil.DATE_END_IDX);
                TemperatureInfo.TempChartByDay tempChartByDay = tempChartBaDayMap.get(date);
                if (tempChartByDay == null) {
                    continue;
                }
                Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap =
                        tempChartByDay.getTempChartByHourMap();
                if (tempChartByHourMap != null) {
                    // Only today (day 0) gets the current/previous-hour scene check; every day
                    // with hourly data gets the charging check over all its hours.
                    if (day == 0) {
                        Log.d(TAG, "keyDate:" + date);
                        analysisLatestHourInfo(tempChartByHourMap);
                        // Analysis the information of the last hour
                    }
                    // Analysis of all temperature charts
                    analysisTempChartByHours(tempChartByHourMap);
                }
            }
        }
    }

    /**
     * Analysis of the information of the last hour and save the result.
     */
    private void analysisLatestHourInfo(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap) {
        // The current hour comes from formatting now and extracting the hour text; a non-numeric
        // result logs and skips the recent-hour check.
        String tempTime = DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        String currentHourStr = DateUtil.getHourString(tempTime, "yyyy-MM-dd HH:mm:ss");
        // Data requirements: the current and the previous hour.
        Log.i(TAG, "current hour:" + currentHourStr);
        int currentHour;
        try {
            currentHour = Integer.parseInt(currentHourStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "ParseInt NumberFormatException. Current hour:" + currentHourStr);
            return;
        }
        // Loops keys 1..24 and keeps only the current hour and the one before, e.g. current hour
        // 14 analyses keys "13" and "14". A missing key reaches analysisHourInfo as null and is
        // logged there.
        for (int hour = TIME_LATEST_ONE_HOUR; hour <= HOUR_24_H; hour++) {
            if (hour != currentHour && hour != currentHour - 1) {
                continue;
            }
            Log.i(TAG, "hour time:" + hour);
            analysisHourInfo(tempChartByHourMap.get(Integer.toString(hour)));
        }
    }

    /**
     * Analysis of hour information.
     *
     * @param tempChartByHour Hourly temperature data
     */
    private void analysisHourInfo(TemperatureInfo.TempChartByHour tempChartByHour) {
        if (tempChartByHour == null) {
            Log.e(TAG, "analysisHourInfo tempChartByHour null.");
            return;
        }
        TempScene tempScene = new TempScene(sContext);
        // TempScene returns scene fault ids mapped to advice ids for this hour; each pair with
        // non-null key and value is added as advice at level 3. A null or empty map adds nothing.
        Map<String, String> sceneIdAppInfoMap = tempScene.selfDetectGetLatestHourInfo(tempChartByHour);
        if (sceneIdAppInfoMap == null || sceneIdAppInfoMap.size() == 0) {
            Log.i(TAG, "Self detection no temperature scene in lastest one hour.");
            return;
        }
        Set<String> keySet = sceneIdAppInfoMap.keySet();
        for (String key : keySet) {
            String value = sceneIdAppInfoMap.get(key);
            if (key != null && value != null) {
                setFaultAdvice(key, value, 3);
            }
        }
    }

    /**
     * All advice from this class goes to the "temperature" item of the saver selected by the
     * detection flag; every caller passes level 3.
     */
    private void setFaultAdvice(String faultId, String advice, int level) {
        int detectflag = mDetectFlag;
        DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultAdvice("temperature", faultId,
                advice, level);
    }

    /**
     * Reads the item's stored result, merges the new code into it with
     * CommonUtils.checkTestResult, and writes the merged value back.
     */
    private void setResult(int result) {
        int detectflag = mDetectFlag;
        int originalResult =
                DetectResultSaverFactory.getDetectResultSaver(detectflag).getResultOfTestItem("temperature");
        int resultFinal = CommonUtils.checkTestResult(originalResult, result);
        detectflag = mDetectFlag;
        DetectResultSaverFactory.getDetectResultSaver(detectflag).updateResultOfTestItem("temperature",
                resultFinal);
    }

    /**
     * Analysis of all temperature charts.
     *
     * @param tempChartByHourMap Hourly temperature data
     */
    private void analysisTempChartByHours(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap) {
        // Checks every hour key 1..24 of a day for quick or ordinary charging; missing hours are
        // skipped, and an hour adds at most one of the two advices.
        for (int hour = 1; hour <= HOUR_24_H; hour++) {
            TemperatureInfo.TempChartByHour tempChartByHour =
                    tempChartByHourMap.get(Integer.toString(hour));
            if (tempChartByHour != null) {
                analysisTempChartByHour(tempChartByHour);
            }
        }
    }

    /**
     * Temperature threshold check.
     *
     * @param tempInfo TemperatureInfo
     * @return If the maximum temperature is less than or equal to the threshold, true is returned. Otherwise, false is
     *         returned.
     */
    private boolean isMaxTempLessThanLimit(TemperatureInfo tempInfo) {
        // Maximum temperature of a device <= CASE_TEMP_RECORD_LIMIT.
        if (mMaxTempWeek <= CASE_TEMP_RECORD_LIMIT) {
            // The advice id is derived from the fault id, here "505002028"; result -1 and module
            // info are recorded before returning true.
            setFaultAdvice("805002028", getAdviceIdByFaultId("805002028"), 3);
            setResult(-1);

            stopTest(tempInfo);
            return true;
        }
        return false;
    }

    /**
     * Week temperature pass check.
     *
     * @param maxTempDayInfo MaxTempDayInfo
     * @return Pass or fail
     */
    private boolean isMaxTempWeekPass(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Builds the peak description as [displayed peak, peak time]. The displayed peak is capped
        // at 55, e.g. 62 shows "55" while 50 shows "50".
        boolean result = false;
        String topTime = maxTempDayInfo.getMaxTempTime();
        List<String> tempDiscription = new ArrayList<String>(DEFAULT_CAPACITY);
        tempDiscription.add(mMaxTempWeek < CASE_TEMP_FAIL_LIMIT ? (mMaxTempWeek + EMPTY_STRING)
                : (CASE_TEMP_FAIL_LIMIT + EMPTY_STRING));
        tempDiscription.add(topTime);

        // Case temperature < CASE_TEMP_FAIL_LIMIT. Only the maximum temperature and time are displayed, but no
        // exception is required.
        if (mMaxTempWeek < CASE_TEMP_FAIL_LIMIT) {
            int detectflag = mDetectFlag;

            // Below 55 the peak is only reported: description, pass advice 805002029 and result 0.
            DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultDescExtra("temperature",
                    "805001005", tempDiscription, 3);
            setFaultAdvice("805002029", getAdviceIdByFaultId("805002029"), 3);
            setResult(0);
            result = true;
        } else {
            // At 55 or above, the peak day's ambient temperature decides: above 35 passes with
            // result 0, otherwise fails with advice 805002030 and result -3. Example: peak 57 with
            // ambient 36 passes; ambient 35 fails.
            int ambientTemp = maxTempDayInfo.getAmTemp(); // Ambient temperature
            int detectflag = mDetectFlag;

            DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultDescExtra("temperature",
                    "805001005", tempDiscription, 3);
            // Ambient temperature > 35.
            if (ambientTemp > AM_TEMPERATURE_35_DEGREE) {
                setFaultAdvice("805002029", getAdviceIdByFaultId("805002029"), 3);
                setResult(0);
                result = true;
            } else {
                setFaultAdvice("805002030", getAdviceIdByFaultId("805002030"), 3);
                setResult(-3);
            }
        }
        // Scene advice is added on both branches, after the result is stored.
        saveTestAdvice(maxTempDayInfo);
        return result;
    }

    private Optional<TemperatureInfo> judgeTemperatureInfo() {
        // A fresh TemperatureInfo is filled with seven days of history by HistoryProvide and
        // logged.
        TemperatureInfo tempInfo = new TemperatureInfo();
        HistoryProvide.setTemperatureInfo(sContext, 7, tempInfo);
        Log.i(TAG, tempInfo.toString());

        // The temperature function does not support.
        if (!tempInfo.getSupport()) {
            // Unsupported: fixed fault and advice pair, result -1 and module info. Unless this
            // instance already set it, module info then reports the default peak of 35.
            setFaultAdvice("805001006", "505001006", 3);
            setResult(-1);
            stopTest(tempInfo);
            return Optional.empty();
        }
        return Optional.of(tempInfo);
    }

    private MaxTempDayInfo judgeMaxTempDayInfo(TemperatureInfo tempInfo) {
        TemperatureInfo.MaxTempDayInfo maxTempDayInfo = tempInfo.getMaxTempDayInfo();

        // The case temperature record is null.
        if (NullUtil.isNull(maxTempDayInfo)) {
            // A missing peak-day record is handled like a low-temperature week: fault 805002028,
            // result -1 and module info. The null return tells startDetection to stop.
            setFaultAdvice("805002028", getAdviceIdByFaultId("805002028"), 3);
            setResult(-1);

            // Stop the test.
            stopTest(tempInfo);
            return null;
        }
        return maxTempDayInfo;
    }

    /**
     * Checks the quick charging and charging hot scenarios of an hour.
     *
     * @param tempChartByHour TempChartByHour
     */
    private void analysisTempChartByHour(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Quick charging is tested first because its charge-state codes are all non-zero and would
        // also satisfy isChargingHot; only one advice is added per hour.
        if (isQuickCharging(tempChartByHour)) {
            setFaultAdvice("805002002", "505002002", 3);
        } else if (isChargingHot(tempChartByHour)) {
            setFaultAdvice("805002001", "505002001", 3);
        } else {
            Log.i(TAG, "is not quick charging or charging hot.");
        }
    }

    /**
     * Save the fix suggestions for test applications.
     */
    private void saveTestAdvice(MaxTempDayInfo topapp) {
        if (NullUtil.isNull(topapp)) {
            return;
        }
        // Scene flags from the peak day add their own advice first, and only when
        // Utils.getEmuiSdkInt() is 17 or more.
        checkHighVersionFever(topapp);
        // Must run before addTempSenceAdv, which reads the refilled map; the camera entry depends
        // on the detection flag.
        initAdvStr();
        TempScene tempScene = new TempScene(sContext);
        // Get the fault ID of the maximum temperature application.
        List<TempAdvEnum> appMaxTemperatureFaultId = tempScene.getTestAdv(topapp);
        String chargingHotApp = CommonUtils.listToString(tempScene.getChargingHotApp(), COMMA);
        String tempScenceApp = CommonUtils.listToString(tempScene.getMultiHotApp(), COMMA);
        // No scenes means no scene advice; the flag-based advice from checkHighVersionFever is
        // already saved.
        if (NullUtil.isNull(appMaxTemperatureFaultId) || appMaxTemperatureFaultId.size() == 0) {
            return;
        }
        for (TempAdvEnum advid : appMaxTemperatureFaultId) {
            String appName = "";
            if (advid == TempAdvEnum.APP_BACKGROUND) {
                appName = tempScenceApp;
            } else if (advid == TempAdvEnum.CAMERA || advid == TempAdvEnum.MAP_NAV ||
                    advid == TempAdvEnum.PLAY_GAME || advid == TempAdvEnum.LIVE) {
                appName = CommonUtils.getProgramNameByPackageName(sContext, topapp.getAppName());
            }
            addTempSenceAdv(advid, appName);
        }
    }

    private void checkHighVersionFever(MaxTempDayInfo payload) {
        // Skips everything when Utils.getEmuiSdkInt() is below 17. Each flag below is checked
        // independently, so one peak day can add several advices in this fixed order.
        if (NullUtil.isNull(payload) || Utils.getEmuiSdkInt() < 17) {
            return;
        }

        ThermalSceneBusiness thermalSceneBusiness = payload.getThermalSceneBusiness();

        // Video chat heats the device.
        if (thermalSceneBusiness.isFeverByVideoChat()) {
            setFaultAdvice("805002008",
            "505002008", 3);
        }

        // The game in the foreground heat the device due to a high frame rate.
        if (thermalSceneBusiness.isFeverByGameHighFrame()) {
            setFaultAdvice("805002014",
                    getAdviceIdByFaultId("805002014"), 3);
        }

        // Camera module.
        if (thermalSceneBusiness.isFeverByCameraModel()) {
            setFaultAdvice("805002015",
                    getAdviceIdByFaultId("805002015"), 3);
        }

        // Charging state.
        saveChargingAdvice(thermalSceneBusiness);

        // Video scene.
        if (thermalSceneBusiness.isFeverByVideo()) {
            saveVideoAdvice(payload);
        }

        // Turned on VR mode.
        if (thermalSceneBusiness.isFeverByVr()) {
            setFaultAdvice("805002023",
                    getAdviceIdByFaultId("805002023"), 3);
        }

        // High CPU load.
        if (thermalSceneBusiness.isFeverByCpuHighLoad()) {
            setFaultAdvice("805002024",
                    getAdviceIdByFaultId("805002024"), 3);
        }

        // High RF transmit power.
        if (thermalSceneBusiness.isFeverRfHighTransmit()) {
            setFaultAdvice("805002025",
                    getAdviceIdByFaultId("805002025"), 3);
        }

        // NR connection.
        if (thermalSceneBusiness.isFeverByNr()) {
            setFaultAdvice("805002026",
                    getAdviceIdByFaultId("805002026"), 3);
        }
        if (thermalSceneBusiness.isFeverByFileHighTransport()) {
            setFaultAdvice("805002027",
                    getAdviceIdByFaultId("805002027"), 3);
        }

        // Processes running in the background.
        if (thermalSceneBusiness.isFeverByBackgroundProcess()) {
            // The rank map keeps its insertion order, so the first valid entries are taken as the
            // top apps.
            LinkedHashMap<String, Integer> mapPkgnamePower = thermalSceneBusiness.getTopBgAppPowerRank();
            saveBackgroundProcessAdvice(mapPkgnamePower);
        }

        if (thermalSceneBusiness.isFeverByLowModemLevel()) {
            setFaultAdvice("805002036",
                    getAdviceIdByFaultId("805002036"), 3);
        }

        if (thermalSceneBusiness.isFeverByLowWifiLevel()) {
            setFaultAdvice("805002037",
                    getAdviceIdByFaultId("805002037"), 3);
        }

        if (thermalSceneBusiness.isFeverByHighAudio()) {
            setFaultAdvice("805002038",
                    getAdviceIdByFaultId("805002038"), 3);
        }

        if (thermalSceneBusiness.isFeverByHighBrightness()) {
            setFaultAdvice("805002039",
                    getAdviceIdByFaultId("805002039"), 3);
        }
    }

    private void saveChargingAdvice(ThermalSceneBusiness thermalSceneBusiness) {
        if (thermalSceneBusiness == null) {
            return;
        }
        String faultId = null;
        // Charging status 0 to 5 maps in order to fault ids 805002016 to 805002021, e.g. status 3
        // gives 805002019 with advice 505002019. Any other status adds nothing.
        int chargingStatus = thermalSceneBusiness.getChargingStatus();
        switch (chargingStatus) {
            case 0:
                faultId = "805002016";
                break;
            case 1:
                faultId = "805002017";
                break;
            case 2:
                faultId = "805002018";
                break;
            case 3:
                faultId = "805002019";
                break;
            case 4:
                faultId = "805002020";
                break;
            case 5:
                faultId = "805002021";
                break;
            default:
                break;
        }
        if (faultId != null) {
            setFaultAdvice(faultId, getAdviceIdByFaultId(faultId), 3);
        }
    }

    private void saveBackgroundProcessAdvice(LinkedHashMap<String, Integer> mapPkgnamePower) {
        // Collects up to three apps: invalid package names are skipped, each kept app becomes
        // "name:valuemA" through FAULT_SHOW_TOP_BG_APP, and the loop stops once three are kept.
        ArrayList<String> tempDiscription = new ArrayList<String>(DEFAULT_CAPACITY);
        if (!NullUtil.isNull(mapPkgnamePower)) {
            for (Map.Entry<String, Integer> entry : mapPkgnamePower.entrySet()) {
                if (!CommonUtils.isApkNameValid(sContext, entry.getKey())) {
                    continue;
                }
                String appName = entry.getKey();
                String programName = CommonUtils.getProgramNameByPackageName(sContext, appName);
                tempDiscription.add(
                        String.format(Locale.ENGLISH, FAULT_SHOW_TOP_BG_APP, programName, entry.getValue()));
                if (tempDiscription.size() >= NUM_TOP_BG_APP) {
                    break;
                }
            }
            if(NullUtil.isNull(tempDiscription)) {
                return;
            }
            // The kept entries are joined with commas and replaced by one line prefixed with the
            // temp_topapp text, so two apps end up as one string holding both.
            String descExtra = CommonUtils.listToString(tempDiscription, COMMA);
            tempDiscription.clear();
            String description = sContext.getString(R.string.temp_topapp) + descExtra;
            tempDiscription.add(description);
        }
        // The advice is added even when the rank map is null; the description list then stays
        // empty.
        setFaultAdvice("805002004", "505002004", 3);
        int detectflag = mDetectFlag;
        DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultDescExtra("temperature",
                "805002004", tempDiscription, 3);
    }

    private void saveVideoAdvice(MaxTempDayInfo payload) {
        if (NullUtil.isNull(payload)) {
            return;
        }
        // Video advice plus a description naming the peak-day app by its display name.
        setFaultAdvice("805002022",
                getAdviceIdByFaultId("805002022"), 3);

        List<String> tempDiscription = new ArrayList<String>(DEFAULT_CAPACITY);
        String appName = payload.getAppName();
        String description = sContext.getString(R.string.temp_topapp)
                + CommonUtils.getProgramNameByPackageName(sContext, appName);
        tempDiscription.add(description);
        int detectflag = mDetectFlag;
        DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultDescExtra("temperature",
                "805002022", tempDiscription, 3);
    }

    private String getAdviceIdByFaultId(String faultId) {
        // Returns "" for empty ids or ids with no "8"; otherwise only the first "8" changes, e.g.
        // "805002014" becomes "505002014". replaceFirst takes a regex, and a single digit matches
        // itself literally.
        if (TextUtils.isEmpty(faultId) || !faultId.contains(FAULT_ID_CONTENT_PREFIX)) {
            return EMPTY_STRING;
        }
        return faultId.replaceFirst(FAULT_ID_CONTENT_PREFIX, ADVICE_ID_CONTENT_PREFIX);
    }

    private void initAdvStr() {
        // Cleared first so the per-flag camera entry from an earlier call on any instance does not
        // linger.
        sAdvStringMap.clear();

        sAdvStringMap.put(TempAdvEnum.WIFIPOT_OPEN, new DdtFaultAdvice("805002010",
                "505002010"));

        sAdvStringMap.put(TempAdvEnum.LCDBG_LIGHT_HIGH, new DdtFaultAdvice("805002003",
                "505002003"));

        // Plain charging carries an empty advice id.
        sAdvStringMap.put(TempAdvEnum.CHARGING, new DdtFaultAdvice("805002001", EMPTY_STRING));

        sAdvStringMap.put(TempAdvEnum.VIDEO_CALL, new DdtFaultAdvice("805002008",
        "505002008"));

        sAdvStringMap.put(TempAdvEnum.WEAK_SIGNAL, new DdtFaultAdvice("805002009",
                "505002009"));

        sAdvStringMap.put(TempAdvEnum.NTC, new DdtFaultAdvice("805001002", "505001002"));

        sAdvStringMap.put(TempAdvEnum.APP_BACKGROUND, new DdtFaultAdvice("805002004",
                "505002004"));

        sAdvStringMap.put(TempAdvEnum.TOPAPP_CHARGING,
                new DdtFaultAdvice("805002001", "505002001"));

        // Self detection (flag 0) uses a different camera fault/advice pair than other flags.
        if (mDetectFlag == 0) {
            sAdvStringMap.put(TempAdvEnum.CAMERA,
                    new DdtFaultAdvice("805002031", "505002031"));
        } else {
            sAdvStringMap.put(TempAdvEnum.CAMERA,
                    new DdtFaultAdvice("805002006", "505002006"));
        }
        sAdvStringMap.put(TempAdvEnum.POCKET_MODE, new DdtFaultAdvice("805001004",
                "505001004"));

        sAdvStringMap.put(TempAdvEnum.LIVE, new DdtFaultAdvice("805002007",
                "505002007"));

        sAdvStringMap.put(TempAdvEnum.PLAY_GAME, new DdtFaultAdvice("805002005",
                "505002005"));

        sAdvStringMap.put(TempAdvEnum.QUICK_CHARGING, new DdtFaultAdvice("805002002",
                "505002002"));

        sAdvStringMap.put(TempAdvEnum.MAP_NAV, new DdtFaultAdvice("805002012",
                "505002012"));
    }

    private void addTempSenceAdv(TempAdvEnum advid, String appName) {
        // Except for flag 1, each scene is also saved as a ModuleInfo record naming the enum and
        // the app text, even when it has no advice entry below.
        if (mDetectFlag != 1) {
            ModuleInfo moduleInfo = new ModuleInfo(null, "temperature", advid.toString(), appName);
            ModuleInfo.save(moduleInfo);
        }

        // Scenes without a map entry add no advice. The description defaults to a single space and
        // becomes the temp_topapp text plus the app name when an app name is present.
        if (sAdvStringMap.containsKey(advid)) {
            String faultid = sAdvStringMap.get(advid).getFault();
            List<String> tempDiscription = new ArrayList<String>(DEFAULT_CAPACITY);
            tempDiscription.add(SPACE + "");
            if (!appName.isEmpty()) {
                tempDiscription.clear();
                String description = sContext.getString(R.string.temp_topapp) + appName;
                tempDiscription.add(description);
            }
            setFaultAdvice(faultid, sAdvStringMap.get(advid).getAdvice(), 3);
            int detectflag = mDetectFlag;
            DetectResultSaverFactory.getDetectResultSaver(detectflag).addFaultDescExtra("temperature",
                    faultid, tempDiscription, 3);
        }
    }

    private void saveChartInfo(TemperatureInfo tempInfo) {
        Map<String, TemperatureInfo.TempChartByDay> tempChartBaDayMap = tempInfo.getTempChartByDayMap();
        if (NullUtil.isNull(tempChartBaDayMap)) {
            return;
        }
        // The chart spans six days ago through today; both ends are reformatted to slash form and
        // passed through dateForShow for the subtitle.
        String curentDate = DateUtil.getDaysAgo(0);
        String endDate = DateUtil.formatDate(curentDate, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss");
        // Start date of the week: six days ago.
        String lastDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(curentDate), -6));
        String startDate = DateUtil.formatDate(lastDate, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss");
        startDate = DubaiHiViewUtils.dateForShow(startDate);
        endDate = DubaiHiViewUtils.dateForShow(endDate);
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String subTilePrefix =
                startDate + WAVY_LINES + endDate + sContext.getString(R.string.recent) + NEXT_LINE;
        // The subtitle's second line is the temp_show_detail text filled with 35.
        String subTitle = subTilePrefix +
                sContext.getString(R.string.temp_show_detail, TEMPERATURE_35_DEGREE);
        ddtChartOther.setCommonData(sContext.getString(R.string.temp_chart_temp), sContext.getString(R.string.temp_chart_temp),
                sContext.getString(R.string.date), sContext.getString(R.string.temperature), STANDARD_ZERO);
        ddtChartOther.setSubTitleAndRoundFlag(subTitle, TRUE);

        // Series 0 is the device peak per day and series 1 the ambient temperature; both are line
        // charts with tips enabled.
        DdtChartOther.ChartItem itemData0 = new DdtChartOther.ChartItem();
        itemData0.setData("legend", sContext.getString(R.string.temperature_legend) + UNIT)
                .setData("type", LINE_CHART).setData("tips", TRUE);
        DdtChartOther.ChartItem itemData1 = new DdtChartOther.ChartItem();
        itemData1.setData("legend", sContext.getString(R.string.temperature_environment_legend))
                .setData("type", LINE_CHART).setData("tips", TRUE);
        // Index 0 is today and 6 is six days ago; drawChartByDay places them at x 7 down to 1.
        for (int index = 0; index < 7; index++) {
            drawChartByDay(tempChartBaDayMap, ddtChartOther, itemData0, itemData1,
                    index);
        }
        ddtChartOther.addItemDataList(itemData0);
        ddtChartOther.addItemDataList(itemData1);

        // The chart is saved only when either series reports data.
        boolean hasMaxTempOverLimit = itemData0.hasData() || itemData1.hasData();
        if (hasMaxTempOverLimit) {
            // Save the chart data.
            int detectflag = mDetectFlag;
            DetectResultSaverFactory.getDetectResultSaver(detectflag).addChart("temperature",
                    ddtChartOther);
        }
    }

    private void drawChartByDay(Map<String, TemperatureInfo.TempChartByDay> tempChartBaDayMap, DdtChartOther ddtChartOther,
            ChartItem itemData0, ChartItem itemData1, int index) {
        String dateStr = DateUtil.getDaysAgo(index);
        // Obtain the date index days ago as a character string.
        String date = DateUtil.formatDate(dateStr, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss");
        // Skips the day entirely, with no label, when the formatted date is shorter than
        // DateUtil.DATE_END_IDX.
        if (DateUtil.DATE_END_IDX > date.length()) {
            return;
        }
        date = date.substring(0, DateUtil.DATE_END_IDX); // Date
        String dayOfWeek = DateUtil.dateToWeek(dateStr, sContext); // Date of the week
        // The label text is the date from DateUtil.START_IDX onward, followed by the weekday name.
        String drawDate = date.substring(DateUtil.START_IDX) + dayOfWeek; // Displays the date and date of the week.

        // Reverses the index so older days sit further left: today is x 7 and six days ago is x 1.
        int index3 = 7 - index;
        // The label is added before the lookup so days with no record still appear on the axis.
        ddtChartOther.addCommonxLabel(index3 + EMPTY_STRING, drawDate);
        TemperatureInfo.TempChartByDay day = tempChartBaDayMap.get(date);
        // No record for the day: the device series gets the 35 floor and the ambient series gets
        // nothing.
        if (NullUtil.isNull(tempChartBaDayMap.get(date))) {
            itemData0.addItemData(index3, drawDate, 0, TEMPERATURE_35_DEGREE + EMPTY_STRING);
            return;
        }

        int dkTempMax = day.getAmbientTemp();
        // Floors the peak at 35 and caps it at 55, adding an overview and an hourly sub-chart for
        // hot days.
        int tempMax = handleMaxTempOverAlarmLimit(ddtChartOther, index, TEMPERATURE_35_DEGREE, drawDate, day);
        // Ambient is plotted no higher than the device value and only when positive. For example,
        // ambient 38 with peak 60 plots 55 and 38, and ambient 0 plots no ambient point.
        int maxTempMax = Math.min(dkTempMax, tempMax);
        itemData0.addItemData(index3, drawDate, 0, tempMax + "");
        if (maxTempMax > 0) {
            itemData1.addItemData(index3, drawDate, 1, maxTempMax + "");
        }
    }

    private int handleMaxTempOverAlarmLimit(DdtChartOther ddtChartOther, int index, int maxTempAlarm, String drawDate,
            TemperatureInfo.TempChartByDay day) {
        int tempMax = day.getMaxTemp();
        // At or below the alarm value (35 from drawChartByDay), the day is drawn at the alarm
        // value and adds no detail.
        if (tempMax <= maxTempAlarm) {
            tempMax = maxTempAlarm;
        } else {
            // Add overview information.
            ChartItem chartItemInfo = getItemInfoByDay(day, drawDate).orElse(null);
            if (!NullUtil.isNull(chartItemInfo) && chartItemInfo.hasData()) {
                ddtChartOther.addInfoList(chartItemInfo);
            }
            // Add hourly chart information.
            if (!NullUtil.isNull(day.getTempChartByHourMap())) {
                DdtChartOther chartOther =
                        getSubInfoChart(day.getTempChartByHourMap(), index).orElse(null);
                if (!NullUtil.isNull(chartOther)) {
                    ddtChartOther.addSubChart(chartOther);
                }
            }
            tempMax = Math.min(tempMax, CASE_TEMP_FAIL_LIMIT);
        }
        return tempMax;
    }

    /**
     * Overview of daily charts.
     *
     * @param day Daily temperature data
     * @param drawDate Displayed date
     * @return Overview chart item
     */
    private Optional<ChartItem> getItemInfoByDay(TemperatureInfo.TempChartByDay day, String drawDate) {
        if (NullUtil.isNull(day)) {
            return Optional.empty();
        }
        StringBuilder faultBuilder = new StringBuilder();
        String appName = day.getAppName();
        // The display name falls back to the package name when the lookup gives nothing.
        String appDisplayName = CommonUtils.getProgramNameByPackageName(sContext, appName);
        if (NullUtil.isNull(appDisplayName)) {
            appDisplayName = appName;
        }
        faultBuilder.append(sContext.getString(R.string.hot_app)).append(appNameFormat(appDisplayName)).append(SPACE);
        // Usage time in minutes from the day's start and end timestamps in milliseconds, e.g.
        // 5,400,000 ms gives 90; integer division drops any remainder.
        int dayTimeUstUse = (int) ((day.getEndTime() - day.getStartTime()) / 60000L);
        faultBuilder.append(sContext.getString(R.string.max_temp_usage_time, dayTimeUstUse)).append(SPACE);
        int maxTemp = day.getMaxTemp();
        // The shown peak is capped at 55, like the chart value.
        int maxTempMax = Math.min(maxTemp, CASE_TEMP_FAIL_LIMIT);
        faultBuilder.append(sContext.getString(R.string.max_temp_by_day, maxTempMax)).append(SPACE);
        faultBuilder.append(sContext.getString(R.string.max_temp_time, day.getTopTime())).append(SPACE);
        // Average current when not charging
        if (day.getAveragePower() <= 0 && day.getChargingState() == 0) {
            // Average current is shown only when not charging and power is not positive, printed
            // as its absolute value, e.g. -350 shows "350.0".
            faultBuilder.append(sContext.getString(R.string.ave_current, Double.toString(Math.abs(day.getAveragePower()))))
                    .append(SPACE);
        }
        // Charging is reported as yes when average power is positive or the charge state is
        // non-zero, the exact complement of the condition above.
        faultBuilder.append((day.getAveragePower() > 0 || day.getChargingState() != 0)
                ? sContext.getString(R.string.charging_status_yes)
                : sContext.getString(R.string.charging_status_no));
        ChartItem itemData = new ChartItem();
        // The item id is the day label, which ties the text to the matching x-axis point.
        itemData.setData("id", drawDate)
                .setData("data", faultBuilder.toString());
        return Optional.of(itemData);
    }

    private Optional<DdtChartOther> getSubInfoChart(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap,
            int index) {
        if (NullUtil.isNull(tempChartByHourMap)) {
            return Optional.empty();
        }

        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        // Recomputes the date of the day index days ago; the chart title is that date with its
        // weekday.
        String dateStr = DateUtil.getDaysAgo(index);
        // Obtain the date index days ago as a character string.
        String date = DateUtil.formatDate(dateStr, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss");
        String curentDate = DubaiHiViewUtils.dateForShow(date) + DateUtil.dateToWeek(dateStr, sContext);

        // The next day's date closes the subtitle range, giving "<day> 00:00~<next day> 00:00" and
        // a line break.
        String lastDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(dateStr), 1));
        String date1Str = DateUtil.formatDate(lastDate, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss");
        String lastDateStr = DubaiHiViewUtils.dateForShow(date1Str);
        String subTilPrefix = DubaiHiViewUtils.dateForShow(date) + INITIAL_HOUR + lastDateStr + INITIAL_MINIS;
        String subTitle = subTilPrefix + sContext.getString(R.string.show_detail_for_temp_thermal);
        ddtChartOther.setCommonData(curentDate, sContext.getString(R.string.temp_chart_temp_hour),
                sContext.getString(R.string.time), EMPTY_STRING, STANDARD_ZERO);
        ddtChartOther.setSubTitleAndRoundFlag(subTitle, FALSE);

        DdtChartOther.ChartItem itemDataPower = new DdtChartOther.ChartItem();
        itemDataPower.setData("legend", sContext.getString(R.string.csmp_chart_power_consume))
                .setData("type", BAR_CHART).setData("tips", TRUE);
        DdtChartOther.ChartItem itemDataTemp = new DdtChartOther.ChartItem();
        itemDataTemp
                .setData("legend", sContext.getString(R.string.temperature_legend) + UNIT)
                .setData("type", LINE_CHART).setData("tips", TRUE);
        // Walks hour keys 1..24; getChartInfoByHours returns true only for 24, which is also the
        // last hour, so every hour is visited.
        for (int hour = TIME_LATEST_ONE_HOUR; hour <= HOUR_24_H; hour++) {
            boolean isBreak = getChartInfoByHours(tempChartByHourMap, ddtChartOther, itemDataPower, itemDataTemp,
                    hour);
            if (!isBreak) {
                continue;
            }
            break;
        }
        // No data in either series means no sub-chart. The temperature series is added first, and
        // the power series is left out for flag 1.
        boolean result = itemDataTemp.hasData() || itemDataPower.hasData();
        if (!result) {
            return Optional.empty();
        }
        if (itemDataTemp.hasData()) {
            ddtChartOther.addItemDataList(itemDataTemp);
        }
        if (itemDataPower.hasData() && mDetectFlag != 1) {
            ddtChartOther.addItemDataList(itemDataPower);
        }
        return Optional.of(ddtChartOther);
    }

    private boolean getChartInfoByHours(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap,
            DdtChartOther ddtChartOther, ChartItem itemData0, ChartItem itemData1, int hour) {
        // Here itemData0 is the power bar series and itemData1 the temperature line series from
        // getSubInfoChart; detailFlag marks hours that have a detail chart.
        int detailFlag = 0;
        // Hour maps are keyed by the plain decimal hour, e.g. "7".
        TemperatureInfo.TempChartByHour chartByHour = tempChartByHourMap.get("" + hour);
        // Missing hours and peaks at or below 35 plot 35, and power is floored at 0.
        int hourTempMax =
                NullUtil.isNull(chartByHour) || chartByHour.getMaxTemp() <= TEMPERATURE_35_DEGREE
                        ? TEMPERATURE_35_DEGREE
                        : chartByHour.getMaxTemp();
        double power = NullUtil.isNull(chartByHour) || chartByHour.getConsumption() <= 0 ? 0
                : chartByHour.getConsumption();
        // Hourly details
        if (hourTempMax > CASE_TEMP_RECORD_LIMIT_SELF) {
            // Hours hotter than 40 get a detail chart attached to this day chart and are flagged,
            // e.g. 43 adds detail and 40 does not; the check uses the uncapped value.
            DdtChartOther chartOther = getHourDetailChart(chartByHour, hour).orElse(null);
            if (!NullUtil.isNull(chartOther)) {
                ddtChartOther.addSubChart(chartOther);
            }
            detailFlag = 1;
        }
        // Capped at 55 only after the detail check.
        hourTempMax = Math.min(hourTempMax, CASE_TEMP_FAIL_LIMIT);
        String hourStr = Integer.toString(hour);
        // Hours 1, 6, 12 and 18 get a time-of-day word under the number; other hours from 1 to 23
        // show only the number.
        if (hour == INDEX_1) {
            ddtChartOther.addCommonxLabel(hourStr, hour + NEXT_LINE + sContext.getString(R.string.midnight1));
        } else if (hour == INDEX_6) {
            ddtChartOther.addCommonxLabel(hourStr, hour + NEXT_LINE + sContext.getString(R.string.morning));
        } else if (hour == INDEX_12) {
            ddtChartOther.addCommonxLabel(hourStr, hour + NEXT_LINE + sContext.getString(R.string.noon));
        } else if (hour == INDEX_18) {
            ddtChartOther.addCommonxLabel(hourStr, hour + NEXT_LINE + sContext.getString(R.string.night));
        } else if (hour == INDEX_24) {
            // Hour 24 is labelled 0 with the second midnight word, plots the measured power and
            // the capped temperature, and returns true to end the caller's loop.
            ddtChartOther.addCommonxLabel(hourStr, "0" + NEXT_LINE + sContext.getString(R.string.midnight2));
            itemData0.addItemData(hour, "0", detailFlag, power + "");
            itemData1.addItemData(hour, "0", 0, hourTempMax + "");
            return true;
        } else {
            ddtChartOther.addCommonxLabel(hourStr, hour + "");
        }
        // Hours 1 to 23 plot the INCREMENTAL bar value and the capped temperature, and return
        // false so the loop continues.
        itemData0.addItemData(hour, hour + "", detailFlag, INCREMENTAL + "");
        itemData1.addItemData(hour, hour + "", 0, hourTempMax + "");
        return false;
    }

    /**
     * Hour chart details.
     *
     * @param chartByHour Details of all applications per hour
     * @param hour Hour
     * @return Hour chart details
     */
    public Optional<DdtChartOther> getHourDetailChart(TemperatureInfo.TempChartByHour chartByHour, int hour) {
        if (NullUtil.isNull(chartByHour)) {
            return Optional.empty();
        }
        // Key 24 is shown as hour 0 in the detail id and title.
        hour = hour != HOUR_24_H ? hour : 0;
        DdtChartOther ddtChartOther = new DdtChartOther("ItemData");
        ddtChartOther.setCommonData(hour + "");
        DdtChartOther.ChartItem itemData = new DdtChartOther.ChartItem();
        itemData.setData("title", sContext.getString(R.string.foreground_app, hour));
        if (NullUtil.isNull(chartByHour)) {
            return Optional.empty();
        }
        // Hottest of four sensors: AP, charge, PA and flashlight; the DCXO reading is not part of
        // this maximum. Example: AP 45, charge 48, PA 40 and flashlight 48 give 48.
        int maxTempSensor = chartByHour.getApTemp();
        maxTempSensor =
                maxTempSensor > chartByHour.getChargeTemp() ? maxTempSensor : chartByHour.getChargeTemp();
        maxTempSensor = maxTempSensor > chartByHour.getPaTemp() ? maxTempSensor : chartByHour.getPaTemp();
        maxTempSensor = maxTempSensor > chartByHour.getFlashlightTemp() ? maxTempSensor : chartByHour.getFlashlightTemp();
        String appName = chartByHour.getAppName();
        String appDisplayName = CommonUtils.getProgramNameByPackageName(sContext, appName);
        if (NullUtil.isNull(appDisplayName)) {
            appDisplayName = appName;
        }
        // The text lists every sensor equal to that maximum, so the example above lists both
        // charge and flashlight.
        String maxTempSensorStr = getMaxTempSensor(chartByHour, maxTempSensor);
        addExtraTitleData(chartByHour, itemData, appDisplayName, maxTempSensorStr);
        ddtChartOther.addItemDataList(itemData);
        // Returns the chart only when the item reports data.
        return itemData.hasData() ? Optional.of(ddtChartOther) : Optional.empty();
    }

    private void addExtraTitleData(DdtChartOther.ChartItem itemData, Map<String, Double> appConsumeMap) {
        appConsumeMap = SortHashMap.sortMapByValue(appConsumeMap, false);
        int index = 1;
        for (Map.Entry<String, Double> entry : appConsumeMap.entrySet()) {
            String consume = entry.getValue() + CONSUMP_UNIT;
            String prostr = entry.getKey();
            prostr = CommonUtils.getProgramNameByPackageName(sContext, prostr);
            if (NullUtil.isNull(prostr)) {
                prostr = entry.getKey();
                itemData.addItemData(index + "", prostr, consume);
                continue;
            }
            itemData.addItemData(index + "", prostr, consume);
            index++;
        }
    }

    private void addExtraTitleData(TemperatureInfo.TempChartByHour chartByHour, DdtChartOther.ChartItem itemData,
            String appName, String maxTempSensorStr) {
        // Description and advice stay empty strings when getFaultDesAndAdv yields nothing.
        Map<String, String> desAdvice = getFaultDesAndAdv(chartByHour);
        String tipDes = EMPTY_STRING;
        String tipAdvice = EMPTY_STRING;
        if (!NullUtil.isNull(desAdvice)) {
            tipDes = desAdvice.get("tempDes");
            tipAdvice = desAdvice.get("tempAdvice");
        }
        String usedTime = chartByHour.getUseTime();
        String curComTemp = sContext.getString(R.string.cpu_processor, chartByHour.getApTemp())
                + sContext.getString(R.string.rf_amplifier, chartByHour.getPaTemp())
                + sContext.getString(R.string.rechargeable_chip, chartByHour.getChargeTemp())
                + sContext.getString(R.string.small_board, chartByHour.getFlashlightTemp());
        // Six rows in fixed order: hot app, usage time, hottest sensor, all four sensor readings,
        // description, advice.
        itemData.addItemData(sContext.getString(R.string.hot_app), appNameFormat(appName));
        itemData.addItemData(sContext.getString(R.string.use_time), usedTime);
        itemData.addItemData(sContext.getString(R.string.sensor_max_temperature), maxTempSensorStr);
        itemData.addItemData(sContext.getString(R.string.sensor_temperature), curComTemp);
        itemData.addItemData(sContext.getString(R.string.fault_descriptio), tipDes);
        itemData.addItemData(sContext.getString(R.string.maintenance_advice), tipAdvice);
    }

    private String getMaxTempSensor(TempChartByHour chartByHour, int maxTempSensor) {
        String maxTempSensorStr = EMPTY_STRING;
        // Checks AP, PA, charge and flashlight in that order and adds one tab-prefixed line for
        // each reading equal to the maximum. The first check assigns rather than appends, which
        // gives the same result because the string starts empty.
        if (chartByHour.getApTemp() == maxTempSensor) {
            maxTempSensorStr = TRUN_TO_HEAD + sContext.getString(R.string.cpu_processor, chartByHour.getApTemp());
        }
        if (chartByHour.getPaTemp() == maxTempSensor) {
            maxTempSensorStr +=
                    TRUN_TO_HEAD + sContext.getString(R.string.rf_amplifier, chartByHour.getPaTemp());
        }
        if (chartByHour.getChargeTemp() == maxTempSensor) {
            maxTempSensorStr +=
                    TRUN_TO_HEAD + sContext.getString(R.string.rechargeable_chip, chartByHour.getChargeTemp());
        }
        if (chartByHour.getFlashlightTemp() == maxTempSensor) {
            maxTempSensorStr +=
                    TRUN_TO_HEAD + sContext.getString(R.string.small_board, chartByHour.getFlashlightTemp());
        }
        return maxTempSensorStr;
    }

    private Map<String, String> getFaultDesAndAdv(TempChartByHour chartByHour) {
        Map<String, String> ddesAndAdv = new HashMap<String, String>(DEFAULT_CAPACITY);
        if (NullUtil.isNull(chartByHour)) {
            return Collections.emptyMap();
        }
        // Both text maps are rebuilt from the context before use so setFaultDesAdvise reads
        // current strings.
        initChartAdvStr();
        initChartDesStr();
        int apTemp = chartByHour.getApTemp();
        int chargeTemp = chartByHour.getChargeTemp();
        int paTemp = chartByHour.getPaTemp();
        // Treat the abnormal value -100 as 0.
        apTemp = apTemp == ABNORMAL_TEMPERATURE ? 0 : apTemp;
        // The -100 marker is normalized to 0 for all five sensors so it does not trip the -10
        // lower bound.
        chargeTemp = chargeTemp == ABNORMAL_TEMPERATURE ? 0 : chargeTemp;
        paTemp = paTemp == ABNORMAL_TEMPERATURE ? 0 : paTemp;
        int dcxoTemp = chartByHour.getDcxoTemp();
        dcxoTemp = dcxoTemp == ABNORMAL_TEMPERATURE ? 0 : dcxoTemp;
        int flashlightTemp = chartByHour.getFlashlightTemp();
        flashlightTemp = flashlightTemp == ABNORMAL_TEMPERATURE ? 0 : flashlightTemp;
        // Any sensor outside -10 to 85 gives the short-circuit text and ends here, e.g. AP 90 or
        // PA -20.
        if (isTempSonsorFault(apTemp, chargeTemp, paTemp, dcxoTemp, flashlightTemp)) {
            // Temperature sensor short circuit
            String des = sContext.getString(R.string.des_temp_sensor_Short_Circuit);
            String adv = sContext.getString(R.string.adv_temp_sensor_Short_Circuit);
            ddesAndAdv.put("tempDes", des);
            ddesAndAdv.put("tempAdvice", adv);
            return ddesAndAdv;
        }
        TempScene tempScene = new TempScene(sContext);
        // Up to three scene enums for the hour, from TempScene.
        List<TempAdvEnum> fualtids = tempScene.getEmui8ChartAdvTop3(chartByHour);
        // With no scene, average power below -600 (e.g. -750) blames the foreground app. With no
        // scene and power of -600 or higher, the call below leaves both texts empty.
        if (fualtids.size() == 0 && chartByHour.getAveragePower() < POWER_NEGATIVE_600) {
            setFaultDesAdvise(chartByHour, ddesAndAdv);
            return ddesAndAdv;
        }
        setFaultDesAdvise(ddesAndAdv, EMPTY_STRING, EMPTY_STRING, fualtids);
        return ddesAndAdv;
    }

    private void setFaultDesAdvise(Map<String, String> ddesAndAdv, String emptyString, String emptyString2,
            List<TempAdvEnum> fualtids) {
        // The two string parameters seed the texts. Each enum adds "n)" plus its mapped text,
        // numbered from 1, so [CAMERA, PLAY_GAME] gives "1)" + camera text + "2)" + game text with
        // no separator.
        String des = emptyString;
        int index = 1;
        String adv=emptyString2;
        for (int i = 0, len = fualtids.size(); i < len; i++) {
            des += (index) + RIGHT_BLANKETS + sChartDesMap.get(fualtids.get(i));
            adv += (index) + RIGHT_BLANKETS + sChartAdvMap.get(fualtids.get(i)) ;
            index++;
        }
        ddesAndAdv.put("tempDes", des);
        ddesAndAdv.put("tempAdvice", adv);
    }

    private void setFaultDesAdvise(TempChartByHour chartByHour, Map<String, String> ddesAndAdv) {
        String appName = chartByHour.getAppName();
        // The description names the app by display name, falling back to the package name; the
        // advice is the fixed app-exception text.
        String appDisplayName = CommonUtils.getProgramNameByPackageName(sContext, appName);
        if (NullUtil.isNull(appDisplayName)) {
            appDisplayName = appName;
        }
        // Application error
        String des = sContext.getString(R.string.des_app_exception, appDisplayName);
        String adv = sContext.getString(R.string.adv_app_exception);
        ddesAndAdv.put("tempDes", des);
        ddesAndAdv.put("tempAdvice", adv);
    }

    private void initChartDesStr() {
        // Cleared and refilled on each call, so the texts follow the current context's resources.
        sChartDesMap.clear();
        sChartDesMap.put(TempAdvEnum.VIDEO_CALL, sContext.getString(R.string.des_video_call_hot));
        sChartDesMap.put(TempAdvEnum.CHARGING_IN_HEAT, sContext.getString(R.string.des_charging_hot));
        sChartDesMap.put(TempAdvEnum.AM_TEMP_HIGH, sContext.getString(R.string.des_am_temp_high));
        sChartDesMap.put(TempAdvEnum.HIGH_BRIGHTNESS, sContext.getString(R.string.des_brightness_high));
        sChartDesMap.put(TempAdvEnum.SIGNAL_BAD, sContext.getString(R.string.des_signal_bad));
        sChartDesMap.put(TempAdvEnum.WIFIPOT_OPEN, sContext.getString(R.string.des_wifi_pot_open));
        sChartDesMap.put(TempAdvEnum.APP_BACKGROUND, sContext.getString(R.string.des_background_app));

        sChartDesMap.put(TempAdvEnum.QUICK_CHARGING, sContext.getString(R.string.temp_quick_charging));
        sChartDesMap.put(TempAdvEnum.PLAY_GAME, sContext.getString(R.string.temp_play_game));
        sChartDesMap.put(TempAdvEnum.LIVE, sContext.getString(R.string.temp_live));
        sChartDesMap.put(TempAdvEnum.POCKET_MODE, sContext.getString(R.string.temp_pocket_mode));
        sChartDesMap.put(TempAdvEnum.CAMERA, sContext.getString(R.string.temp_camera));
        sChartDesMap.put(TempAdvEnum.MAP_NAV, sContext.getString(R.string.temp_map_nav));
    }

    private void initChartAdvStr() {
        sChartAdvMap.clear();
        sChartAdvMap.put(TempAdvEnum.VIDEO_CALL, sContext.getString(R.string.adv_video_call));
        sChartAdvMap.put(TempAdvEnum.CHARGING_IN_HEAT, sContext.getString(R.string.adv_charging_hot));
        sChartAdvMap.put(TempAdvEnum.AM_TEMP_HIGH, sContext.getString(R.string.adv_am_temp_high));
        sChartAdvMap.put(TempAdvEnum.HIGH_BRIGHTNESS, sContext.getString(R.string.adv_brightness_high));
        sChartAdvMap.put(TempAdvEnum.SIGNAL_BAD, sContext.getString(R.string.adv_signal_bad));
        sChartAdvMap.put(TempAdvEnum.WIFIPOT_OPEN, sContext.getString(R.string.adv_wifi_pot_open));
        sChartAdvMap.put(TempAdvEnum.APP_BACKGROUND, sContext.getString(R.string.adv_background_app));
        sChartAdvMap.put(TempAdvEnum.SUNLIGHT, sContext.getString(R.string.adv_sun_light));
        sChartAdvMap.put(TempAdvEnum.QUICK_CHARGING, sContext.getString(R.string.adv_quick_charging));
        sChartAdvMap.put(TempAdvEnum.PLAY_GAME, sContext.getString(R.string.adv_play_game));
        sChartAdvMap.put(TempAdvEnum.LIVE, sContext.getString(R.string.adv_live));
        sChartAdvMap.put(TempAdvEnum.POCKET_MODE, sContext.getString(R.string.adv_pocket_mode));
        sChartAdvMap.put(TempAdvEnum.CAMERA, sContext.getString(R.string.adv_use_camera));
        sChartAdvMap.put(TempAdvEnum.MAP_NAV, sContext.getString(R.string.adv_map_nav));
    }

    private void stopTest(TemperatureInfo tempInfo) {
        // Reached on the unsupported, no-record, low-peak and full-check exits of startDetection;
        // self-detection scans never call it.
        saveModuleInfo(tempInfo);
    }

    private void saveModuleInfo(TemperatureInfo tempInfo) {
        // The peak time is taken only when both the info and its peak-day record exist; otherwise
        // it stays empty.
        String topTime = EMPTY_STRING;
        if (!NullUtil.isNull(tempInfo) && !NullUtil.isNull(tempInfo.getMaxTempDayInfo())) {
            topTime = tempInfo.getMaxTempDayInfo().getMaxTempTime();
        }

        ModuleInfo moduleInfo = new ModuleInfo(topTime, "temperature", "INFO");
        // Reports the week peak with the fixed reference values 45 and 35; nothing is saved for
        // flag 1.
        moduleInfo.addUniqInfo("[Max Temp]:", mMaxTempWeek + EMPTY_STRING);
        moduleInfo.addUniqInfo("[Standard Temp]:", "45");
        moduleInfo.addUniqInfo(ALARM_TEMP_FLAG, "35");
        if (mDetectFlag != 1) {
            ModuleInfo.save(moduleInfo);
        }
    }

    private boolean isQuickCharging(TempChartByHour chartByHour) {
        // Any one of three fixed charge-state codes counts as quick charging.
        return chartByHour.getChargeState() == 14
                || chartByHour.getChargeState() == 19
                || chartByHour.getChargeState() == 110;
    }

    private boolean isChargingHot(TempChartByHour chartByHour) {
        // Any non-zero charge state or positive average power counts as charging heat.
        return (chartByHour.getChargeState() != 0)
                || chartByHour.getAveragePower() > 0;
    }

    private boolean isTempSonsorFault(int apTemp, int chargeTemp, int paTemp, int dcxoTemp, int flashlightTemp) {
        // True when any of the five readings is above 85 or below -10; readings equal to a bound
        // pass.
        return apTemp > TEMPERATURE_85_DEGREE || apTemp < TEMPERATURE_BELOW_ZERO_10_DEGREE
                || chargeTemp > TEMPERATURE_85_DEGREE || chargeTemp < TEMPERATURE_BELOW_ZERO_10_DEGREE
                || paTemp > TEMPERATURE_85_DEGREE || paTemp < TEMPERATURE_BELOW_ZERO_10_DEGREE
                || dcxoTemp > TEMPERATURE_85_DEGREE || dcxoTemp < TEMPERATURE_BELOW_ZERO_10_DEGREE
                || flashlightTemp > TEMPERATURE_85_DEGREE || flashlightTemp < TEMPERATURE_BELOW_ZERO_10_DEGREE;
    }

    private String appNameFormat(String appDisplayName) {
        // Replaces the "screenOFF" marker with its localized text; other names pass through
        // unchanged.
        if ("screenOFF".equals(appDisplayName)) {
            return sContext.getString(R.string.screenOFF);
        }
        return appDisplayName;
    }
}
