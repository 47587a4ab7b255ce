/*
 * Builds a one-time summary of the past week's scene settings from the Dubai power data: Wi-Fi
 * hotspot, Wi-Fi P2P GO, screen-off AOD, wireless reverse charging, OTG and max-volume audio. The
 * private constructor fetches each week's data through ObtainChartDataFromDubai and passes it to
 * one handler per scene. Each handler groups raw records by day, sums durations (and energy where
 * present), converts them with RearrangeUtils, and appends one SettingInfoCheckRecord to the
 * shared list. The AOD, P2P GO and max-audio handlers also store their exception dates. All of
 * this runs once inside getInstance, and the getters only return the stored results.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重整Dubai中用户对场景设置的的相关数据
 */
public class DubaiSettingInfoRearrange {
    /**
     * Log tag shared by this class's error messages.
     */
    private static final String TAG = "DubaiSettingInfoRearrange";
    /**
     * AOD display records match only when their name equals this string exactly, asterisks
     * included.
     */
    private static final String NAME_SCREEN_OFF_AOD = "*screen_off_aod*";
    private static final String SCREEN_OFF_AOD = "screen_off_aod";
    private static final String SYMBOL = "*";
    /**
     * Records are counted only when their charge field equals this value.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final long DEFAULT_LONG_VALUE = 0L;
    private static final int DEFAULT_SIZE = 6;
    /**
     * MAX_AUDIO_STATE, MAX_AUDIO_STREAM and the inclusive volume band
     * MAX_AUDIO_LOW..MAX_AUDIO_HIGH (13 to 15) are the filters a volume record must pass before
     * its time is counted.
     */
    private static final int MAX_AUDIO_STATE = 1;
    private static final int MAX_AUDIO_STREAM = 3;
    private static final int MAX_AUDIO_HIGH = 15;
    private static final int MAX_AUDIO_LOW = 13;
    private static final int DISCHARGE_STATE = 0;
    /**
     * A record with START_STATE opens a session and one with END_STATE closes it; both the OTG and
     * reverse-charge pairing loops use these values.
     */
    private static final int START_STATE = 1;
    private static final int END_STATE = 0;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DubaiSettingInfoRearrange sDubaiSettingInfoRearrange = null;
    /**
     * Records in the order the constructor calls the handlers; each handler adds at most one
     * entry. This list stays null if the constructor got a null context.
     */
    private List<SettingInfoCheckRecord> mAllSettingInfoRecords;
    /**
     * The three exception-date lists stay null when the matching handler returns early on null
     * input, so the getters may return null.
     */
    private List<String> mMaxAudioExDates;
    private List<String> mAodExDates;
    private List<String> mWifiP2pExDates;

