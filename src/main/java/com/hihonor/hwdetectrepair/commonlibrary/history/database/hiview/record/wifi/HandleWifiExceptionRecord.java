/*
 * Loads WiFi hiview events for a number of days and passes them to ObtainWifi together with the
 * given WifiHiViewInfo. It then records whether any of that object's DSM exception counts is
 * non-zero. One process-wide instance is used: callers run loadExceptionRecord first and read the
 * result through isWifiExceptionExist afterwards.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;

import java.util.List;
import java.util.Map;

/**
 * Wifi异常结果处理类
 */
public class HandleWifiExceptionRecord {
    private static final String TAG = "HandleWifiExceptionRecord";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HandleWifiExceptionRecord sHandleWifiRecord = null;
    /**
     * Holds the context of the latest load call; it is only passed on to ObtainWifi.
     */
    private Context mContext;

    // wifi异常DsmLog标志
    private boolean mIsWifiExceptionExist = false;

    private HandleWifiExceptionRecord() {
    }

    /**
     * 获取单例
     *
     * @return HandleWifiExceptionRecord
     */
    public static HandleWifiExceptionRecord getInstance() {
        if (sHandleWifiRecord == null) {
            synchronized (HandleWifiExceptionRecord.class) {
                if (sHandleWifiRecord == null) {
                    sHandleWifiRecord = new HandleWifiExceptionRecord();
                }
            }
        }
        return sHandleWifiRecord;
    }

    /**
     * 加载Wifi异常DsmLog
     *
     * @param context    Context
     * @param hiViewDays 天数
     * @param wifiInfo   WifiHiViewInfo
     */
    public void loadExceptionRecord(@Nullable Context context, int hiViewDays, @NonNull WifiHiViewInfo wifiInfo) {
        mContext = context;
        // 获取HiView原始数据
        ObtainDataFromHiView obtainDataFromHiview = ObtainDataFromHiView.getInstance(context, HiViewModuleType.WIFI.ordinal(), hiViewDays);
        // Without the hiview source nothing is parsed and the flag keeps its previous value.
        if (obtainDataFromHiview == null) {
            Log.w(TAG, "obtainDataFromHiview is null");
            return;
        }
        Map<Integer, List<Event>> listEvents = obtainDataFromHiview.getListEvents();

        // 解析wifi异常DsmLog
        if (wifiInfo != null) {
            // wifiInfo is handed to ObtainWifi with the raw events, and its exception counts are
            // read right after, so this call must come before the check.
            ObtainWifi.getWifiExceptionRecord(mContext, listEvents, wifiInfo);
            // 判断是否有异常DmsLog
            if (isCheckWifiExceptionExist(wifiInfo)) {
                // The flag is only ever set to true, never cleared, so on this shared instance a
                // true result from an earlier load stays in place.
                mIsWifiExceptionExist = true;
            }
        }
    }

    /**
     * isCheckWifiExceptionExist
     *
     * @param wifiInfo WifiHiViewInfo
     * @return boolean
     */
    private boolean isCheckWifiExceptionExist(WifiHiViewInfo wifiInfo) {
        // True when any of the five counters is non-zero; for example, all zero except a halt
        // count of 2 gives true.
        long fw = wifiInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount();
        long downLoad = wifiInfo.getWifiExceptionDsmDownloadFwFailCount();
        long buck = wifiInfo.getWifiExceptionDsm1103BuckFailCount();
        boolean isFirstException = (fw != 0) || (downLoad != 0) || (buck != 0);
        long halt = wifiInfo.getWifiExceptionDsm1103HaltFailCount();
        boolean isSecondException = (halt != 0);
        long femError = wifiInfo.getWifiExceptionDsmWifiFemErrorCount();
        boolean isThirdException = (femError != 0);
        return isFirstException || isSecondException || isThirdException;
    }

    /**
     * 获取标识
     *
     * @return mIsWifiExceptionExist
     */
    public boolean isWifiExceptionExist() {
        return mIsWifiExceptionExist;
    }
}
