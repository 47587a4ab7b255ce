/*
 * Formats power-consumption data into report text and chart items. getItemSubChildXlabel and
 * addItemSubChildItem walk a map from package name to HourlyTopScreenApp. Each package resolves to
 * a program name, falling back to the package string, and is written as "(index,name/energy...)".
 * The label stops at the first usable entry; the chart method adds one bar item per component of
 * every usable app, so which app comes "first" depends on the map's iteration order.
 * getSettingInfoData lists setting name, duration and energy for one package, with each record
 * ending in ";;".
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.utils.ComponentUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopComponentInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChart;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * ConsComponentHelper
 *
 */
public class ConsComponentHelper {
    private static final String TAG = "ConsComponentHelper";
    private static final String STRING_EMPTY = "";
    private static final String AND_CHARACTER = "&";
    private static final String OPEN_PARENTHESES = "(";
    private static final String CLOSE_PARENTHESES = ")";
    private static final String COMMA = ",";
    private static final String SEMICOLON = ";";
    private static final String DOUBLE_SEMICOLON = ";;";
    private static final String DIAGONAL = "/";
    private static final String TRUE_STR = "true";
    private static final int DEFAULT_VALUE = 0;

    /**
     * All members are static; the private constructor stops instances from being made.
     */
    private ConsComponentHelper() {}

    /**
     * 获取用户操作时间最长应用的信息，格式如下：
     * "(1,应用名/耗电量mAh)"
     *
     * @param context Context
     * @param topAppMap  topAppMap
     * @return String
     */
    public static String getItemSubChildXlabel(Context context,
        Map<String, HourlyTopScreenApp> topAppMap) {
        StringBuilder builder = new StringBuilder();
        // When NullUtil.isNull reports the map, the label is the empty string.
        if (NullUtil.isNull(topAppMap)) {
            return builder.toString();
        }
        Set<String> entrySet = topAppMap.keySet();
        // Only one entry is ever appended, because of the break below, so the index written is
        // always 1.
        int index = 1;
        for (String topAppKey : entrySet) {
            HourlyTopScreenApp topScreenApp = topAppMap.get(topAppKey);
            // An app with no component list is skipped and does not count toward the index.
            if (NullUtil.isNull(topScreenApp)
                || NullUtil.isNull(topScreenApp.getHourlyTopComponentInfos())) {
                continue;
            }
            // If the package name cannot be resolved, the raw package string is shown.
            String appName = Utils.getProgramNameByPackageName(context, topAppKey);
            if (NullUtil.isNull(appName)) {
                appName = topAppKey;
            }
            if (builder.length() > 0) {
                builder.append(SEMICOLON);
            }
            // For example, app "Maps" with total screen energy 120 gives "(1,Maps/120" plus the
            // csmp_mah text and ")".
            builder.append(OPEN_PARENTHESES);
            builder.append(index);
            builder.append(COMMA);
            builder.append(appName);
            builder.append(DIAGONAL);
            builder.append(topScreenApp.getTotalScreenEnergy());
            builder.append(context.getString(R.string.csmp_mah));
            builder.append(CLOSE_PARENTHESES);
            // Stops after the first usable app, so the label names a single app.
            break;
        }
        return builder.toString();
    }

    /**
     * 获取用户操作时间最长应用的组件个数和耗电占比的具体信息，
     *
     * @param topScreenAppMap Map<String, HourlyTopScreenApp>
     * @param context         Context
     * @param designChart     DdtChartOther
     */
    public static void addItemSubChildItem(DdtChartOther designChart, Context context,
                                           Map<String, HourlyTopScreenApp> topScreenAppMap) {
        if (NullUtil.isNull(designChart) || NullUtil.isNull(context)
            || NullUtil.isNull(topScreenAppMap)) {
            return;
        }
        // The index is 1-based and counts only apps that have a component list. It goes up before
        // their components are added, so every component of one app shares its index. With a
        // skipped middle entry, the apps are numbered 1 and 2, not 1 and 3.
        int index = 0;
        Set<String> entrySet = topScreenAppMap.keySet();
        for (String topAppKey : entrySet) {
            String appName = Utils.getProgramNameByPackageName(context, topAppKey);
            if (NullUtil.isNull(appName)) {
                appName = topAppKey;
            }
            HourlyTopScreenApp topScreenApp = topScreenAppMap.get(topAppKey);
            if (NullUtil.isNull(topScreenApp)) {
                continue;
            }
            List<HourlyTopComponentInfo> topComponentInfos = topScreenApp
                .getHourlyTopComponentInfos();
            if (NullUtil.isNull(topComponentInfos)) {
                continue;
            }
            index++;
            for (HourlyTopComponentInfo topComponentInfo : topComponentInfos) {
                String componentName = ComponentUtils.getComponentName(context,
                    topComponentInfo.getComponentType());
                String dataStr = concatenateDataStr(context, index, appName,
                    topScreenApp.getTotalScreenEnergy(), topComponentInfo);
                DdtChartOther.ChartItem itemData = new DdtChartOther.ChartItem();
                // Each item carries tips "true", the component name as legend, the lowercased
                // BAR_CHART name as type, and the text from concatenateDataStr as data.
                itemData.setData("tips", TRUE_STR)
                    .setData("legend", componentName)
                    .setData("type", lowerCase(DdtChart.ChartType.BAR_CHART.toString()))
                    .setData("data", dataStr);
                designChart.addItemDataList(itemData);
            }
        }
    }

