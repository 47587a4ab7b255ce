/*
 * Reshapes one week of DUBAI database rows into per-day chart data, all inside the constructor.
 * Wifi AP rows are summed into total duration and energy per day. Hourly per-app accounting rows
 * are summed per day and package into three views: night (both screen states), screen-on and
 * screen-off. Each view is then cut to its ten highest-energy packages and turned into lists of
 * app type ids. The getters return those maps as built, and getInstance builds a fresh object,
 * reading the database again, on every call.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.util.Pair;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DUBAI数据库数据重整类.
 */
public class DubaiRearrange {
    /**
     * Type id given by getAppType to a package missing from mRawAppTypeMap, so a day's type list
     * can contain -1 entries.
     */
    private static final int INITIAL_VALUE = -1;
    /**
     * A name containing "@", "/" or "|", or lacking ".", is rejected by isNotValidPackage and
     * never reaches the type lists.
     */
    private static final String STRING_AT = "@";
    private static final String STRING_DOT = ".";
    private static final String STRING_SLASH = "/";
    private static final String STRING_SPLIT = "|";
    private static final String TAG = "DubaiRearrange";
    /**
     * Upper bound on packages kept per day by sortWeekApp, also used as the initial capacity of
     * each type list.
     */
    private static final int TOP_APP_MAX_NUM = 10;

    /**
     * data: [Day] = {time, energy}.
     */
    private Map<String, Pair<Long, Long>> mWeekDetailedWifiAp = new HashMap<>(16);

    /**
     * 详细原始耗电型应用Top表(按日).
     */
    private Map<String, List<Integer>> mWeekNightTopAppType = new HashMap<>(16);

    /**
     * 息屏耗电Top应用表.
     */
    private Map<String, List<Integer>> mWeekScreenOffTopAppType = new HashMap<>(16);

    /**
     * 亮屏耗电Top应用表.
     */
    private Map<String, List<Integer>> mWeekScreenOnTopAppType = new HashMap<>(16);

    /**
     * Map结果: [Day][PackageName] = [Energy].
     */
    private Map<String, Map<String, Integer>> mWeekNightAppInfo = new HashMap<>(16);

    /**
     * Map结果: [Day][PackageName] = [Energy].
     */
    private Map<String, Map<String, Integer>> mWeekScreenOnAppInfo = new HashMap<>(16);

    /**
     * Map结果: [Day][PackageName] = [Energy].
     */
    private Map<String, Map<String, Integer>> mWeekScreenOffAppInfo = new HashMap<>(16);

    /**
     * Package name to type id, read once from the database; it must be set before
     * makeWeeklyChartForApp runs, because mapPkgNameToType reads it.
     */
    private Map<String, Integer> mRawAppTypeMap;

    private DubaiRearrange(Context context) {
        // 直接从Dubai数据库中读取chart展示所需的相关数据。
        ObtainChartDataFromDubai dubaiDB = ObtainChartDataFromDubai.getInstance(context);
        // Order matters: the type map is loaded first because the app chart step converts package
        // names through it.
        mRawAppTypeMap = dubaiDB.getRawAppTypeMap();
        makeWeeklyChartForWifiAp(dubaiDB.getDetailedWifiApInWeekMap());
        makeWeeklyChartForApp(dubaiDB.getHourApplicationsAccountingInWeek());
    }

    /**
     * Not a singleton: each call re-reads the database and recomputes every map.
     */
    public static DubaiRearrange getInstance(Context context) {
        return new DubaiRearrange(context);
    }

    /**
     * 获取mWeekDetailedWifiAp.
     *
     * @return mWeekDetailedWifiAp
     */
    public Map<String, Pair<Long, Long>> getWeekDetailedWifiAp() {
        // Returns the internal map itself, so changes made by a caller alter this object's data;
        // the other getters behave the same.
        return mWeekDetailedWifiAp;
    }

    /**
     * 获取mWeekNightTopAppType.
     *
     * @return mWeekNightTopAppType
     */
    public Map<String, List<Integer>> getWeekNightTopAppType() {
        return mWeekNightTopAppType;
    }

    /**
     * 获取mWeekScreenOffTopAppType.
     *
     * @return mWeekScreenOffTopAppType
     */
    public Map<String, List<Integer>> getWeekScreenOffTopAppType() {
        return mWeekScreenOffTopAppType;
    }

    /**
     * 获取mWeekScreenOnTopAppType.
     *
     * @return mWeekScreenOnTopAppType
     */
    public Map<String, List<Integer>> getWeekScreenOnTopAppType() {
        return mWeekScreenOnTopAppType;
    }

    /**
     * Outer map keys are ignored; each item's own time picks its day, so items filed under
     * different keys on the same day are merged.
     */
    private void makeWeeklyChartForWifiAp(Map<Long, List<DetailedWifiAp>> wifiAps) {
        for (List<DetailedWifiAp> wifiAp : wifiAps.values()) {
            for (DetailedWifiAp item : wifiAp) {
                handleSingleWifiApItem(item);
            }
        }
    }

