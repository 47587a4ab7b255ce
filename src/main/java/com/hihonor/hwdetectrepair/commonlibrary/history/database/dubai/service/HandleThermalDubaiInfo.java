/*
 * Keeps one shared instance that fills a caller's TemperatureInfo from a thermal history store.
 * setTemperatureInfo chooses between the path from ThermalUtils.getHistoryDatabase() and
 * "/data/log/dubai", and gets a HandleThermalDubaiRecord for that choice. It marks support from
 * whether the chosen file exists and copies the daily chart map. It copies the peak-day record
 * only when its maximum is above 35.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleThermalDubaiRecord;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * HandleThermalDubaiInfo
 */
public class HandleThermalDubaiInfo {
    private static final String TAG = "HandleThermalDubaiInfo";

    /**
     * Replaced on every setTemperatureInfo call, so callers of the singleton share the most recent
     * record handle.
     */
    private HandleThermalDubaiRecord mHandleTemperationInfo = null;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile HandleThermalDubaiInfo sHandleThermalDubaiInfo = null;

    /**
     * getInstance
     *
     * @return HandleThermalDubaiInfo
     */
    public static HandleThermalDubaiInfo getInstance() {
        if (sHandleThermalDubaiInfo == null) {
            synchronized (HandleThermalDubaiInfo.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (sHandleThermalDubaiInfo == null) {
                    sHandleThermalDubaiInfo = new HandleThermalDubaiInfo();
                }
            }
        }
        return sHandleThermalDubaiInfo;
    }

    /**
     * setTemperatureInfo
     *
     * @param context         Context
     * @param temperatureInfo TemperatureInfo
     */
    public void setTemperatureInfo(@Nullable final Context context, @NonNull final TemperatureInfo temperatureInfo) {
        File dataFile = new File(ThermalUtils.getHistoryDatabase());
        // The new-format flag stays true only when the history database file exists; otherwise the
        // fixed log directory is used and the flag is false.
        boolean isNewDubai = true;
        if (!dataFile.exists()) {
            dataFile = new File("/data/log/dubai");
            isNewDubai = false;
        }
        mHandleTemperationInfo = HandleThermalDubaiRecord.getInstance(context, isNewDubai);
        if (mHandleTemperationInfo == null) {
            return;
        }
        if (temperatureInfo != null) {
            // If neither path exists, support is false, but the chart map below is still set from
            // the record.
            temperatureInfo.setSupport(dataFile.exists());
            TemperatureInfo.MaxTempDayInfo maxTempDayInfo = mHandleTemperationInfo.getMaxTempDayInfo();
            if (!NullUtil.isNull(maxTempDayInfo)) {
                // Strictly greater than 35: a peak of 35 leaves the existing MaxTempDayInfo
                // unchanged, while 36 replaces it.
                if (maxTempDayInfo.getMaxTemp() > 35) {
                    temperatureInfo.setMaxTempDayInfo(maxTempDayInfo);
                }
            }
            // Runs whatever the peak is, so the day chart is refreshed even when no peak-day
            // record is copied.
            temperatureInfo.setTempChartByDayMap(mHandleTemperationInfo.getDayMaxTempInfoMap());
        }
    }
}
