/*
 * Builds readable detail strings for one hour of power-use data from a shared
 * ObtainChartDataFromDubai source. Each public analysis method covers one area: display, WLAN,
 * modem, audio or camera. Each one takes the week map for its record type and keeps only the
 * records keyed in the hour before the given "yyyy-MM-dd HH" time. It drops records whose charge
 * flag is non-zero, then sums or averages the matching fields and joins a resource label, a colon
 * and the formatted value. Screen-on display and WLAN signal analysis also record abnormal hours
 * in two singleton maps, which the exception-day getters later group by day; the analyses must run
 * before the getters.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsWifiData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardWifiActivityDuration;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * 从dubai获数据分析生成详情描述。
 *
 */
public class DubaiAnalyzeCompRearrange {
    /**
     * Log tag shared by every error and info message in this class.
     */
    private static final String TAG = "DubaiAnalyzeCompRearrange";

    private static final int SCREEN_ON = 1;

    private static final int SCREEN_OFF = 0;

    private static final long DEFAULT_LONG_VALUE = 0;

    private static final int DEFAULT_VALUE = 0;

    /**
     * Width of the analysed window: each analysis looks at keys in [time - 3,600,000 ms, time).
     */
    private static final long ONE_HOUR_TO_MILLISECOND = 60 * 60 * 1000;

    /**
     * Value stored for each abnormal hour; since keys are hour strings, repeating the same hour
     * overwrites rather than adds, so each hour counts once.
     */
    private static final int RECORD_COUNT = 1;

    private static final String STRING_EMPTY = "";

    private static final String COLON = ":";

    private static final String ASTERISK = "*";

    private static final int DEFAULT_SIZE = 10;

    /**
     * Multiplier that turns the low-signal share into a whole-number percentage before it is
     * compared with the threshold.
     */
    private static final int RATIO_CONFIG_VALUE = 100;

    /**
     * Source of every week map read here; set once from the context of the first getInstance call.
     */
    private final ObtainChartDataFromDubai mDataFromDubai;

    // < yyyy-MM-dd HH, Counts >
    private final Map<String, Integer> mDateHourDisplayHighs = new HashMap<>(DEFAULT_SIZE);
    // < yyyy-MM-dd HH, Counts >
    private final Map<String, Integer>  mDateHourWifiSignalLows = new HashMap<>(DEFAULT_SIZE);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DubaiAnalyzeCompRearrange sDubaiAnalyzeCompRearrange = null;

    /**
     * Private, so getInstance is the only way to build one; the context is used only here, to
     * obtain the data source.
     */
    private DubaiAnalyzeCompRearrange(Context context) {
        mDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
    }

    /**
     * 单例模式。
     *
     * @param context 上下文。
     * @return DubaiAnalyzeCompRearrange 单例。
     */
    public static DubaiAnalyzeCompRearrange getInstance(@Nullable Context context) {
        // Double-checked locking: the unsynchronized test skips the lock once built, and the
        // second test inside the lock stops two threads that both saw null from each building an
        // instance.
        if (sDubaiAnalyzeCompRearrange == null) {
            synchronized (DubaiAnalyzeCompRearrange.class) {
                if (sDubaiAnalyzeCompRearrange == null) {
                    sDubaiAnalyzeCompRearrange = new DubaiAnalyzeCompRearrange(context);
                }
            }
        }
        // Later calls return the existing instance and ignore their context argument.
        return sDubaiAnalyzeCompRearrange;
    }

    /**
     * 分析屏幕类详情。
     *
     * @param context        上下文。
     * @param finalStartTime 特定小时。
     * @param appName        应用名。
     * @param isScreenOn     亮屏返回true，灭屏返回false。
     * @return 屏幕类详情。
     */
    public String analysisDisplayDes(@NonNull Context context, @NonNull String finalStartTime,
                                     String appName, boolean isScreenOn) {
        // Screen-on uses brightness records for the whole device and ignores appName; screen-off
        // uses per-app display durations filtered by appName.
        return isScreenOn ? analyzeDisplayScrOnDes(context, finalStartTime)
                : analyzeDisplayScrOffDes(context, finalStartTime, appName);
    }