    private DubaiSettingInfoRearrange(Context context) {
        // With a null context the instance is still created, but every field stays unset.
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null.");
            return;
        }
        mAllSettingInfoRecords = new ArrayList<>(DEFAULT_SIZE);
        ObtainChartDataFromDubai obtainChartDataFromDubai =
            ObtainChartDataFromDubai.getInstance(context);
        // Call order fixes the order of entries in mAllSettingInfoRecords: hotspot, P2P GO, AOD,
        // reverse charge, OTG, max audio.
        handleWifiApFromDatabase(obtainChartDataFromDubai.getDetailedWifiApInWeekMap());
        handleWifiP2pGoFromDatabase(obtainChartDataFromDubai.getDetailedWifiP2pWeekList());
        handleAodFromDatabase(obtainChartDataFromDubai.getDetailedApplicationsDisplayWeekMap());
        handleReverseCharging(obtainChartDataFromDubai.getRawReverseChargeWeekList());
        handleOtgFromDatabase(obtainChartDataFromDubai.getRawUsbDeviceWeekList());
        handleMaxAudioFromDatabase(obtainChartDataFromDubai.getRawForwardAudioVolumeWeekMap());
    }

    private void handleReverseCharging(List<RawWirelessReverseCharge> weekList) {
        if (NullUtil.isNull(weekList)) {
            return;
        }
        // First bucket the records by day, then pair start and end events within each day, so
        // pairs never span two days.
        Map<String, List<RawWirelessReverseCharge>> rawDayDataMap = new HashMap<>(16);
        Map<String, Long> durations = new HashMap<>(16);
        for (RawWirelessReverseCharge rawWirelessReverseCharge : weekList) {
            String date = DubaiHiViewUtils.dateForIndexByDay(rawWirelessReverseCharge.
                getFormattedTimestamp());
            // Using getOrDefault and then put stores a newly created list the first time a day
            // appears.
            List<RawWirelessReverseCharge> tempList =
                rawDayDataMap.getOrDefault(date, new ArrayList<>(16));
            tempList.add(rawWirelessReverseCharge);
            rawDayDataMap.put(date, tempList);
        }
        for (Map.Entry<String, List<RawWirelessReverseCharge>> perOtgHistoryItems : rawDayDataMap
            .entrySet()) {
            List<RawWirelessReverseCharge> dayOtgs = perOtgHistoryItems.getValue();
            // Pairing in analiseWirelessReCharge depends on the records being in timestamp order.
            dayOtgs.sort(Comparator.comparingLong(RawWirelessReverseCharge::getTimestamp));
            analiseWirelessReCharge(dayOtgs, durations);
        }
        // The durations are in milliseconds here and become whole minutes per day; no energy is
        // recorded for this scene.
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        addAllSettingInfoList(R.string.csmp_setting_info_wireless_charge,
            convertDurationMin, null);
    }

    /**
     * Pairs each start event with the next end event and adds their gap to durations. The gap is
     * keyed by the day of the record that completes the pair. Either timestamp returns to 0 after
     * a pair is counted.
     */
    private void analiseWirelessReCharge(List<RawWirelessReverseCharge>
                                             weekList, Map<String, Long> durations) {
        if (NullUtil.isNull(weekList)) {
            return;
        }
        long startTime = DEFAULT_LONG_VALUE;
        long endTime = DEFAULT_LONG_VALUE;
        for (RawWirelessReverseCharge rawWirelessReverseCharge : weekList) {
            long timestamp = rawWirelessReverseCharge.getTimestamp();
            String date = DubaiHiViewUtils.dateForIndexByDay(rawWirelessReverseCharge.
                getFormattedTimestamp());
            int state = rawWirelessReverseCharge.getStatus();
            if (state == START_STATE) {
                startTime = timestamp;
            }
            if (state == END_STATE) {
                endTime = timestamp;
            }
            // An end that comes before any start is skipped, and a later end overwrites it. For
            // status 0 at 500, 1 at 1000 and 0 at 2000, the first check fails because 500 < 1000,
            // and then 2000 - 1000 = 1000 ms is added.
            if (startTime == DEFAULT_LONG_VALUE || endTime == DEFAULT_LONG_VALUE ||
                endTime < startTime) {
                continue;
            }
            long duration = endTime - startTime;
            duration += durations.getOrDefault(date, DEFAULT_LONG_VALUE);
            durations.put(date, duration);
            startTime = DEFAULT_LONG_VALUE;
            endTime = DEFAULT_LONG_VALUE;
        }

    }

    private void handleOtgFromDatabase(List<RawUsbDevice> weekList) {
        if (NullUtil.isNull(weekList)) {
            return;
        }
        Map<String, List<RawUsbDevice>> rawDayDataMap = new HashMap<>(16);
        Map<String, Long> durations = new HashMap<>(16);
        for (RawUsbDevice rawUsbDevice : weekList) {
            // Records are bucketed by product string, not by day. Each product's events are sorted
            // and paired separately, while the resulting time is still summed under the event's
            // day.
            String dayIndex = rawUsbDevice.getProduct();
            List<RawUsbDevice> perDayList = rawDayDataMap.get(dayIndex);
            if (perDayList == null) {
                perDayList = new ArrayList<>(16);
            }
            perDayList.add(rawUsbDevice);
            rawDayDataMap.put(dayIndex, perDayList);
        }
        for (Map.Entry<String, List<RawUsbDevice>> perOtgHistoryItems : rawDayDataMap.entrySet()) {
            List<RawUsbDevice> dayOtgs = perOtgHistoryItems.getValue();
            dayOtgs.sort(Comparator.comparingLong(RawUsbDevice::getTimestamp));
            analiseOtg(dayOtgs, durations);
        }
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        addAllSettingInfoList(R.string.csmp_setting_info_otg, convertDurationMin, null);
    }

    /**
     * Uses the same pairing rules as analiseWirelessReCharge, with getState as the event type. For
     * state 1 at 1000 followed by state 0 at 4000, 3000 ms is added to that day.
     */
    private void analiseOtg(List<RawUsbDevice> rawUsbDevices, Map<String, Long> durations) {
        if (NullUtil.isNull(rawUsbDevices)) {
            Log.e(TAG, "rawUsbDevices is null or empty.");
            return;
        }
        long startTime = DEFAULT_LONG_VALUE;
        long endTime = DEFAULT_LONG_VALUE;
        for (RawUsbDevice rawUsbDevice : rawUsbDevices) {
            long timestamp = rawUsbDevice.getTimestamp();
            String date = DubaiHiViewUtils.dateForIndexByDay(rawUsbDevice.getFormattedTimestamp());
            int state = rawUsbDevice.getState();
            if (state == START_STATE) {
                startTime = timestamp;
            }
            if (state == END_STATE) {
                endTime = timestamp;
            }
            if (startTime == DEFAULT_LONG_VALUE || endTime == DEFAULT_LONG_VALUE ||
                endTime < startTime) {
                continue;
            }
            long duration = endTime - startTime;
            duration += durations.getOrDefault(date, DEFAULT_LONG_VALUE);
            durations.put(date, duration);
            startTime = DEFAULT_LONG_VALUE;
            endTime = DEFAULT_LONG_VALUE;
        }
    }

    private void handleMaxAudioFromDatabase(Map<Long, List<RawForwardAudioVolume>> rawLastWeekMap) {
        if (NullUtil.isNull(rawLastWeekMap)) {
            return;
        }
        // The map's per-key lists are flattened into one week list; the keys themselves are not
        // used.
        List<RawForwardAudioVolume> weekList = new ArrayList<>();
        for (List<RawForwardAudioVolume> items : rawLastWeekMap.values()) {
            weekList.addAll(items);
        }
        Map<String, Long> durations = new HashMap<>(16);
        for (RawForwardAudioVolume rawForwardAudioVolume : weekList) {
            // Each record must pass three filters in turn: charge must be 0, state and stream must
            // match the max-audio values, and volume must lie in the inclusive 13 to 15 band.
            if (rawForwardAudioVolume.getCharge() != DEFAULT_VALUE) {
                continue;
            }
            if (rawForwardAudioVolume.getState() != MAX_AUDIO_STATE ||
                rawForwardAudioVolume.getStream() != MAX_AUDIO_STREAM) {
                continue;
            }
            if (rawForwardAudioVolume.getVolume() < MAX_AUDIO_LOW ||
                rawForwardAudioVolume.getVolume() > MAX_AUDIO_HIGH) {
                continue;
            }
            String start = rawForwardAudioVolume.getFormattedStartTime();
            String end = rawForwardAudioVolume.getFormattedEndTime();
            String day = DubaiHiViewUtils.dateForIndexByDay(start);
            // The duration is the end minus the start, both parsed with the full date-time
            // pattern, and it is credited to the start's day. A negative result, meaning the end
            // is before the start, is dropped.
            long duration = DateUtil.dateStr2Lng(end, "yyyy-MM-dd HH:mm:ss")
                - DateUtil.dateStr2Lng(start, "yyyy-MM-dd HH:mm:ss");
            if (duration < 0) {
                continue;
            }
            duration = durations.getOrDefault(day, DEFAULT_LONG_VALUE) + duration;
            durations.put(day, duration);
        }
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        addAllSettingInfoList(R.string.csmp_setting_info_max_audio, convertDurationMin, null);
        // Dates whose minutes exceed the max_audio threshold from ThresholdParse. The result holds
        // at most the latest such day.
        mMaxAudioExDates = RearrangeUtils.getExceptionData("max_audio", convertDurationMin);
    }

    private void handleAodFromDatabase(Map<Long, List<DetailedApplicationsDisplay>> list) {
        if (NullUtil.isNull(list)) {
            return;
        }
        List<DetailedApplicationsDisplay> weekList = new ArrayList<>();
        for (List<DetailedApplicationsDisplay> detailedApplicationsDisplay : list.values()) {
            weekList.addAll(detailedApplicationsDisplay);
        }
        Map<String, Long> durations = new HashMap<>(16);
        Map<String, Long> energys = new HashMap<>(16);
        for (DetailedApplicationsDisplay detailedApplicationsDisplay : weekList) {
            // Only uncharged records whose name is exactly the screen-off AOD marker are summed.
            if (detailedApplicationsDisplay.getCharge() != DEFAULT_VALUE) {
                continue;
            }
            boolean equals = NAME_SCREEN_OFF_AOD.equals
                (detailedApplicationsDisplay.getName());
            if (!equals) {
                continue;
            }
            String day = DubaiHiViewUtils.dateForIndexByDay(detailedApplicationsDisplay.
                getFormattedStartTime());
            long durTime = detailedApplicationsDisplay.getDuration();
            durTime = durations.getOrDefault(day, DEFAULT_LONG_VALUE) + durTime;
            durations.put(day, durTime);
            // Energy is summed per day alongside duration and converted by
            // RearrangeUtils.convertEnergyMah, which divides by 3600.
            long energy = detailedApplicationsDisplay.getEnergy();
            energy = energys.getOrDefault(day, DEFAULT_LONG_VALUE) + energy;
            energys.put(day, energy);
        }
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        Map<String, Long> convertEnergyMah = RearrangeUtils.convertEnergyMah(energys);
        addAllSettingInfoList(R.string.csmp_setting_info_aod,
            convertDurationMin, convertEnergyMah);
        // The AOD exception dates use the aod threshold key.
        mAodExDates = RearrangeUtils.getExceptionData("aod", convertDurationMin);
    }

    private void handleWifiP2pGoFromDatabase(List<DetailedComponentWifiP2pGo> weekList) {
        if (NullUtil.isNull(weekList)) {
            return;
        }
        Map<String, Long> durations = new HashMap<>(16);
        Map<String, Long> energys = new HashMap<>(16);
        for (DetailedComponentWifiP2pGo detailedComponentWifiP2pGo : weekList) {
            // Only uncharged records count. Screen-on and screen-off duration are added together,
            // as are the two energies, per start day.
            if (detailedComponentWifiP2pGo.getCharge() != DEFAULT_VALUE) {
                continue;
            }
            String day = DubaiHiViewUtils.dateForIndexByDay(detailedComponentWifiP2pGo.getFormattedStartTime());
            long durTime = detailedComponentWifiP2pGo.getScreenOnDuration() + detailedComponentWifiP2pGo.getScreenOffDuration();
            durTime = durations.getOrDefault(day, DEFAULT_LONG_VALUE) + durTime;
            durations.put(day, durTime);
            long energy = detailedComponentWifiP2pGo.getScreenOnEnergy() + detailedComponentWifiP2pGo.getScreenOffEnergy();
            energy = energys.getOrDefault(day, DEFAULT_LONG_VALUE) + energy;
            energys.put(day, energy);
        }
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        Map<String, Long> convertEnergyMah = RearrangeUtils.convertEnergyMah(energys);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_p2p,
            convertDurationMin, convertEnergyMah);
        // The P2P GO exception dates use the wifi_p2p_go threshold key.
        mWifiP2pExDates = RearrangeUtils.getExceptionData("wifi_p2p_go", convertDurationMin);
    }

    private void handleWifiApFromDatabase(Map<Long, List<DetailedWifiAp>> rawLastWeekMap) {
        if (NullUtil.isNull(rawLastWeekMap)) {
            return;
        }
        List<DetailedWifiAp> weekList = new ArrayList<>();
        for (List<DetailedWifiAp> detailedWifiApList : rawLastWeekMap.values()) {
            weekList.addAll(detailedWifiApList);
        }
        Map<String, Long> durations = new HashMap<>(16);
        Map<String, Long> energys = new HashMap<>(16);
        // Unlike the other detailed handlers, this one has no charge filter: every hotspot record
        // is counted. No exception dates are computed for hotspot.
        for (DetailedWifiAp detailedWifiAp : weekList) {
            String day = DubaiHiViewUtils.dateForIndexByDay(
                detailedWifiAp.getFormattedStartTime());
            long durTime = detailedWifiAp.getScreenOnDuration() + detailedWifiAp.getScreenOffDuration();
            durTime = durations.getOrDefault(day, DEFAULT_LONG_VALUE) + durTime;
            durations.put(day, durTime);
            long energy = detailedWifiAp.getScreenOnEnergy() + detailedWifiAp.getScreenOffEnergy();
            energy = energys.getOrDefault(day, DEFAULT_LONG_VALUE) + energy;
            energys.put(day, energy);
        }
        Map<String, Integer> convertDurationMin = RearrangeUtils.convertDurationMin(durations);
        Map<String, Long> convertEnergyMah = RearrangeUtils.convertEnergyMah(energys);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_ap,
            convertDurationMin, convertEnergyMah);
    }

    /**
     * Wraps one scene's per-day minutes, and optional per-day energy, into a record. energys is
     * null for the reverse-charge, OTG and max-audio scenes.
     */
    private void addAllSettingInfoList(int resId, Map<String, Integer> durations,
                                       Map<String, Long> energys) {
        if (NullUtil.isNull(durations)) {
            return;
        }
        SettingInfoCheckRecord settingInfoCheckRecord = new SettingInfoCheckRecord();
        settingInfoCheckRecord.setResId(resId);
        settingInfoCheckRecord.setDurations(durations);
        settingInfoCheckRecord.setEnergys(energys);
        mAllSettingInfoRecords.add(settingInfoCheckRecord);
    }

    /**
     * 保证线程安全的获取本类单例对象
     *
     * @param context - Android 环境上下文
     * @return 单例指针
     */
    public static DubaiSettingInfoRearrange getInstance(Context context) {
        // Double-checked locking: only the first caller's context is used, and later contexts are
        // ignored. The data is computed once and never refreshed.
        if (sDubaiSettingInfoRearrange == null) {
            synchronized (DubaiSettingInfoRearrange.class) {
                if (sDubaiSettingInfoRearrange == null) {
                    sDubaiSettingInfoRearrange = new DubaiSettingInfoRearrange(context);
                }
            }
        }
        return sDubaiSettingInfoRearrange;
    }

    /**
     * 从上周的场景设置信息中获取最大音频异常的日期
     *
     * @return 日期列表
     */
    public List<String> getMaxAudioExDate() {
        return mMaxAudioExDates;
    }

    /**
     * 从上周的场景设置信息中获取灭屏AOD异常的日期
     *
     * @return 日期列表
     */
    public List<String> getAodExDate() {
        return mAodExDates;
    }

    /**
     * 从上周的场景设置信息中获取互传GO异常的日期
     *
     * @return 日期列表
     */
    public List<String> getWifiP2pExDate() {
        return mWifiP2pExDates;
    }

    /**
     * 从上周的场景设置信息中获取所有经过重新编排的数据
     *
     * @return 场景设置 记录列表
     */
    public List<SettingInfoCheckRecord> getAllSettingInfoRecords() {
        // Returns an empty list rather than null when construction ran without a context.
        if (NullUtil.isNull(mAllSettingInfoRecords)) {
            return Collections.emptyList();
        }
        return mAllSettingInfoRecords;
    }
}
