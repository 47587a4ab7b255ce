/*
 * Takes the HiView event map and uses only the list stored under HiViewUtil.BATTERY_BATCAP_INDEX.
 * It turns each event's parameter JSON into a BatteryEventRecord in the same order and skips
 * events that have none. The result is always a non-null list, empty when the map is null, lacks
 * the key or holds null under it.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class ObtainBatteryEventRecord {
    private static final String TAG = "ObtainBatEventRecord";

    private static final int DATA_MAX_NUM = 30;

    private ObtainBatteryEventRecord() {
    }

    /**
     * 传入从HiView获取的一段时间内电量数据 返回包含对应时间电量数据解析对象的列表
     */
    public static List<BatteryEventRecord> getBatteryEventRecord(
        @NonNull Map<Integer, List<Event>> listEvents) {
        // The capacity of 30 is only an initial size; the list grows past it when more events
        // arrive.
        List<BatteryEventRecord> batteryDataList = new ArrayList<>(DATA_MAX_NUM);
        if (NullUtil.isNull(listEvents) || !listEvents.containsKey(HiViewUtil.BATTERY_BATCAP_INDEX) || NullUtil.isNull(
            listEvents.get(HiViewUtil.BATTERY_BATCAP_INDEX))) {
            return batteryDataList;
        }
        List<Event> eventList = listEvents.get(HiViewUtil.BATTERY_BATCAP_INDEX);

        for (Event event : eventList) {
            Optional<JSONObject> batteryDateOptional = event.getParamJson();
            // getParamJson returns an Optional, so events whose parameters are absent map to null
            // here and are skipped.
            JSONObject batteryDataJsonObject = batteryDateOptional.orElse(null);

            if (batteryDataJsonObject == null) {
                continue;
            }

            BatteryEventRecord batteryEventRecord = new BatteryEventRecord(batteryDataJsonObject);
            batteryDataList.add(batteryEventRecord);
        }
        return batteryDataList;
    }
}