    /**
     * Result form: "(index,app/energy" + csmp_mah text + ",0,(" + component + "&" + energy + "&" +
     * desc + "))". For example, index 2, app Maps, energy 300 and component X with energy 45 and
     * desc d give "(2,Maps/300…,0,(X&45&d))".
     */
    private static String concatenateDataStr(Context context, int index, String appName,
        int totalScreenEnergy, HourlyTopComponentInfo topComponentInfo) {
        if (NullUtil.isNull(topComponentInfo)) {
            return STRING_EMPTY;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(OPEN_PARENTHESES);
        builder.append(index);
        builder.append(COMMA);
        builder.append(appName);
        builder.append(DIAGONAL);
        builder.append(totalScreenEnergy);
        builder.append(context.getString(R.string.csmp_mah));
        builder.append(COMMA);
        // DEFAULT_VALUE always puts a fixed 0 in this field.
        builder.append(DEFAULT_VALUE);
        builder.append(COMMA);
        builder.append(concatenateComponentInfo(context, topComponentInfo));
        builder.append(CLOSE_PARENTHESES);
        return builder.toString();
    }

    /**
     * Gives "(componentName&energy&desc)". StringBuilder writes a null desc as the text "null".
     */
    private static String concatenateComponentInfo(Context context,
                                                   HourlyTopComponentInfo topComponentInfo) {
        if (NullUtil.isNull(topComponentInfo)) {
            return STRING_EMPTY;
        }
        StringBuilder builder = new StringBuilder();
        int energy = topComponentInfo.getEnergy();
        builder.append(OPEN_PARENTHESES);
        builder.append(ComponentUtils.getComponentName(context, topComponentInfo.getComponentType()));
        builder.append(AND_CHARACTER);
        builder.append(energy);
        builder.append(AND_CHARACTER);
        builder.append(topComponentInfo.getDesc());
        builder.append(CLOSE_PARENTHESES);
        return builder.toString();
    }

    /**
     * Locale.ENGLISH keeps the result the same whatever the device locale is, for example under
     * Turkish dotted and dotless i rules. A null or empty input gives "".
     */
    private static String lowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return STRING_EMPTY;
        }
        return str.toLowerCase(Locale.ENGLISH);
    }


    /**
     * getSettingInfoData
     *
     * @param context Context
     * @param pkgName pkgName
     * @param records records
     * @return String
     */
    public static String getSettingInfoData(Context context, String pkgName,
                            List<SettingInfoCheckRecord> records) {
        // Any missing argument gives "" rather than a partial list.
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgName)
            || NullUtil.isNull(records)) {
            return STRING_EMPTY;
        }
        StringBuilder builder = new StringBuilder();
        for (SettingInfoCheckRecord record : records) {
            int nameResId = record.getResId();
            // A resource id of 0 means no name string was set. The record is logged and skipped.
            if (nameResId == DEFAULT_VALUE) {
                Log.e(TAG, "string resId is not obtained.");
                continue;
            }
            // A record with no duration for this package is left out entirely. One that has a
            // duration but no energy is still written, with an empty energy field.
            String durationStr = getDurationStr(record, pkgName);
            if (NullUtil.isNull(durationStr)) {
                continue;
            }
            builder.append(context.getString(nameResId));
            builder.append(COMMA);
            builder.append(durationStr);
            builder.append(COMMA);
            builder.append(getEnergyStr(record, pkgName));
            // Every record ends with ";;", including the last. For example, two records give
            // "Name1,30,120;;Name2,15,40;;".
            builder.append(DOUBLE_SEMICOLON);
        }
        return builder.toString();
    }

    private static String getDurationStr(SettingInfoCheckRecord record, String pkgName) {
        Map<String, Integer> durations = record.getDurations();
        if (!NullUtil.isNull(durations) && durations.containsKey(pkgName)) {
            // Concatenating with "" turns the Integer into text, and a null value stored under the
            // key becomes "null".
            return durations.get(pkgName) + STRING_EMPTY;
        }
        return STRING_EMPTY;
    }

    private static String getEnergyStr(SettingInfoCheckRecord record, String pkgName) {
        Map<String, Long> energys = record.getEnergys();
        if (!NullUtil.isNull(energys) && energys.containsKey(pkgName)) {
            // Same conversion for the Long energy, and a null mapped value also becomes "null".
            return energys.get(pkgName) + STRING_EMPTY;
        }
        return STRING_EMPTY;
    }
}
