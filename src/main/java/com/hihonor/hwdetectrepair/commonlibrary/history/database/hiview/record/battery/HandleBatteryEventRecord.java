/*
 * Lazily builds one shared instance that caches deduplicated battery event records. On first
 * creation it asks ObtainDataFromHiView for battery-module events of the given moduleType,
 * converts them with ObtainBatteryEventRecord and removes CHINT duplicates through BatteryUtil. It
 * then copies the result into its own list. Later getInstance calls ignore their context and
 * moduleType and return the same cached records.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class HandleBatteryEventRecord {

    private static final int INIT_LIST_SIZE = 30;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HandleBatteryEventRecord sHandleBatteryEventRecord = null;

    private List<BatteryEventRecord> mBatteryEventRecordList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * If either source is null the instance keeps an empty list, and because it is cached no later
     * call retries the load.
     */
    private HandleBatteryEventRecord(Context context, int moduleType) {
        ObtainDataFromHiView obtainDataFromHiView =
            ObtainDataFromHiView.getInstance(context, HiViewModuleType.BATTERY.ordinal(), moduleType);

        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }
        List<BatteryEventRecord> batteryEventRecordList =
            ObtainBatteryEventRecord.getBatteryEventRecord(obtainDataFromHiView.getListEvents());
        if (NullUtil.isNull(batteryEventRecordList)) {
            return;
        }
        BatteryUtil.cleanRepeatData(batteryEventRecordList);
        mBatteryEventRecordList.addAll(batteryEventRecordList);
    }

    /**
     * 获取实例
     *
     * @param context {@code Context} 上下文
     * @return 对象实例
     */
    public static HandleBatteryEventRecord getInstance(@Nullable Context context, int moduleType) {
        // The first check skips locking once an instance exists; the second, inside the lock,
        // stops two threads from both constructing one.
        if (sHandleBatteryEventRecord == null) {
            synchronized (HandleBatteryEventRecord.class) {
                if (sHandleBatteryEventRecord == null) {
                    sHandleBatteryEventRecord = new HandleBatteryEventRecord(context, moduleType);
                }
            }
        }
        return sHandleBatteryEventRecord;
    }

    /**
     * Returns the internal list itself, so every caller shares it and any change a caller makes is
     * seen by all later users.
     */
    public List<BatteryEventRecord> getBatteryEventRecordList() {
        return mBatteryEventRecordList;
    }
}
