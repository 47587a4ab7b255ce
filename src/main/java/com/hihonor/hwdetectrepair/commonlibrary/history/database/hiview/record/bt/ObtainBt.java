/*
 * Turns HiView Bluetooth events into per-day lists of records: KPI events become BtRecord objects
 * and exception events become BtExceptionRecord objects, each keyed by the day of the event's
 * occurrence time. The public methods pick the event list for their event id from the map grouped
 * by id. They return an immutable empty map when that list is absent or empty, and otherwise hand
 * the list to a private builder that parses and groups it. The two paths differ only in the record
 * type they build.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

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
 * 将蓝牙事件整理为按日期分组的记录
 *
 */
public class ObtainBt {
    private static final String TAG = "ObtainBt";

    private static final int DEFAULT_SIZE = 30;

    private ObtainBt() {
    }

    /**
     * 获得蓝牙KPI记录，存放到BtRecord里
     *
     * @param context 上下文
     * @param listMap 按事件ID分组的事件
     * @return 按日期分组的蓝牙记录，无数据时返回空Map
     */
    public static Map<String, List<BtRecord>> getBtRecord(@Nullable Context context,
                                                          @NonNull Map<Integer, List<Event>> listMap) {
        // Collections.emptyMap is immutable, so a caller must not add entries to a result that
        // came from this branch.
        if (NullUtil.isNull(listMap) || !listMap.containsKey(HiViewUtil.BT_INDEX_KPI)) {
            return Collections.emptyMap();
        }
        if (NullUtil.isNull(listMap.get(HiViewUtil.BT_INDEX_KPI))
                || listMap.get(HiViewUtil.BT_INDEX_KPI).isEmpty()) {
            return Collections.emptyMap();
        }

        return obtainBtRecordMap(listMap.get(HiViewUtil.BT_INDEX_KPI));
    }

    private static Map<String, List<BtRecord>> obtainBtRecordMap(List<Event> list) {
        Map<String, List<BtRecord>> records = new HashMap<>(DEFAULT_SIZE);
        for (Event event : list) {
            // Events without a parameter JSON are skipped, so they produce no record and no date
            // entry.
            JSONObject json = event.getParamJson().orElse(null);
            if (json == null) {
                continue;
            }

            String occurrenceTime = event.getOccurrenceTime();
            // The occurrence time, expected as yyyy-MM-dd HH:mm:ss, is reduced to a yyyy/MM/dd day
            // key, so all events of one calendar day land in the same list. For example, three
            // events on one day and one on another give two keys, with lists of three and one.
            String dateStr = DateUtil
                    .formatDate(occurrenceTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
            // normalize the date format
            dateStr = DubaiHiViewUtils.formatDate(dateStr, "yyyy/MM/dd");

            BtRecord btRecord = new BtRecord(json);
            // A new list is allocated every time but kept only for the first event of a date.
            // Later events append to the list already stored, and the put then stores that same
            // list again.
            List<BtRecord> btRecordList = new ArrayList<>(DEFAULT_SIZE);
            if (records.containsKey(dateStr)) {
                btRecordList = records.get(dateStr);
            }
            btRecordList.add(btRecord);
            records.put(dateStr, btRecordList);
        }
        return records;
    }

    /**
     * 获取蓝牙异常记录
     *
     * @param context  上下文
     * @param listMap  按事件ID分组的事件
     * @return 按日期分组的蓝牙异常记录，无数据时返回空Map
     */
    public static Map<String, List<BtExceptionRecord>> getBtExceptionRecord(@Nullable Context context,
                                                                            @NonNull Map<Integer, List<Event>> listMap) {
        if (NullUtil.isNull(listMap) || !listMap.containsKey(HiViewUtil.BT_INDEX_EXCEPTION)) {
            return Collections.emptyMap();
        }
        if (NullUtil.isNull(listMap.get(HiViewUtil.BT_INDEX_EXCEPTION))
                || listMap.get(HiViewUtil.BT_INDEX_EXCEPTION).isEmpty()) {
            return Collections.emptyMap();
        }

        return obtainBtExceptionRecordMap(listMap.get(HiViewUtil.BT_INDEX_EXCEPTION));
    }

    /**
     * Mirrors obtainBtRecordMap, grouping exception records by the same day key.
     */
    private static Map<String, List<BtExceptionRecord>> obtainBtExceptionRecordMap(List<Event> list) {
        Map<String, List<BtExceptionRecord>> records = new HashMap<>(DEFAULT_SIZE);
        for (Event event : list) {
            JSONObject json = event.getParamJson().orElse(null);
            if (json == null) {
                continue;
            }

            String occurrenceTime = event.getOccurrenceTime();
            String dateStr = DateUtil
                    .formatDate(occurrenceTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
            // normalize the date format
            dateStr = DubaiHiViewUtils.formatDate(dateStr, "yyyy/MM/dd");

            BtExceptionRecord btExceptionRecord = new BtExceptionRecord(json);
            List<BtExceptionRecord> btExceptionRecords = new ArrayList<>(DEFAULT_SIZE);
            if (records.containsKey(dateStr)) {
                btExceptionRecords = records.get(dateStr);
            }
            btExceptionRecords.add(btExceptionRecord);
            records.put(dateStr, btExceptionRecords);
        }
        return records;
    }
}
