/*
 * Groups hiview GPS events into per-day lists of parsed records. Each public method picks one
 * event list out of the incoming map by its index key (connect, location or exception), returns an
 * empty map when that list is absent, and otherwise hands the list to a private helper. The
 * helpers drop events that have no parameter JSON, build one record per event and file it under a
 * day string, creating each day's list the first time that day appears. Day keys come from the
 * event occurrence time, except for location records, which take their day from the record's own
 * stop time.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hiview获取gps导航信息
 */
public class ObtainGps {
    /**
     * Only an initial-capacity hint for the day map and for each day's list; more days or records
     * still fit.
     */
    private static final int DEFAULT_SIZE = 30;
    private static final String TAG = "ObtainGps";

    /**
     * Not instantiable; all access goes through the static methods.
     */
    private ObtainGps() {
    }

    /**
     * getGpsConnectCount
     *
     * @param context     Context
     * @param listEvents listEvents
     */
    public static Map<String, List<GpsGnssRecord>> getGpsConnectCount(@Nullable Context context,
        @NonNull Map<Integer, List<Event>> listEvents) {
        // Covers a null or empty map, a missing key and a null or empty list, as NullUtil.isNull
        // judges them; the empty map returned is immutable, so callers must not add to it.
        if (NullUtil.isNull(listEvents)
                || !listEvents.containsKey(HiViewUtil.GPS_INDEX_CONNECT)
                || NullUtil.isNull(listEvents.get(HiViewUtil.GPS_INDEX_CONNECT))) {
            return Collections.emptyMap();
        }
        return obtainGnssRecordByDayMap(listEvents.get(HiViewUtil.GPS_INDEX_CONNECT));
    }

    /**
     * Keys are day strings in HashMap order, not sorted; events that share a day keep their input
     * order within that day's list.
     */
    private static Map<String, List<GpsGnssRecord>> obtainGnssRecordByDayMap(List<Event> listEvents) {
        Map<String, List<GpsGnssRecord>> gnssRecordMap = new HashMap<>(DEFAULT_SIZE);
        for (Event event: listEvents) {
            // Events without parameter JSON are dropped, since the record is built from it.
            JSONObject paramJson = event.getParamJson().orElse(null);
            if (paramJson == null) {
                continue;
            }

            // Without an occurrence time there is no day key, so the event is skipped.
            final String occurTime = event.getOccurrenceTime();
            if (NullUtil.isNull(occurTime)) {
                continue;
            }

            GpsGnssRecord gpsGnssRecord = new GpsGnssRecord(paramJson);
            String day = DubaiHiViewUtils.dateForIndexByDay(occurTime);
            // Creates a day's list on first sight so the add below never meets a missing key.
            if (!gnssRecordMap.containsKey(day)) {
                gnssRecordMap.put(day, new ArrayList<>(DEFAULT_SIZE));
            }
            gnssRecordMap.get(day).add(gpsGnssRecord);
        }
        return gnssRecordMap;
    }

    /**
     * Same guard as the other two entry points but for location events; no day-count limit is
     * applied here, so every event with parameters and a positive stop time is grouped.
     */
    public static Map<String, List<GpsCommercialRecord>> getTenDayGpsCn0(@Nullable Context context,
        @NonNull Map<Integer, List<Event>> listEvents) {
        if (NullUtil.isNull(listEvents)
            || !listEvents.containsKey(HiViewUtil.GPS_INDEX_LOCATION)
            || NullUtil.isNull(listEvents.get(HiViewUtil.GPS_INDEX_LOCATION))) {
            return Collections.emptyMap();
        }
        return obtainCommercialRecordByDayMap(listEvents.get(HiViewUtil.GPS_INDEX_LOCATION));
    }

    private static Map<String, List<GpsCommercialRecord>> obtainCommercialRecordByDayMap(List<Event> listEvents) {
        Map<String, List<GpsCommercialRecord>> gnssRecordMap = new HashMap<>(DEFAULT_SIZE);
        for (Event event: listEvents) {
            JSONObject paramJson = event.getParamJson().orElse(null);
            if (paramJson == null) {
                continue;
            }
            // The record is parsed before the day is known because the day comes from its stop
            // time, not from the event's occurrence time.
            GpsCommercialRecord gpsCommercialRecord = new GpsCommercialRecord(paramJson);
            long stopTime = gpsCommercialRecord.getStopTime();
            // A stop time of zero or below gives no usable date, so the record is dropped.
            if (stopTime <= 0) {
                continue;
            }
            // Stop time is first rendered as a yyyy/MM/dd string and then passed through
            // formatDateForGps to form the key, so two stops on the same calendar day share one
            // list.
            String day = DubaiHiViewUtils.formatDateForGps(
                 DateUtil.getDateString(stopTime, "yyyy/MM/dd"), "yyyy/MM/dd");
            if (!gnssRecordMap.containsKey(day)) {
                gnssRecordMap.put(day, new ArrayList<>(DEFAULT_SIZE));
            }
            gnssRecordMap.get(day).add(gpsCommercialRecord);
        }
        return gnssRecordMap;
    }

    /**
     * get gps error count
     *
     * @param context     Context
     * @param listEvents listEvents
     */
    public static Map<String, List<GpsGnssErrorRecord>> getGpsErrorCount(@Nullable Context context,
        @NonNull Map<Integer, List<Event>> listEvents) {
        if (NullUtil.isNull(listEvents)
                || !listEvents.containsKey(HiViewUtil.GPS_INDEX_EXCEPTION)
                || NullUtil.isNull(listEvents.get(HiViewUtil.GPS_INDEX_EXCEPTION))) {
            return Collections.emptyMap();
        }
        return obtainGnssExceptionRecordMap(listEvents.get(HiViewUtil.GPS_INDEX_EXCEPTION));
    }

    /**
     * Mirrors the connect grouping, with error records in place of connection records.
     */
    private static Map<String, List<GpsGnssErrorRecord>> obtainGnssExceptionRecordMap(List<Event> listEvents) {
        Map<String, List<GpsGnssErrorRecord>> gnssRecordMap = new HashMap<>(DEFAULT_SIZE);
        for (Event event: listEvents) {
            JSONObject paramJson = event.getParamJson().orElse(null);
            if (paramJson == null) {
                continue;
            }

            final String occurTime = event.getOccurrenceTime();
            if (NullUtil.isNull(occurTime)) {
                continue;
            }

            GpsGnssErrorRecord gpsGnssRecord = new GpsGnssErrorRecord(paramJson);
            String day = DubaiHiViewUtils.dateForIndexByDay(occurTime);
            if (!gnssRecordMap.containsKey(day)) {
                gnssRecordMap.put(day, new ArrayList<>(DEFAULT_SIZE));
            }
            gnssRecordMap.get(day).add(gpsGnssRecord);
        }
        return gnssRecordMap;
    }
}