    /**
     * 分析WIFI详情(WLAN AP在线时长、累计业务流量、信号强度)。
     *
     * @param context        上下文。
     * @param finalStartTime 开始时间。
     * @param appName        应用包名。
     * @param isScreenOn     亮灭屏。
     * @return WIFI详情。
     */
    public String analysisWifiDes(@NonNull Context context, @NonNull String finalStartTime,
                                  String appName, boolean isScreenOn) {
        // Sections are appended in a fixed order (AP online time, traffic, signal), each only if
        // its text is non-empty, so a missing section leaves no empty label or extra separator.
        String wifiDurationDes = analysisWifiDurationDes(finalStartTime, isScreenOn);
        StringBuilder ssbWifiDes = new StringBuilder();
        concatenateDes(context, ssbWifiDes, R.string.csmp_wlan_ap_duration, wifiDurationDes);

        String wifiDataDes = analysisWifiDataDes(finalStartTime, appName, isScreenOn);
        concatenateDes(context, ssbWifiDes, R.string.csmp_used_traffic, wifiDataDes);

        // The signal section stays empty unless the threshold source has a "wifi_signal"/"low"
        // entry; the threshold is read only inside that branch, so its initial 0 is never used.
        String wifiSignalDes = STRING_EMPTY;
        int threshold = 0;
        if (ThresholdParse.getInstance().isHas("wifi_signal", "low")) {
            threshold = ThresholdParse.getInstance().getThreshold("wifi_signal", "low");
            wifiSignalDes = analysisWifiSignal(context, finalStartTime, isScreenOn,
                    threshold);
        }
        concatenateDes(context, ssbWifiDes, R.string.csmp_signal_strength, wifiSignalDes);

        return ssbWifiDes.toString();
    }

    /**
     * 拼装描述。
     *
     * @param context 上下文。
     * @param ssb     StringBuilder。
     * @param resId   字符串资源Id。
     * @param desc    描述。
     */
    private void concatenateDes(@NonNull Context context, StringBuilder ssb, int resId, String desc) {
        // An empty description adds nothing, so a section with no data leaves no dangling label.
        if (NullUtil.isNull(desc) || NullUtil.isNull(ssb)) {
            return;
        }
        // An asterisk goes in front of every section except the first; for example "AP time:1h"
        // then "traffic:2MB" becomes "AP time:1h*traffic:2MB" (labels come from resources).
        boolean isNull = NullUtil.isNull(ssb.toString());
        if (!isNull) {
            ssb.append(ASTERISK);
        }
        // Each section is written as the resource label, a colon, then the description.
        ssb.append(context.getString(resId)).append(COLON).append(desc);
    }

