/*
 * Turns hourly per-app energy accounting records into ranked screen-on and screen-off summaries
 * and attaches per-component explanations, all computed once inside the private constructor of a
 * lazily created singleton. Records are first bucketed by hour and package into two raw maps, one
 * for screen-on and one for screen-off energy, each keeping a per-component breakdown. From those,
 * every hour keeps up to five highest apps at or above a configured threshold, and each kept app
 * keeps up to three of its largest known components. The hourly winners are then regrouped per day
 * into top-five lists. Each remaining app-component pair is described through
 * DubaiAnalyzeCompRearrange, and public getters expose the resulting maps.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopComponentInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组包，排序
 */
public class DubaiAppSortRearrange {
    private static final String TAG = "DubaiAppSortRearrange";
    /**
     * Divisor applied to each record's raw screen-on and screen-off energy; integer division
     * truncates, so a raw value of 7199 becomes 1 and anything below 3600 becomes 0.
     */
    private static final int CONVERTED_MAH = 3600;
    private static final int DURATION_DEFAULT = 60;
    // app组件能耗TopN
    private static final int TOP_COMPONENT_MAX_NUM = 3;
    // app能耗TopN
    private static final int TOP_APP_MAX_NUM = 5;
    /**
     * Starting value for per-app and per-component sums, and the strict lower bound a component's
     * energy must exceed to be ranked.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final int CONVERT_TO_MIN = 1000 * 60;
    private static final int CONVERT_TO_HOUR = 60;

    private static final String MODEM_VOICE = "modem_voice";
    private static final String STRING_EMPTY = "";

    /**
     * Component codes are kept as text because record components arrive as ints and are stored as
     * map keys by appending an empty string, so component 5 becomes the key "5" and matches
     * COMPONENT_CPU.
     */
    private static final String COMPONENT_AUDIO = "0";
    private static final String COMPONENT_DISPLAY = "1";
    private static final String COMPONENT_BT = "2";
    private static final String COMPONENT_FRONT_CAMERA = "3";
    private static final String COMPONENT_REAR_CAMERA = "4";
    private static final String COMPONENT_CPU = "5";
    private static final String COMPONENT_FLASHLIGHT = "6";
    private static final String COMPONENT_GPS = "7";
    private static final String COMPONENT_GPU = "8";
    private static final String COMPONENT_MODEM = "9";
    private static final String COMPONENT_WIFI = "10";
    // 组件数组，用于过滤其他组件
    private static final String[] COMPONENTS = {COMPONENT_AUDIO, COMPONENT_DISPLAY, COMPONENT_BT, COMPONENT_FRONT_CAMERA,
            COMPONENT_REAR_CAMERA, COMPONENT_CPU, COMPONENT_FLASHLIGHT, COMPONENT_GPS, COMPONENT_GPU, COMPONENT_MODEM,
            COMPONENT_WIFI};
    /**
     * Camera identifiers handed to analysisCameraDes: component code "4" passes REAR_CAMERA_ID and
     * code "3" passes FRONT_CAMERA_ID.
     */
    private static final int REAR_CAMERA_ID = 0;
    private static final int FRONT_CAMERA_ID = 1;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance; the
     * constructor finishes all analysis before the field is assigned.
     */
    private static volatile DubaiAppSortRearrange sDubaiAppSortRearrange = null;
    /**
     * Assigned in the constructor just before analysisComponent runs, because switchComponent
     * calls it for most described components.
     */
    private final DubaiAnalyzeCompRearrange mAnalyzeCompRearrange;

    private Context mContext;

    // 应用 组件 功耗 多层嵌套Map
    // 亮屏：按小时存储的应用能耗数据
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOnInitDatas = new HashMap<>(16);
    // 息屏：按小时存储的应用能耗数据
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOffInitDatas = new HashMap<>(16);
    // 一周的亮屏数据：每小时Top5程序名、功耗与代表组件
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOnEnergyTopNs = new HashMap<>(16);
    // 一周的熄屏数据：每小时Top5程序名、功耗与代表组件
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOffEnergyTopNs = new HashMap<>(16);
    // 近七天 每天的应用功耗总和
    private Map<String, Map<String, Integer>> mDayScreenOnInitDatas = new HashMap<>(16);
    // 一周内 每天 功耗top5的应用排序
    private Map<String, List<DailyTopScreenApp>> mWeekDayAppScrOnTopNs = new HashMap<>(16);
    // 一周内 每天 待机top5的应用排序
    private Map<String, List<DailyTopScreenApp>> mWeekDayAppScrOffTopNs = new HashMap<>(16);

