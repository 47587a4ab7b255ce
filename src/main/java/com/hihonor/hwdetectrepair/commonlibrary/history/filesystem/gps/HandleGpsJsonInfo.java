/*
 * Copies the GPS totals computed by the HandleGpsJsonRecord singleton into a caller's GpsJsonInfo.
 * The first call to either singleton triggers the one-time file parse.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.filesystem.gps;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;

/**
 * 存放 gps 数据
 *
 */
public class HandleGpsJsonInfo {
    private static final String TAG = "HandleGpsJsonInfo";
    private static volatile HandleGpsJsonInfo sHandleGpsJsonInfo;

    /**
     * 单例模式
     *
     * @return 单例实例
     */
    public static HandleGpsJsonInfo getInstance() {
        if (sHandleGpsJsonInfo == null) {
            synchronized (HandleGpsJsonInfo.class) {
                if (sHandleGpsJsonInfo == null) {
                    sHandleGpsJsonInfo = new HandleGpsJsonInfo();
                }
            }
        }
        return sHandleGpsJsonInfo;
    }

    /**
     * 从读取到的文件信息中,为已存在的gpsInfo赋值
     *
     * @param gpsInfo 待赋值的变量
     */
    public void setGpsJsonInfo(GpsJsonInfo gpsInfo) {
        HandleGpsJsonRecord instance = HandleGpsJsonRecord.getInstance();
        // If any total is negative, the call logs and returns, and gpsInfo is left entirely
        // unchanged.
        if (instance == null || instance.getMaxGpsCn0() < 0 || instance.getUseTotalDays() < 0 || instance
                .getUseTotalTimes() < 0) {
            Log.e(TAG, "get GPS data error!");
            return;
        }
        gpsInfo.setMaxCn0(instance.getMaxGpsCn0());
        gpsInfo.setUseTotalDays(instance.getUseTotalDays());
        gpsInfo.setUseTotalTimes(instance.getUseTotalTimes());
        // The list is handed over by reference, not copied.
        gpsInfo.setChartInfoList(instance.getGpsChartInfoList());
    }
}