    /**
     * WLAN AP信号强度分析。
     *
     * @param context        上下文。
     * @param finalStartTime 开始时间。
     * @param isScreenOn     亮灭屏标识。
     * @param threshold      故障树阈值。
     * @return WLAN AP信号强度描述。
     */
    private String analysisWifiSignal(@NonNull Context context, @NonNull String finalStartTime,
                                      boolean isScreenOn, int threshold) {
        // Reads the week of raw WLAN activity records, keyed by a long time value, from which one
        // hour is cut.
        TreeMap<Long, List<RawBackwardWifiActivityDuration>> weekRawWifiActyDurs =
                mDataFromDubai.getRawWifiActyDurWeekListWeekMap();
        if (NullUtil.isNull(weekRawWifiActyDurs)) {
            Log.e(TAG, "weekRawWifiActyDurs is empty or null.");
            return STRING_EMPTY;
        }
        // The hour string is parsed with the same pattern in every analysis method, so all areas
        // cut the same window.
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        // subMap(start, true, end, false) is a half-open window: with T the parsed hour, a key
        // equal to T - 3,600,000 is included and a key equal to T is not.
        NavigableMap<Long, List<RawBackwardWifiActivityDuration>> nvmPackageIdRawWifiDurs =
                weekRawWifiActyDurs.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmPackageIdRawWifiDurs)) {
            return STRING_EMPTY;
        }

        // Each key maps to a list, so the lists in the window are flattened into one before
        // filtering.
        List<RawBackwardWifiActivityDuration> rawBackwardWifiActivityDurations =
                new ArrayList<>();
        Collection<List<RawBackwardWifiActivityDuration>> values = nvmPackageIdRawWifiDurs.values();
        for (List<RawBackwardWifiActivityDuration> value : values) {
            rawBackwardWifiActivityDurations.addAll(value);
        }

        long signalLevelLow = 0;
        long signalLevelMid = 0;
        long signalLevelHigh = 0;
        for (RawBackwardWifiActivityDuration durItem : rawBackwardWifiActivityDurations) {
            if (NullUtil.isNull(durItem)) {
                continue;
            }

            int charge = durItem.getCharge();
            int screen = durItem.getScreen();
            // Only records with charge 0 whose screen flag equals 1 for screen-on or 0 for
            // screen-off are counted; any other screen value never matches.
            if (charge != DEFAULT_VALUE || (isScreenOn ? SCREEN_ON : SCREEN_OFF) != screen) {
                continue;
            }

            // Levels 0 and 1 count as low, 2 and 3 as mid, and 4 as high; the cast to long makes
            // each pair add as long, so the sum does not wrap around as int.
            long levelLow = (long) durItem.getSignalLevel0() + durItem.getSignalLevel1();
            long levelMid = (long) durItem.getSignalLevel2() + durItem.getSignalLevel3();
            int levelHigh = durItem.getSignalLevel4();
            signalLevelLow += levelLow;
            signalLevelMid += levelMid;
            signalLevelHigh += levelHigh;
        }

        // The level totals become one label; an empty total gives an empty string, which skips
        // both the abnormal-hour record and the signal section.
        String wifiSignalDes = getSignalStrengthDes(context, threshold, signalLevelLow,
                signalLevelMid, signalLevelHigh);
        // An hour is marked abnormal by comparing the result with the low-signal resource text, so
        // this test and getSignalStrengthDes must use the same resource.
        if (context.getString(R.string.csmp_signal_low).equals(wifiSignalDes)) {
            // 信号强度低。
            mDateHourWifiSignalLows.put(finalStartTime, RECORD_COUNT);
        }
        return wifiSignalDes;
    }

    /**
     * 获取信号强度描述。
     *
     * @param context         上下文。
     * @param threshold       故障树中的阈值。
     * @param signalLevelLow  信号强度低。
     * @param signalLevelMid  信号强度中。
     * @param signalLevelHigh 信号强度高。
     * @return 信号强度描述。
     */
    private String getSignalStrengthDes(@NonNull Context context, int threshold, long signalLevelLow,
                                        long signalLevelMid, long signalLevelHigh) {
        String wifiSignalDes;
        // Returns empty when no level time was recorded, which also avoids dividing by zero below.
        long totalSignalLevel = signalLevelLow + signalLevelMid + signalLevelHigh;
        if (totalSignalLevel == 0) {
            Log.e(TAG, "wifi total signal rate is 0");
            return STRING_EMPTY;
        }

        // Integer division truncates: low=30, mid=50, high=20 gives 100 * 30 / 100 = 30; low=1 of
        // a total of 3 gives 33, not 33.3.
        int ratio = (int) (RATIO_CONFIG_VALUE * signalLevelLow / totalSignalLevel);
        // A share at or above the threshold wins regardless of mid and high; with threshold 40, a
        // share of 30 falls through to the mid/high comparison.
        if (ratio >= threshold) {
            wifiSignalDes = context.getString(R.string.csmp_signal_low);
        } else {
            // Below the threshold, a tie between mid and high reports mid; in the 30/50/20
            // example, 50 >= 20 gives the mid label.
            if (signalLevelMid >= signalLevelHigh) {
                wifiSignalDes = context.getString(R.string.csmp_signal_mid);
            } else {
                wifiSignalDes = context.getString(R.string.csmp_signal_high);
            }
        }
        return wifiSignalDes;
    }

    /**
     * WIFI在线时长分析方法。
     *
     * @param finalStartTime 开始时间。
     * @param isScreenOn     亮灭屏状态。
     * @return WIFI在线时长描述。
     */
    private String analysisWifiDurationDes(@NonNull String finalStartTime, boolean isScreenOn) {
        // Per-AP records for the week; nothing here filters by app or AP, so every AP record in
        // the hour adds to the total.
        TreeMap<Long, List<DetailedWifiAp>> weekDetailedWifis =
                mDataFromDubai.getDetailedWifiApInWeekMap();
        if (NullUtil.isNull(weekDetailedWifis)) {
            return "";
        }

        // Uses the same half-open hour window as the other analyses.
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<DetailedWifiAp>> nvmPackageIdWifiDuration
                = weekDetailedWifis.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmPackageIdWifiDuration)) {
            return STRING_EMPTY;
        }

        List<DetailedWifiAp> detailedWifi = new ArrayList<>();
        Collection<List<DetailedWifiAp>> values = nvmPackageIdWifiDuration.values();
        for (List<DetailedWifiAp> value : values) {
            detailedWifi.addAll(value);
        }

        long onlineDuration = DEFAULT_LONG_VALUE;
        for (DetailedWifiAp ap : detailedWifi) {
            if (NullUtil.isNull(ap)) {
                continue;
            }

            // Records with a non-zero charge flag are skipped, as in every analysis here.
            int charge = ap.getCharge();
            if (charge != DEFAULT_VALUE) {
                continue;
            }
            // One record holds both screen-on and screen-off time; the flag picks which one to
            // add.
            long duration = isScreenOn ? ap.getScreenOnDuration() : ap.getScreenOffDuration();
            onlineDuration += duration;
        }
        // Once the week map and the window pass their checks, a duration string is returned even
        // when every record was filtered out, with a total of 0.
        return DateUtil.getDurationDes(onlineDuration);
    }

    /**
     * WIFI业务流量分析方法。
     *
     * @param finalStartTime 开始时间。
     * @param appName        应用包名。
     * @param isScreenOn     亮灭屏标识。
     * @return WIFI业务流量描述。
     */
    private String analysisWifiDataDes(@NonNull String finalStartTime, String appName, boolean isScreenOn) {
        // Per-app WLAN traffic records; only entries whose name equals appName add to the total.
        TreeMap<Long, List<DetailedApplicationsWifiData>> weekDetailAppWifiDatas =
                mDataFromDubai.getAppsWifiDataWeekMap();
        if (NullUtil.isNull(weekDetailAppWifiDatas)) {
            return STRING_EMPTY;
        }
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<DetailedApplicationsWifiData>> nvmWifiDatas =
                weekDetailAppWifiDatas.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmWifiDatas)) {
            return STRING_EMPTY;
        }

        List<DetailedApplicationsWifiData> applicationsWifiDatas = new ArrayList<>();
        Collection<List<DetailedApplicationsWifiData>> values = nvmWifiDatas.values();
        for (List<DetailedApplicationsWifiData> wifiDurationsValue : values) {
            applicationsWifiDatas.addAll(wifiDurationsValue);
        }

        // The total is a long while each tx+rx sum below is an int; the running total is passed as
        // is to MathUtils.getDataMbDes for formatting.
        long wifiDataMb = DEFAULT_VALUE;
        for (DetailedApplicationsWifiData data : applicationsWifiDatas) {
            if (NullUtil.isNull(data)) {
                continue;
            }

            int charge = data.getCharge();
            if (charge != DEFAULT_VALUE) {
                continue;
            }

            int screenOnTxBytes = data.getScreenOnTxBytes();
            int screenOnRxBytes = data.getScreenOnRxBytes();
            int screenOffTxBytes = data.getScreenOffTxBytes();
            int screenOffRxBytes = data.getScreenOffRxBytes();
            String name = data.getName();
            // appName is the receiver of equals here, so a record with a null name simply does not
            // match.
            if (appName.equals(name)) {
                int dataValue = isScreenOn ? screenOnTxBytes + screenOnRxBytes
                        : screenOffTxBytes + screenOffRxBytes;
                wifiDataMb += dataValue;
            }
        }
        String wifiDataDes = "";
        // The result is whatever getDataMbDes returns, also when no record matched and the total
        // is 0.
        wifiDataDes = wifiDataDes + MathUtils.getDataMbDes(wifiDataMb);
        return wifiDataDes;
    }

    /**
     * 分析模块类详情，该方法仅获取业务流量分析描述。
     *
     * @param context        上下文。
     * @param finalStartTime 特定小时。
     * @param appName        应用包名。
     * @param isScreenOn     亮灭屏状态。
     * @return 模块类详情描述。
     */
    public String analysisModemDes(@NonNull Context context, @NonNull String finalStartTime,
                                   String appName, boolean isScreenOn) {
        // Unlike the WLAN analysis, only the traffic section is produced here; it is empty when
        // analysisModemDataDes returns an empty string.
        String modemDataDes = analysisModemDataDes(finalStartTime, appName, isScreenOn);
        StringBuilder ssbModemDes = new StringBuilder();
        concatenateDes(context, ssbModemDes, R.string.csmp_used_traffic, modemDataDes);

        return ssbModemDes.toString();
    }

    /**
     * 业务流量分析。
     *
     * @param finalStartTime 特定小时。
     * @param appName        应用包名。
     * @param isScreenOn     亮灭屏状态。
     * @return 业务流量描述。
     */
    private String analysisModemDataDes(@NonNull String finalStartTime, String appName, boolean isScreenOn) {
        // Same steps as analysisWifiDataDes, applied to the modem traffic week map.
        TreeMap<Long, List<DetailedApplicationsModemData>> weekDetailAppModemDatas =
                mDataFromDubai.getAppsModemDataWeekMap();
        if (NullUtil.isNull(weekDetailAppModemDatas)) {
            Log.e(TAG, "modem weekDetailAppModemDatas is null or empty.");
            return STRING_EMPTY;
        }
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<DetailedApplicationsModemData>> nvmModemDatas
                = weekDetailAppModemDatas.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmModemDatas)) {
            return STRING_EMPTY;
        }

        List<DetailedApplicationsModemData> applicationsModemDatas = new ArrayList<>();
        Collection<List<DetailedApplicationsModemData>> values = nvmModemDatas.values();
        for (List<DetailedApplicationsModemData> modemData : values) {
            applicationsModemDatas.addAll(modemData);
        }

        // Adds the tx and rx fields for the chosen screen state of records that have charge 0 and
        // a name equal to appName.
        long dataMb = DEFAULT_VALUE;
        for (DetailedApplicationsModemData data : applicationsModemDatas) {
            if (NullUtil.isNull(data)) {
                continue;
            }

            int charge = data.getCharge();
            if (charge != DEFAULT_VALUE) {
                continue;
            }

            int screenOnTxBytes = data.getScreenOnTxBytes();
            int screenOnRxBytes = data.getScreenOnRxBytes();
            int screenOffTxBytes = data.getScreenOffTxBytes();
            int screenOffRxBytes = data.getScreenOffRxBytes();
            String name = data.getName();
            if (appName.equals(name)) {
                int dataValue = isScreenOn ? screenOnTxBytes + screenOnRxBytes
                        : screenOffTxBytes + screenOffRxBytes;
                dataMb += dataValue;
            }
        }
        String modemDataDes = "";
        // The total goes through the same MathUtils formatter as the WLAN traffic, so both
        // sections read alike.
        modemDataDes = modemDataDes + MathUtils.getDataMbDes(dataMb);
        return modemDataDes;
    }

    /**
     * 屏幕类详情分析，亮屏状态
     *
     * @param context        上下文。
     * @param finalStartTime 开始时间。
     * @return 亮屏屏幕类详情描述。
     */
    private String analyzeDisplayScrOnDes(@NonNull Context context, @NonNull String finalStartTime) {
        // Screen-on brightness uses raw brightness records for the whole device, not per app.
        TreeMap<Long, List<RawBackwardScreenBrigthness>> weekRawBackwardScreenBrigthnesses =
                mDataFromDubai.getRawBackwardScreenBrigthnessWeekMap();
        if (NullUtil.isNull(weekRawBackwardScreenBrigthnesses)) {
            Log.e(TAG, "screenBrightnesses is empty or null.");
            return STRING_EMPTY;
        }
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<RawBackwardScreenBrigthness>> nvmScrBrightnesses =
                weekRawBackwardScreenBrigthnesses.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmScrBrightnesses)) {
            return STRING_EMPTY;
        }
        List<RawBackwardScreenBrigthness> screenBrightnesses = new ArrayList<>();
        Collection<List<RawBackwardScreenBrigthness>> values = nvmScrBrightnesses.values();
        for (List<RawBackwardScreenBrigthness> screenBrightness : values) {
            screenBrightnesses.addAll(screenBrightness);
        }
        // Histogram keyed by brightness value, holding the summed duration at that value; for
        // example two records at 120 lasting 10 and 20 leave 120 -> 30.
        SparseIntArray brightnessMaps = new SparseIntArray(DEFAULT_SIZE);
        for (RawBackwardScreenBrigthness item : screenBrightnesses) {
            int charge = item.getCharge();
            int type = item.getType();
            // Only records with charge 0 and type 0 are kept.
            if (charge != DEFAULT_VALUE || type != DEFAULT_VALUE) {
                continue;
            }

            int brightness = item.getBrightness();
            // Zero or negative brightness is left out of the histogram, so it does not pull the
            // average down.
            if (brightness <= DEFAULT_VALUE) {
                continue;
            }
            int duration = item.getDuration();
            // Missing keys start at DEFAULT_VALUE (0), so the first record at a brightness stores
            // its own duration.
            brightnessMaps.put(brightness, brightnessMaps.get(brightness, DEFAULT_VALUE) + duration);
        }

        // The abnormal-hour check runs before the rank is built, and both parse this string only
        // if it contains digits only.
        String averageDisplayDes = MathUtils.getAverageDes(brightnessMaps);
        // 亮屏屏幕亮度高。
        if (isHighBrightness(averageDisplayDes)) {
            // The hour is recorded when the average exceeds the "mid" threshold, even if the final
            // rank text comes out empty.
            mDateHourDisplayHighs.put(finalStartTime, RECORD_COUNT);
        }

        // 亮屏屏幕亮度等级描述。
        return getScreenOnDisplayDes(context, averageDisplayDes);
    }

    /**
     * 获取亮屏屏幕亮度等级描述。
     *
     * @param context           上下文。
     * @param averageDisplayDes 平均显示描述/亮屏屏幕平均亮度的描述。
     * @return 亮屏屏幕亮度等级描述。
     */
    private String getScreenOnDisplayDes(@NonNull Context context, String averageDisplayDes) {
        // A null, empty or non-numeric average is returned unchanged, so the caller gets no rank
        // label in that case.
        if (NullUtil.isNull(averageDisplayDes) || !TextUtils.isDigitsOnly(averageDisplayDes)) {
            return averageDisplayDes;
        }

        // All four thresholds must exist; if any is missing the plain average is returned with no
        // label.
        boolean hasAll = ThresholdParse.getInstance()
                .isHasAll("brightness_level", new String[]{"low", "mid", "high", "extrem"});
        if (!hasAll) {
            Log.e(TAG, "display thresholds is not obtained from the fault tree.");
            return averageDisplayDes;
        }

        // The thresholds are compared in ascending order, so each one should be at least the one
        // before it for each rank to be reachable.
        int lowDisplay = ThresholdParse.getInstance().getThreshold("brightness_level", "low");
        int midDisplay = ThresholdParse.getInstance().getThreshold("brightness_level", "mid");
        int highDisplay = ThresholdParse.getInstance().getThreshold("brightness_level", "high");
        int extremDisplay = ThresholdParse.getInstance().getThreshold("brightness_level", "extrem");

        // Safe to parse here only because of the digits-only check above.
        int averageDisplay = Integer.parseInt(averageDisplayDes);
        String averageDisplayRank = "";
        // Each test is inclusive on its upper bound: with low=60, mid=120, high=200, extrem=250,
        // an average of 120 is middle and 130 is high.
        if (averageDisplay <= lowDisplay) {
            averageDisplayRank = context.getString(R.string.csmp_low_brightness);
        } else if (averageDisplay <= midDisplay) {
            averageDisplayRank = context.getString(R.string.csmp_middle_brightness);
        } else if (averageDisplay <= highDisplay) {
            averageDisplayRank = context.getString(R.string.csmp_high_brightness);
        } else if (averageDisplay <= extremDisplay) {
            averageDisplayRank = context.getString(R.string.csmp_extreme_brightness);
        } else {
            Log.i(TAG, "average value more than 255.");
        }
        // An average above the extreme threshold leaves the rank empty, and then the method
        // returns an empty string instead of a labelled one.
        if (NullUtil.isNull(averageDisplayRank)) {
            return averageDisplayRank;
        }
        return context.getString(R.string.csmp_light_rank) + COLON + averageDisplayRank;
    }

    /**
     * @return 亮屏高亮度异常日期。
     */
    public List<String> getScreenOnDisplayExceptionDay() {
        // Uses the screen-on high-brightness hours recorded so far, so it reflects only hours
        // already passed through analyzeDisplayScrOnDes.
        return getExceptionDay("high_brightness_times", mDateHourDisplayHighs);
    }

    /**
     * 获取信号强度低的异常日期。
     *
     * @return 信号强度低日期。
     */
    public List<String> getWifiSignalExceptionDate() {
        // Uses the low-signal hours recorded by analysisWifiSignal; it stays empty until that
        // analysis has run with a configured threshold.
        return getExceptionDay("wifi_signal_bad", mDateHourWifiSignalLows);
    }

    /**
     * 获取异常日期。
     *
     * @param faultKey       故障树key键。
     * @param dataDateHourRecords 天-小时单位数据。
     * @return 异常日期。
     */
    private List<String> getExceptionDay(String faultKey,
                                         Map<String, Integer> dataDateHourRecords) {
        // Counts are re-aggregated on each call from the full hour map; nothing in this class
        // removes hours, so they build up over the singleton's life.
        Map<String, Integer> dateExceptionTimes = new HashMap<>(DEFAULT_SIZE);
        if (NullUtil.isNull(dataDateHourRecords)) {
            return Collections.emptyList();
        }
        // Each hour key is turned into its day, and counts are summed per day: two flagged hours
        // on the same day give that day a count of 2.
        for (Map.Entry<String, Integer> entry : dataDateHourRecords.entrySet()) {
            // 天
            String day = DubaiHiViewUtils.dateForIndexByDay(entry.getKey());
            // getOrDefault starts a new day at 0 so that the first hour seen gives the day its own
            // count.
            Integer exceptionTimes = dateExceptionTimes.getOrDefault(day, 0);
            dateExceptionTimes.put(day, exceptionTimes + entry.getValue());
        }
        // The per-day counts and the fault key go to RearrangeUtils.getExceptionData, which builds
        // the returned list of days.
        return RearrangeUtils.getExceptionData(faultKey, dateExceptionTimes);
    }

    /**
     * 是否为高亮度。
     *
     * @param averageDisplayDes 平均显示描述。
     * @return 是返回true，否则返回false。
     */
    private boolean isHighBrightness(String averageDisplayDes) {
        // Same digits-only guard as getScreenOnDisplayDes, so a non-numeric average is never
        // treated as high.
        if (NullUtil.isNull(averageDisplayDes) || !TextUtils.isDigitsOnly(averageDisplayDes)) {
            return false;
        }
        // Only the "mid" threshold is needed; it does not require all four brightness thresholds.
        boolean isHasMid = ThresholdParse.getInstance().isHas("brightness_level", "mid");
        if (!isHasMid) {
            Log.e(TAG, "brightness thresholds is not obtained from the fault tree.");
            return false;
        }
        int midDisplay = ThresholdParse.getInstance().getThreshold("brightness_level", "mid");
        int averageDisplay = Integer.parseInt(averageDisplayDes);

        // Strictly above mid counts as high, so the high and extreme ranks are both flagged: with
        // mid=120, 120 is not flagged and 121 is.
        return averageDisplay > midDisplay;
    }

    /**
     * 屏幕类详情分析，灭屏状态。
     *
     * @param finalStartTime 开始时间。
     * @param appName        应用包名。
     * @param context        上下文。
     * @return 灭屏类详情描述。
     */
    private String analyzeDisplayScrOffDes(@NonNull Context context, @NonNull String finalStartTime,
                                           @NonNull String appName) {
        // Screen-off display time is read per app from the applications-display week map.
        TreeMap<Long, List<DetailedApplicationsDisplay>> weekDetailAppDisplay =
                mDataFromDubai.getDetailedApplicationsDisplayWeekMap();
        if (NullUtil.isNull(weekDetailAppDisplay)) {
            Log.e(TAG, "weekDetailAppDisplay is empty or null.");
            return STRING_EMPTY;
        }
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<DetailedApplicationsDisplay>> nvmScrOffDisplay
                = weekDetailAppDisplay.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmScrOffDisplay)) {
            Log.e(TAG, "weekDetailAppDisplay without cast in duration.");
            return STRING_EMPTY;
        }

        List<DetailedApplicationsDisplay> appDisplays = new ArrayList<>();
        Collection<List<DetailedApplicationsDisplay>> values = nvmScrOffDisplay.values();
        for (List<DetailedApplicationsDisplay> value : values) {
            appDisplays.addAll(value);
        }

        // Sums duration for records with charge 0 whose name equals appName; if nothing matches,
        // the total stays 0.
        int standbyTime = DEFAULT_VALUE;
        for (DetailedApplicationsDisplay app : appDisplays) {
            String name = app.getName();
            int duration = app.getDuration();
            int charge = app.getCharge();
            if (charge != DEFAULT_VALUE) {
                continue;
            }
            // appName is the receiver here, so a caller passing null would fail on the first
            // record with charge 0.
            if (!appName.equals(name)) {
                continue;
            }
            standbyTime = standbyTime + duration;
        }
        // Once the week map and window checks pass, the labelled duration is always returned, even
        // for a total of 0.
        String screenOffDuration = DateUtil.getDurationDes(standbyTime);
        String screenOffDesTemplate = context.getString(R.string.csmp_screen_off_duration);
        return screenOffDesTemplate + COLON + screenOffDuration;
    }

    /**
     * 音频类详情分析。
     *
     * @param context        上下文资源。
     * @param finalStartTime 开始时间。
     * @param isScreenOn     亮灭屏标识。
     * @return 音频类详情描述。
     */
    public String analysisAudioDes(@Nullable Context context, @NonNull String finalStartTime,
                                   boolean isScreenOn) {
        // The week map is fetched before the context check, but both are checked together before
        // any use.
        TreeMap<Long, List<RawForwardAudioVolume>> weekRawForwardAudioVolumes =
                mDataFromDubai.getRawForwardAudioVolumeWeekMap();
        // Context is marked nullable for this method only, so it is checked here before the label
        // lookup at the end.
        if (NullUtil.isNull(context) || NullUtil.isNull(weekRawForwardAudioVolumes)) {
            Log.e(TAG, "context or weekRawForwardAudioVolumes is empty or null.");
            return "";
        }

        // Same half-open hour window as the other analyses.
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<RawForwardAudioVolume>> nvmRawForwardAudioVolumes =
                weekRawForwardAudioVolumes.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmRawForwardAudioVolumes)) {
            return STRING_EMPTY;
        }

        List<RawForwardAudioVolume> rawForwardAudioVolumes = new ArrayList<>();
        Collection<List<RawForwardAudioVolume>> values = nvmRawForwardAudioVolumes.values();
        for (List<RawForwardAudioVolume> forwardAudioVolumes : values) {
            rawForwardAudioVolumes.addAll(forwardAudioVolumes);
        }

        // Histogram keyed by volume, holding the summed playback duration at that volume.
        SparseIntArray integerArray = new SparseIntArray(DEFAULT_SIZE);
        for (RawForwardAudioVolume audioVolumeItem : rawForwardAudioVolumes) {
            boolean isFilter = isFilter(isScreenOn, audioVolumeItem);
            if (!isFilter) {
                continue;
            }

            // Each record's span is computed from its formatted start and end strings at second
            // precision.
            long startTimeLong = DateUtil.dateStr2Lng(audioVolumeItem.getFormattedStartTime(),
                    "yyyy-MM-dd HH:mm:ss");
            long endTimeLong = DateUtil.dateStr2Lng(audioVolumeItem.getFormattedEndTime(),
                    "yyyy-MM-dd HH:mm:ss");
            // The difference is in the unit that dateStr2Lng returns for both strings; spans of
            // zero or less are dropped by isParamValid.
            long timeDuration = endTimeLong - startTimeLong;
            int volume = audioVolumeItem.getVolume();
            boolean paramValid = isParamValid(timeDuration, volume);
            if (!paramValid) {
                continue;
            }

            // The duration is added to the existing value for the volume and cast to int before it
            // is stored.
            int putValue = (int) (timeDuration + integerArray.get(volume, 0));
            integerArray.put(volume, putValue);
        }

        // The average text comes from MathUtils.getAverageDes; if it is null or empty, no label is
        // returned.
        String averageVolume = MathUtils.getAverageDes(integerArray);
        String audioDes = "";
        if (NullUtil.isNull(averageVolume)) {
            return STRING_EMPTY;
        }

        audioDes += context.getString(R.string.csmp_average_volume) + COLON + averageVolume;
        return audioDes;
    }

    /**
     * 判断数据是否有效。
     *
     * @param timeDuration 音量时长。
     * @param volume       音量。
     * @return true 有效，false 无效。
     */
    private boolean isParamValid(long timeDuration, int volume) {
        // A record counts only when both its volume and its duration are positive.
        return !(volume <= DEFAULT_VALUE || timeDuration <= DEFAULT_LONG_VALUE);
    }

    /**
     * 判断音量数据是否满足条件。
     *
     * @param isScreenOn        亮灭屏。
     * @param audioVolumeBackup 音量数据。
     * @return true 满足，false 不满足。
     */
    private boolean isFilter(boolean isScreenOn, RawForwardAudioVolume audioVolumeBackup) {
        // Null records are rejected here, which covers the null check the caller's loop does not
        // make.
        if (NullUtil.isNull(audioVolumeBackup)) {
            return false;
        }

        int charge = audioVolumeBackup.getCharge();
        int state = audioVolumeBackup.getState();
        // Requires charge 0, a state equal to SCREEN_ON (1), and a screen flag that matches the
        // requested state.
        return charge == DEFAULT_VALUE && state == SCREEN_ON
                && (isScreenOn ? SCREEN_ON : SCREEN_OFF) == audioVolumeBackup.getScreen();
    }

    /**
     * 摄像头类详情分析。
     *
     * @param context        上下文资源。
     * @param finalStartTime 开始时间。
     * @param appName        应用包名。
     * @param cameraId       摄像头ID。
     * @param isScreenOn     亮灭屏标识。
     * @return 摄像头类详情描述。
     */
    public String analysisCameraDes(@NonNull Context context, @NonNull String finalStartTime, String appName,
                                    int cameraId, boolean isScreenOn) {
        // Camera records are filtered by app name and by camera id.
        TreeMap<Long, List<DetailedApplicationsCamera>> weekDetailedAppCameras =
                mDataFromDubai.getDetailedAppsCameraWeekMap();
        if (NullUtil.isNull(weekDetailedAppCameras)) {
            Log.e(TAG, "weekDetailedAppCameras is empty or null.");
            return "";
        }
        long time = DateUtil.dateStr2Lng(finalStartTime, "yyyy-MM-dd HH");
        Long start = time - ONE_HOUR_TO_MILLISECOND;
        Long end = time;
        NavigableMap<Long, List<DetailedApplicationsCamera>> nvmDetailedAppCameras =
                weekDetailedAppCameras.subMap(start, true, end, false);
        if (NullUtil.isNull(nvmDetailedAppCameras)) {
            return STRING_EMPTY;
        }

        List<DetailedApplicationsCamera> cameras = new ArrayList<>();
        Collection<List<DetailedApplicationsCamera>> values = nvmDetailedAppCameras.values();
        for (List<DetailedApplicationsCamera> camera : values) {
            cameras.addAll(camera);
        }

        // The running total is int while each duration is long; each addition is cast back to int.
        int cameraDuration = DEFAULT_VALUE;
        for (DetailedApplicationsCamera item : cameras) {
            if (NullUtil.isNull(item)) {
                continue;
            }

            int charge = item.getCharge();
            if (charge != DEFAULT_VALUE) {
                continue;
            }

            // Only the requested camera id counts, so time on other cameras of the same app is
            // left out.
            int id = item.getCameraId();
            if (id != cameraId) {
                continue;
            }

            // appName is the receiver, so records with a null name are skipped rather than
            // matched.
            if (!appName.equals(item.getName())) {
                continue;
            }

            long screenOnDuration = item.getScreenOnDuration();
            long screenOffDuration = item.getScreenOffDuration();
            long duration = isScreenOn ? screenOnDuration : screenOffDuration;
            // The flag picks screen-on or screen-off time from the same record.
            cameraDuration = (int) (cameraDuration + duration);

        }
        // The label is always returned with a duration, which is 0 when no record matched.
        String cameraDes = context.getString(R.string.csmp_camera_duration);
        return cameraDes + COLON + DateUtil.getDurationDes(cameraDuration);
    }
}