    /**
     * Runs the pipeline in a fixed order: the raw hourly maps must be filled before hourly TopN
     * selection, and component trimming must come before both the daily regrouping and component
     * analysis so apps left without components are removed first. The analyzer must also be
     * assigned before analysisComponent. A null context is only logged, and construction continues
     * with it.
     */
    private DubaiAppSortRearrange(Context context) {
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null.");
        }
        mContext = context;

        // 前置 组装 & 排序 逻辑
        handleAppHour(ObtainChartDataFromDubai.getInstance(mContext));
        // 亮屏应用能耗TopN
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        // When a threshold entry is absent, the matching hourly TopN map stays empty, so every
        // later step for that screen state produces nothing.
        if (thresholdParse.isHas("screen_on_app_energy", "threshold")) {
            handleAppHourEnergyTopN(mScreenOnInitDatas, mWeekHourScrOnEnergyTopNs,
                    thresholdParse.getThreshold("screen_on_app_energy", "threshold"));
        }
        // 待机应用能耗TopN
        if (thresholdParse.isHas("screen_off_app_energy", "threshold")) {
            handleAppHourEnergyTopN(mScreenOffInitDatas, mWeekHourScrOffEnergyTopNs,
                    thresholdParse.getThreshold("screen_off_app_energy", "threshold"));
        }
        // 亮屏应用组件能耗TopN
        handleHourComponentTopN(mWeekHourScrOnEnergyTopNs);
        // 待机应用组件能耗TopN
        handleHourComponentTopN(mWeekHourScrOffEnergyTopNs);
        // 求近七天每天所有应用的功耗总和
        handleDailyAppTopN(true);
        // 求近七天每天所有应用的待机功耗总和
        handleDailyAppTopN(false);
        // 亮屏 每天 功耗top5的应用排序
        handleAppDayScrOnTopN(mWeekHourScrOnEnergyTopNs);
        // 熄屏 每天 待机top5的应用排序
        handleAppDayScrOffTopN(mWeekHourScrOffEnergyTopNs);
        // 分析组件
        mAnalyzeCompRearrange = DubaiAnalyzeCompRearrange.getInstance(mContext);
        // 分析异常组件
        analysisComponent(mWeekHourScrOnEnergyTopNs, true);
        analysisComponent(mWeekHourScrOffEnergyTopNs, false);
    }

    /**
     * Adds up each package's hourly totals per day, using the day key
     * DubaiHiViewUtils.dateForIndexByDay derives from the hour key; the flag picks the screen-on
     * or screen-off raw map.
     */
    private void handleDailyAppTopN(boolean screenOn) {
        Map<String, Map<String, HourlyTopScreenApp>> weekScrEnergyTopN = screenOn ? mScreenOnInitDatas
                : mScreenOffInitDatas;
        if (NullUtil.isNull(weekScrEnergyTopN)) {
            Log.e(TAG, "handleAppDayScrOnTopN: weekScrOnEnergyTopN is null or empty.");
            return;
        }
        // 求每天的应用耗能综合
        Map<String, Map<String, Integer>> dayAccounting = new HashMap<>();
        for (String dateHour : weekScrEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> screenAppInfo = weekScrEnergyTopN.getOrDefault(dateHour,
                    new HashMap<>(16));
            if (NullUtil.isNull(screenAppInfo)) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByDay(dateHour);
            // The fresh map from getOrDefault is only kept because of the put after the inner
            // loop.
            Map<String, Integer> appEnergy = dayAccounting.getOrDefault(date, new HashMap<>());
            for (String packageName : screenAppInfo.keySet()) {
                HourlyTopScreenApp hourlyTopScreenApp = screenAppInfo.getOrDefault(packageName,
                        new HourlyTopScreenApp());
                // Running sum per package: a package with 3 in one hour and 2 in a later hour of
                // the same day ends with 5.
                int hourEnergy = appEnergy.getOrDefault(packageName, DEFAULT_VALUE)
                        + hourlyTopScreenApp.getTotalScreenEnergy();
                appEnergy.put(packageName, hourEnergy);
            }
            dayAccounting.put(date, appEnergy);
        }
    }

    /**
     * Flattens the hourly screen-on TopN into one DailyTopScreenApp per hour and package, grouped
     * by day. A package ranked in several hours therefore appears once per hour in its day's list
     * before sortDayEnergyScrOnTopN keeps five.
     */
    private void handleAppDayScrOnTopN(Map<String, Map<String, HourlyTopScreenApp>> weekScrOnEnergyTopN) {
        if (NullUtil.isNull(weekScrOnEnergyTopN)) {
            Log.e(TAG, "weekScrOnEnergyTopN is null or empty.");
            return;
        }
        Map<String, List<DailyTopScreenApp>> dayAccounting = new HashMap<>(16);
        // 转换成天计算
        for (String hourKey : weekScrOnEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> screenAppInfo = weekScrOnEnergyTopN.getOrDefault(hourKey,
                    new HashMap<>(16));
            if (NullUtil.isNull(screenAppInfo)) {
                continue;
            }
            for (String packageName : screenAppInfo.keySet()) {
                int hourEnergy = screenAppInfo.getOrDefault(packageName, new HourlyTopScreenApp())
                        .getTotalScreenEnergy();
                // 亮屏耗电百分比
                String percent = DubaiAppScrRearrange.getInstance(mContext).getHourAppEnergyPer(hourKey,
                        packageName);
                if (NullUtil.isNull(percent)) {
                    percent = DubaiAppScrRearrange.getInstance(mContext).getHourAppEnergyPer(hourKey, hourEnergy);
                }
                // 构造DailyTopScreenApp
                DailyTopScreenApp topScreenApp = new DailyTopScreenApp();
                topScreenApp.setPackageName(packageName);
                topScreenApp.setDateHour(hourKey);
                topScreenApp.setPercent(percent);
                topScreenApp.setEnergy(hourEnergy);
                String date = DubaiHiViewUtils.dateForIndexByDay(hourKey);
                List<DailyTopScreenApp> energy = dayAccounting.getOrDefault(date, new ArrayList<>());
                energy.add(topScreenApp);
                dayAccounting.put(date, energy);
            }
        }
        sortDayEnergyScrOnTopN(dayAccounting);
    }

    /**
     * Sorts each day's entries by energy, highest first, then copies them into
     * mWeekDayAppScrOnTopNs until that day holds five.
     */
    private void sortDayEnergyScrOnTopN(Map<String, List<DailyTopScreenApp>> dayAccounting) {
        for (String dateKey : dayAccounting.keySet()) {
            List<DailyTopScreenApp> energyAccounting = dayAccounting.getOrDefault(dateKey, new ArrayList<>(16));
            // 排序
            energyAccounting.sort((o1, o2) -> Integer.compare(o2.getEnergy(), o1.getEnergy()));
            for (DailyTopScreenApp screenApp : energyAccounting) {
                // 小于5的时候才能添加
                List<DailyTopScreenApp> getTop5EnergyAccounting = mWeekDayAppScrOnTopNs.getOrDefault(dateKey,
                        new ArrayList<>(16));
                // Entries whose package name fails isApkNameValid are skipped without using a
                // slot, so the next lower entry can take it, and a day gets a key only once an
                // entry is added. Example: energies 9, 8, 7, 6, 5, 4 with the 8 invalid keep 9, 7,
                // 6, 5, 4.
                if (getTop5EnergyAccounting.size() < TOP_APP_MAX_NUM
                        && CommonUtils.isApkNameValid(mContext, screenApp.getPackageName())) {
                    getTop5EnergyAccounting.add(screenApp);
                    mWeekDayAppScrOnTopNs.put(dateKey, getTop5EnergyAccounting);
                }
            }
        }
    }

    /**
     * Does the same regrouping and top-five selection as the screen-on path, but inline and for
     * screen-off data, and drops null app entries before ranking.
     */
    private void handleAppDayScrOffTopN(Map<String, Map<String, HourlyTopScreenApp>> weekScrOffEnergyTopN) {
        if (NullUtil.isNull(weekScrOffEnergyTopN)) {
            Log.e(TAG, "weekScrOffEnergyTopN is null or empty.");
            return;
        }
        Map<String, List<DailyTopScreenApp>> accountingMap = new HashMap<>(16);
        // 转换成天计算
        for (String hourKey : weekScrOffEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> screenAppInfo = weekScrOffEnergyTopN.getOrDefault(hourKey,
                    new HashMap<>(16));
            if (NullUtil.isNull(screenAppInfo)) {
                continue;
            }
            for (String packageName : screenAppInfo.keySet()) {
                // modem_voice is excluded only in this screen-off path; the screen-on regrouping
                // keeps it.
                if (MODEM_VOICE.equals(packageName)) {
                    continue;
                }
                HourlyTopScreenApp hourlyTopScreenApp = screenAppInfo.getOrDefault(packageName,
                        new HourlyTopScreenApp());
                if (NullUtil.isNull(hourlyTopScreenApp)) {
                    continue;
                }
                int hourEnergy = hourlyTopScreenApp.getTotalScreenEnergy();
                // 统计单个
                DailyTopScreenApp topScreenApp = new DailyTopScreenApp();
                topScreenApp.setPackageName(packageName);
                topScreenApp.setEnergy(hourEnergy);
                topScreenApp.setDateHour(hourKey);
                // percent
                String percent = DubaiAppScrRearrange.getInstance(mContext).getHourAppEnergyPer(hourKey,
                                packageName);
                if (NullUtil.isNull(percent)) {
                    percent = DubaiAppScrRearrange.getInstance(mContext).getHourAppEnergyPer(hourKey, hourEnergy);
                }
                topScreenApp.setPercent(percent);
                String date = DubaiHiViewUtils.dateForIndexByDay(hourKey);
                List<DailyTopScreenApp> energy = accountingMap.getOrDefault(date, new ArrayList<>());
                energy.add(topScreenApp);
                accountingMap.put(date, energy);
            }
        }
        for (String dateKey : accountingMap.keySet()) {
            // get cannot return null here because the loop walks the map's own keys and every
            // stored list is non-null.
            List<DailyTopScreenApp> energyAccounting = accountingMap.get(dateKey);
            // 排序
            energyAccounting.sort((o1, o2) -> Integer.compare(o2.getEnergy(), o1.getEnergy()));
            for (DailyTopScreenApp screenApp : energyAccounting) {
                List<DailyTopScreenApp> getTop5EnergyAccounting =
                        mWeekDayAppScrOffTopNs.getOrDefault(dateKey, new ArrayList<>(16));
                // 小于5的时候才能添加
                if (getTop5EnergyAccounting.size() < TOP_APP_MAX_NUM
                        && CommonUtils.isApkNameValid(mContext, screenApp.getPackageName())) {
                    getTop5EnergyAccounting.add(screenApp);
                    mWeekDayAppScrOffTopNs.put(dateKey, getTop5EnergyAccounting);
                }
            }
        }
    }

    /**
     * Replaces each app's component breakdown with its top three from getHourComponentTopMap. It
     * then removes entries whose app is non-null but whose trimmed map NullUtil reports as null,
     * so an hour can end with fewer apps than were selected.
     */
    private void handleHourComponentTopN(Map<String, Map<String, HourlyTopScreenApp>> weekScrEnergyTopN) {
        for (String hourKey : weekScrEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> screenAppInfo = weekScrEnergyTopN.getOrDefault(hourKey,
                    new HashMap<>());
            for (String packageKey : screenAppInfo.keySet()) {
                // 筛选应用的Top组件耗电
                HourlyTopScreenApp hourlyTopScreenApp = screenAppInfo.getOrDefault(packageKey,
                        new HourlyTopScreenApp());
                // Both puts reuse keys the maps already hold, so the surrounding keySet loops see
                // no structural change.
                hourlyTopScreenApp.setComponentEnergys(getHourComponentTopMap(hourlyTopScreenApp));
                screenAppInfo.put(packageKey, hourlyTopScreenApp);
                weekScrEnergyTopN.put(hourKey, screenAppInfo);
            }
            // 移除没有组件能耗的应用
            screenAppInfo.entrySet().removeIf(entry -> !NullUtil.isNull(entry.getValue())
                    && NullUtil.isNull(entry.getValue().getComponentEnergys()));
        }
    }

    /**
     * Ranks the app's component map by value, highest first, and keeps up to three entries that
     * have a listed component code and a value above zero. A LinkedHashMap keeps them in ranking
     * order. Example: {"5":120, "12":90, "1":80, "7":0, "10":30} yields {"5":120, "1":80,
     * "10":30}, since "12" is not a listed code and "7" is zero.
     */
    private Map<String, Integer> getHourComponentTopMap(HourlyTopScreenApp appDatas) {
        if (NullUtil.isNull(appDatas)) {
            Log.e(TAG, "hourlyTopScreenApp is null or empty.");
            return Collections.emptyMap();
        }

        // 转list集合
        Map<String, Integer> componentAppTop3 = appDatas.getComponentEnergys();
        // Sorting a separate list of the entries leaves the app's own map untouched.
        List<Map.Entry<String, Integer>> sortedEntries = new ArrayList<>(componentAppTop3.entrySet());

        // 使用 Comparator 按值降序排序
        sortedEntries.sort((entry1, entry2) -> entry2.getValue().compareTo(entry1.getValue()));

        // 取前 TOP_COMPONENT_MAX_NUM 个元素
        // 使用 LinkedHashMap 保持插入顺序
        Map<String, Integer> topNEntries = new LinkedHashMap<>(TOP_COMPONENT_MAX_NUM);
        for (Map.Entry<String, Integer> entry : sortedEntries) {
            if (Arrays.asList(COMPONENTS).contains(entry.getKey()) && entry.getValue() > DEFAULT_VALUE
                    && topNEntries.size() < TOP_COMPONENT_MAX_NUM) {
                topNEntries.put(entry.getKey(), entry.getValue());
            }
        }
        return topNEntries;
    }

    /**
     * For every hour, sorts apps by total energy, highest first, and keeps up to five whose total
     * is at least threshold and whose package name passes isApkNameValid, in rank order. An hour
     * is stored only if NullUtil does not report its selection as null. Example: totals 50, 40, 30
     * with threshold 35 keep the first two.
     */
    private void handleAppHourEnergyTopN(Map<String, Map<String, HourlyTopScreenApp>> screenDatas,
                                         Map<String, Map<String, HourlyTopScreenApp>> result, int threshold) {
        for (String timestampKey : screenDatas.keySet()) {
            Map<String, HourlyTopScreenApp> screenOn = screenDatas.getOrDefault(timestampKey, new HashMap<>(16));
            // 获取前五个化的Map 集合
            List<Map.Entry<String, HourlyTopScreenApp>> entries = new ArrayList<>(screenOn.entrySet());
            // 把hash集合转list进行排序
            entries.sort((o1, o2) -> Integer.compare(o2.getValue().getTotalScreenEnergy(),
                    o1.getValue().getTotalScreenEnergy()));
            Map<String, HourlyTopScreenApp> oneHourTopN = new LinkedHashMap<>(TOP_APP_MAX_NUM);
            for (Map.Entry<String, HourlyTopScreenApp> entry : entries) {
                if (entry.getValue().getTotalScreenEnergy() >= threshold
                        && oneHourTopN.size() < TOP_APP_MAX_NUM
                        && CommonUtils.isApkNameValid(mContext, entry.getKey())) {
                    oneHourTopN.put(entry.getKey(), entry.getValue());
                }
            }
            if (!NullUtil.isNull(oneHourTopN)) {
                result.put(timestampKey, oneHourTopN);
            }
        }
    }

    /**
     * Loads the hourly application accounting list and feeds each record to storeWeekAppHour; a
     * null source or a list NullUtil reports as null leaves both raw maps empty.
     */
    private void handleAppHour(ObtainChartDataFromDubai analyzeAppHour) {
        if (NullUtil.isNull(analyzeAppHour)) {
            return;
        }
        List<HourlyApplicationsAccounting> hourAppAccWeekList = analyzeAppHour.getHourApplicationsAccountingInWeek();
        if (NullUtil.isNull(hourAppAccWeekList)) {
            Log.e(TAG, "hourAppAccWeekList is empty or null.");
            return;
        }
        for (HourlyApplicationsAccounting item : hourAppAccWeekList) {
            storeWeekAppHour(item);
        }
    }

    /**
     * Splits one record into its screen-on and screen-off energy and adds each to its own raw map
     * under the same hour, package and component. A package therefore appears in both maps for
     * every hour it has a record, even with zero energy.
     */
    private void storeWeekAppHour(HourlyApplicationsAccounting hourAppAccItem) {
        if (NullUtil.isNull(hourAppAccItem)) {
            Log.e(TAG, "hourAppAccItem is null or empty.");
            return;
        }

        int screenOnMah = hourAppAccItem.getScreenOnEnergy() / CONVERTED_MAH;
        int screenOffMah = hourAppAccItem.getScreenOffEnergy() / CONVERTED_MAH;
        String packageName = hourAppAccItem.getName();
        String time = hourAppAccItem.getFormattedTimestamp();
        int component = hourAppAccItem.getComponent();
        // 存储
        saveAppHourEnergy(time, packageName, screenOnMah, component, mScreenOnInitDatas);
        saveAppHourEnergy(time, packageName, screenOffMah, component, mScreenOffInitDatas);
    }

    private void saveAppHourEnergy(String time, String packageName, int addEnergy, int component,
                                   Map<String, Map<String, HourlyTopScreenApp>> appInitData) {
        // The hour key drops minutes and seconds from the record timestamp, so all records of one
        // package within an hour accumulate into one HourlyTopScreenApp. Example: two records in
        // one hour, component 5 with 2 and component 7 with 1, give a total of 3 and components
        // {"5":2, "7":1}.
        String hourKey = DateUtil.formatDate(time, "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH");
        // 转换Map存储
        Map<String, HourlyTopScreenApp> screenOn = appInitData.getOrDefault(hourKey, new HashMap<>(16));
        HourlyTopScreenApp hourTopScreenApp = screenOn.getOrDefault(packageName, new HourlyTopScreenApp());
        hourTopScreenApp.setPackageName(packageName);
        hourTopScreenApp.setTotalScreenEnergy(hourTopScreenApp.getTotalScreenEnergy() + addEnergy);
        // 遍历数据，求app组件里的功耗数值
        Map<String, Integer> componentEnergys = hourTopScreenApp.getComponentEnergys();
        int componentEnergy = componentEnergys.getOrDefault(component + STRING_EMPTY, DEFAULT_VALUE) + addEnergy;
        componentEnergys.put(component + STRING_EMPTY, componentEnergy);
        hourTopScreenApp.setComponentEnergys(componentEnergys);
        screenOn.put(packageName, hourTopScreenApp);
        // Putting the app and the inner map back is needed for first-seen keys, because
        // getOrDefault returns a default that is not stored.
        appInitData.put(hourKey, screenOn);
    }

    /**
     * 分析异常组件
     */
    private void analysisComponent(Map<String, Map<String, HourlyTopScreenApp>> weekScrEnergyTopN, boolean screenOn) {
        // Walks every hour and app left in a TopN map after component trimming and has
        // analySisAppComponent attach component descriptions, passing the screen state through to
        // each analyzer call.
        if (NullUtil.isNull(weekScrEnergyTopN)) {
            Log.e(TAG, "weekScrEnergyTopN is null or empty.");
            return;
        }

        for (String hourKey : weekScrEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> screenAppInfo = weekScrEnergyTopN.getOrDefault(hourKey,
                    new HashMap<>(16));
            for (String packageName : screenAppInfo.keySet()) {
                // 拿到应用的组件
                HourlyTopScreenApp hourlyTopScreenApp = screenAppInfo.getOrDefault(packageName,
                        new HourlyTopScreenApp());
                analySisAppComponent(hourKey, packageName, hourlyTopScreenApp, screenOn);
            }
        }
    }

    /**
     * Builds HourlyTopComponentInfo objects for the app from component keys that are listed codes,
     * following the iteration order of the app's component map.
     */
    private void analySisAppComponent(String time, String packageKey, HourlyTopScreenApp topScreenApp,
                                      boolean isScreenOn) {
        if (NullUtil.isNull(topScreenApp)) {
            return;
        }
        Map<String, Integer> componentEnergys = topScreenApp.getComponentEnergys();
        if (NullUtil.isNull(componentEnergys)) {
            return;
        }
        List<HourlyTopComponentInfo> hourlyTopComponentInfos = topScreenApp.getHourlyTopComponentInfos();
        for (String components : componentEnergys.keySet()) {
            if (!Arrays.asList(COMPONENTS).contains(components)) {
                continue;
            }
            // 根据组件选择分析方式
            HourlyTopComponentInfo componentInfo = switchComponent(time, packageKey, components,
                    componentEnergys.get(components), isScreenOn);
            // switchComponent sets the type on every path past its argument check, so this skips
            // only infos from that early return; components with no analyzer, such as CPU or GPS,
            // still pass with an empty description.
            if (NullUtil.isNull(componentInfo.getComponentType())) {
                continue;
            }
            // The cap of three counts infos already in the app's list, so a list that already
            // holds three takes no more.
            if (hourlyTopComponentInfos.size() < TOP_COMPONENT_MAX_NUM) {
                hourlyTopComponentInfos.add(componentInfo);
            }
        }
        topScreenApp.setHourlyTopComponentInfos(hourlyTopComponentInfos);
    }

    /**
     * 根据时间、应用和组件id, 分析组件功耗异常原因
     *
     * @param time           时间
     * @param packageKey     包名
     * @param components     组件
     * @param componentValue 该组件功耗值
     * @param isScreenOn     是否亮屏
     */
    private HourlyTopComponentInfo switchComponent(String time, String packageKey, String components,
                                                   int componentValue, boolean isScreenOn) {
        HourlyTopComponentInfo componentInfo = new HourlyTopComponentInfo();
        if (NullUtil.isNull(time, packageKey, components)) {
            return componentInfo;
        }
        componentInfo.setComponentType(components);
        componentInfo.setEnergy(componentValue);
        String desc = "";
        // Audio, display, both cameras, modem and Wi-Fi get a description from
        // DubaiAnalyzeCompRearrange; Bluetooth, CPU, flashlight, GPS, GPU and any other code keep
        // the empty string.
        switch (components) {
            case COMPONENT_AUDIO:
                // 音频
                desc = mAnalyzeCompRearrange.analysisAudioDes(mContext, time, isScreenOn);
                break;
            case COMPONENT_DISPLAY:
                // 显示组件
                desc = mAnalyzeCompRearrange.analysisDisplayDes(mContext, time, packageKey, isScreenOn);
                break;
            case COMPONENT_BT:
                // 蓝牙, 暂无
                break;
            case COMPONENT_FRONT_CAMERA:
                // 前置摄像头
                desc = mAnalyzeCompRearrange.analysisCameraDes(mContext, time, packageKey, FRONT_CAMERA_ID,
                        isScreenOn);
                break;
            case COMPONENT_REAR_CAMERA:
                // 后置摄像头
                desc = mAnalyzeCompRearrange.analysisCameraDes(mContext, time, packageKey, REAR_CAMERA_ID,
                        isScreenOn);
                break;
            case COMPONENT_CPU:
                // CPU, 走默认
                break;
            case COMPONENT_FLASHLIGHT:
                // 闪光灯, 走默认
                break;
            case COMPONENT_GPS:
                // GPS, 走默认
                break;
            case COMPONENT_GPU:
                // GPU, 走默认
                break;
            case COMPONENT_MODEM:
                // Modem
                desc = mAnalyzeCompRearrange.analysisModemDes(mContext, time, packageKey, isScreenOn);
                break;
            case COMPONENT_WIFI:
                // Wifi
                desc = mAnalyzeCompRearrange.analysisWifiDes(mContext, time, packageKey, isScreenOn);
                break;
            default:
                break;
        }
        componentInfo.setDesc(desc);
        return componentInfo;
    }

    /**
     * Double-checked locking creates the instance, and so runs the entire analysis, on the first
     * call only; later calls return that instance and ignore their context argument.
     */
    public static DubaiAppSortRearrange getInstance(@Nullable Context context) {
        if (sDubaiAppSortRearrange == null) {
            synchronized (DubaiAppSortRearrange.class) {
                if (sDubaiAppSortRearrange == null) {
                    sDubaiAppSortRearrange = new DubaiAppSortRearrange(context);
                }
            }
        }
        return sDubaiAppSortRearrange;
    }

    /**
     * The getters return the internal maps themselves, not copies, so changes made by callers
     * alter the stored results.
     */
    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOnEnergyTopN() {
        return mWeekHourScrOnEnergyTopNs;
    }

    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOffEnergyTopN() {
        return mWeekHourScrOffEnergyTopNs;
    }

    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOnTopN() {
        return mWeekDayAppScrOnTopNs;
    }

    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOffTopN() {
        return mWeekDayAppScrOffTopNs;
    }

    /**
     * Delegates to the component analyzer, returning an empty list when NullUtil reports it as
     * null.
     */
    public List<String> getDisplayExceptionDate() {
        if (NullUtil.isNull(mAnalyzeCompRearrange)) {
            return Collections.emptyList();
        }
        return mAnalyzeCompRearrange.getScreenOnDisplayExceptionDay();
    }

    /**
     * Same delegation for Wi-Fi signal exception dates.
     */
    public List<String> getWifiSignalExceptionDate() {
        if (NullUtil.isNull(mAnalyzeCompRearrange)) {
            return Collections.emptyList();
        }
        return mAnalyzeCompRearrange.getWifiSignalExceptionDate();
    }
}
