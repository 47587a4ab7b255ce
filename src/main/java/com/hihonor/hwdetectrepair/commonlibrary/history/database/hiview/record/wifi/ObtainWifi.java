/*
 * Turns HiView Wi-Fi event lists, keyed by event number, into two kinds of result. The first is
 * WifiRecord lists grouped by SSID, taken from one fixed event number, which feed
 * HandleWifiRecord. The second is hardware exception counts for five fixed event numbers, written
 * into a WifiHiViewInfo. For each of those five numbers, getWifiExceptionRecord sums the count
 * with getWifiExceptionRecordCount and stores it through updateWifiExceptionCountToHiviewInfo.
 * Each event's parameters are read as JSON, and events without JSON are skipped.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ObtainWifi {
    private static final String TAG = "ObtainWifi";

    private static final int DEFAULT_SIZE = 30;

    private ObtainWifi() {
    }

    /**
     * 获取wi-fi信息
     *
     * @param context 上下文
     * @param events  参数信息
     * @return 返回map
     */
    public static Map<String, List<WifiRecord>> getWifiRecord(@Nullable Context context,
                                                              @NonNull Map<Integer, List<Event>> events) {
        // Collections.emptyMap is immutable; callers get it when the event number is absent or its
        // list is rejected.
        Map<String, List<WifiRecord>> recordMap = Collections.emptyMap();
        if (NullUtil.isNull(events) || !events.containsKey(909001004)) {
            return recordMap;
        }
        List<Event> connectedEventList = events.get(909001004);
        if (NullUtil.isNull(connectedEventList)) {
            return recordMap;
        }
        return obtainWifiRecordMap(connectedEventList);
    }

    /**
     * 获取wifi信息表
     *
     * @param eventList eventlist
     * @return 与ssid关联的wifi信息表
     */
    private static Map<String, List<WifiRecord>> obtainWifiRecordMap(List<Event> eventList) {
        Map<String, List<WifiRecord>> retWifiRecordMap = new HashMap<>(DEFAULT_SIZE);
        // Events keep their list order within each SSID; an event without parameter JSON, or with
        // an SSID that NullUtil.isNull rejects, adds nothing.
        for (Event event : eventList) {
            JSONObject jsonObject = event.getParamJson().orElse(null);
            if (jsonObject == null) {
                continue;
            }
            WifiRecord wifiRecord = new WifiRecord(jsonObject);
            if (NullUtil.isNull(wifiRecord.getSsid())) {
                continue;
            }
            // A fresh list is made for each event but kept only for a new SSID; for a known SSID
            // the stored list is reused, and put stores that same list again.
            List<WifiRecord> wifiRecordList = new ArrayList<>(DEFAULT_SIZE);
            if (retWifiRecordMap.containsKey(wifiRecord.getSsid())) {
                wifiRecordList = retWifiRecordMap.get(wifiRecord.getSsid());
            }
            wifiRecordList.add(wifiRecord);
            retWifiRecordMap.put(wifiRecord.getSsid(), wifiRecordList);
        }
        return retWifiRecordMap;
    }

    /**
     * 从hiview-wifi-异常 获取 Exception异常信息
     *
     * @param events   传入的事件
     * @param eventNum eventnum
     * @return 返回
     */
    public static long getWifiExceptionRecordCount(@NonNull Map<Integer, List<Event>> events, int eventNum) {
        // Returns 0 when the event number or its list is missing.
        long retCount = 0;
        if (NullUtil.isNull(events) || !events.containsKey(eventNum)) {
            return retCount;
        }
        List<Event> connectedEventList = events.get(eventNum);
        if (NullUtil.isNull(connectedEventList)) {
            return retCount;
        }
        return obtainWifiExceptionCount(connectedEventList);
    }

    /**
     * 从hiview-wifi-异常 获取 特定Exception次数
     *
     * @param eventList eventlist
     * @return 返回
     */
    private static long obtainWifiExceptionCount(List<Event> eventList) {
        WifiExceptionRecord wifiExceptionRecord;
        long retCount = 0;
        // Each event adds its COUNT value; events without parameter JSON add nothing.
        for (Event event : eventList) {
            JSONObject jsonObject = event.getParamJson().orElse(null);
            if (jsonObject == null) {
                continue;
            }
            wifiExceptionRecord = new WifiExceptionRecord(jsonObject);
            retCount += wifiExceptionRecord.getExceptionWifiHardWareEventFailCount();
        }
        return retCount;
    }

    /**
     * 将wifi exception进行统计后保存记录
     * @param hiview 保存的信息容器
     * @param eventNum eventnum
     * @param recordCount 预期设置的值
     */
    public static void updateWifiExceptionCountToHiviewInfo(@NonNull WifiHiViewInfo hiview, int eventNum, long recordCount) {
        if (hiview == null) {
            return;
        }
        // Only these five event numbers have a setter; any other number is logged and leaves
        // hiview unchanged.
        if (eventNum == 909030024) {
            hiview.setWifiExceptionDsmWifiPcieLinkdownFailCount(recordCount);
        } else if (eventNum == 909030033) {
            hiview.setWifiExceptionDsmDownloadFwFailCount(recordCount);
        } else if (eventNum == 909030034) {
            hiview.setWifiExceptionDsm1103BuckFailCount(recordCount);
        } else if (eventNum == 909030035) {
            hiview.setWifiExceptionDsm1103HaltFailCount(recordCount);
        } else if (eventNum == 909030036) {
            hiview.setWifiExceptionDsmWifiFemErrorCount(recordCount);
        } else {
            Log.w(TAG, "wifiExceptionIndex:" + eventNum);
        }
    }

    //获取wifi异常信息
    public static void getWifiExceptionRecord(@Nullable Context context, @Nullable Map<Integer,
            List<Event>> events, @Nullable WifiHiViewInfo srcWifiHiViewInfo) {
        long recordCount;
        if (events == null || srcWifiHiViewInfo == null) {
            return;
        }
        // Each counter is overwritten, not added to, and gets 0 when its event number has no
        // events.
        int[] wifiExceptionIndex = new int[]{909030024, 909030033, 909030034, 909030035, 909030036};

        for (int index : wifiExceptionIndex) {
            recordCount = getWifiExceptionRecordCount(events, index);
            updateWifiExceptionCountToHiviewInfo(srcWifiHiViewInfo, index, recordCount);
        }
    }
}