    /**
     * 一周的应用数据处理.
     *
     * @param apps apps 一周的应用原始数据
     */
    private void makeWeeklyChartForApp(List<HourlyApplicationsAccounting> apps) {
        // When NullUtil flags the list, the app maps and all three type maps stay empty.
        if (NullUtil.isNull(apps)) {
            return;
        }
        for (HourlyApplicationsAccounting app : apps) {
            String idx = DubaiHiViewUtils.dateForIndexByDay(app.getFormattedTimestamp());
            // The lambda ignores the day index it receives and tests the row's full formatted
            // timestamp, so only rows in night hours count; night energy is screen-on plus
            // screen-off.
            handleSingleAppAccItem(mWeekNightAppInfo, idx, app,
                (timeStamp) -> DubaiUtil.isDuringNight(app.getFormattedTimestamp()),
                (appAccItem) -> appAccItem.getScreenOnEnergy() + appAccItem.getScreenOffEnergy());
            // A null filter means every row is counted for the screen-on and screen-off views.
            handleSingleAppAccItem(mWeekScreenOnAppInfo, idx, app,
                null,
                HourlyApplicationsAccounting::getScreenOnEnergy);
            handleSingleAppAccItem(mWeekScreenOffAppInfo, idx, app,
                null,
                HourlyApplicationsAccounting::getScreenOffEnergy);
        }
        // Trimming runs before mapping, so only the surviving top packages are converted to type
        // ids.
        sortWeekApp(mWeekNightAppInfo);
        sortWeekApp(mWeekScreenOffAppInfo);
        sortWeekApp(mWeekScreenOnAppInfo);
        mapPkgNameToType(mWeekNightAppInfo, mWeekNightTopAppType);
        mapPkgNameToType(mWeekScreenOffAppInfo, mWeekScreenOffTopAppType);
        mapPkgNameToType(mWeekScreenOnAppInfo, mWeekScreenOnTopAppType);
    }

    private void handleSingleAppAccItem(Map<String, Map<String, Integer>> apps,
                                        String idx,
                                        HourlyApplicationsAccounting app,
                                        Function<String, Boolean> timeIsValidFunc,
                                        Function<HourlyApplicationsAccounting, Integer> getEnergyFunc) {
        // 检查是否满足时间条件
        if (timeIsValidFunc != null && !timeIsValidFunc.get(idx)) {
            return;
        }
        Map<String, Integer> appInfo;
        // A freshly created map is only stored by the put at the end of this method.
        if (apps.containsKey(idx)) {
            appInfo = apps.get(idx);
        } else {
            appInfo = new HashMap<>(16);
        }
        final int energy = getEnergyFunc.get(app);
        String packageName = app.getName();
        // Adds to the package's running total for the day, e.g. hourly rows of 3 and 5 for one
        // package on one day give 8.
        appInfo.put(packageName,
            energy + (appInfo.containsKey(packageName)
                ? appInfo.get(packageName) : 0));
        apps.put(idx, appInfo);
    }

    /**
     * 挑选前排应用.
     *
     * @param appInfo appInfo
     */
    private void sortWeekApp(Map<String, Map<String, Integer>> appInfo) {
        // The put below replaces the value of a key that already exists, which is not a structural
        // change, so it is allowed while iterating entrySet.
        for (Map.Entry<String, Map<String, Integer>> entry : appInfo.entrySet()) {
            Map<String, Integer> appEnergy = entry.getValue();
            List<Map.Entry<String, Integer>> list = new ArrayList<>(appEnergy.entrySet());
            Collections.sort(list,
                (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
            // A HashMap keeps only which packages are in the top ten, not their rank, so the type
            // lists built later are not in energy order.
            Map<String, Integer> topApps = new HashMap<>(TOP_APP_MAX_NUM);
            for (int i = 0; i < list.size() && i < TOP_APP_MAX_NUM; i++) {
                topApps.put(list.get(i).getKey(), list.get(i).getValue());
            }
            appInfo.put(entry.getKey(), topApps);
        }
    }

    private void handleSingleWifiApItem(DetailedWifiAp item) {
        if (item == null) {
            return;
        }
        // Sums screen-on and screen-off duration and energy into the day's pair, e.g. items of
        // (10, 4) and (20, 6) on one day give (30, 10).
        String idx = DubaiHiViewUtils.dateForIndexByDay(item.getTime());
        long time = 0;
        long energy = 0;
        if (mWeekDetailedWifiAp.containsKey(idx)) {
            time = mWeekDetailedWifiAp.get(idx).first;
            energy = mWeekDetailedWifiAp.get(idx).second;
        }
        time += item.getScreenOnDuration() + item.getScreenOffDuration();
        energy += item.getScreenOffEnergy() + item.getScreenOnEnergy();
        mWeekDetailedWifiAp.put(idx, new Pair<>(time, energy));
    }

    /**
     * Clearing first means a day missing from src leaves no stale list behind; a day whose
     * packages are all invalid gets an empty list.
     */
    private void mapPkgNameToType(Map<String, Map<String, Integer>> src, Map<String, List<Integer>> dst) {
        dst.clear();
        for (Map.Entry<String, Map<String, Integer>> day : src.entrySet()) {
            List<Integer> types = new ArrayList<>(TOP_APP_MAX_NUM);
            for (Map.Entry<String, Integer> app : day.getValue().entrySet()) {
                if (isNotValidPackage(app.getKey())) {
                    Log.i(TAG, app.getKey() + " is not valid package name.");
                    continue;
                }
                int type = getAppType(app.getKey());
                Log.i(TAG, "add package: " + app.getKey() + " type id:" + type);
                types.add(type);
            }
            dst.put(day.getKey(), types);
        }
    }

    private boolean isNotValidPackage(String packageName) {
        return packageName == null
            || packageName.isEmpty()
            || packageName.contains(STRING_SLASH)
            || packageName.contains(STRING_AT)
            || packageName.contains(STRING_SPLIT)
            || !packageName.contains(STRING_DOT);
    }

    private int getAppType(String packageName) {
        if (mRawAppTypeMap.containsKey(packageName)) {
            return mRawAppTypeMap.get(packageName);
        }
        Log.i(TAG, packageName + " found no corresponding type");
        return INITIAL_VALUE;
    }

    /**
     * One-method functional interface used to pass the time filter and the energy getter as
     * lambdas.
     */
    @FunctionalInterface
    private interface Function<T, R> {
        R get(T o);
    }
}
