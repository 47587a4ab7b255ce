/*
 * Counts GPS failure events from HiView over a given number of days, once per process. The private
 * constructor fetches the GPS module's events through ObtainDataFromHiView and groups them with
 * ObtainGps.getGpsErrorCount. handleExceptionRecord then adds one to mTotalErrCnt for each record
 * whose code GpsUtil.isGpsErrCode accepts. getErrCnt returns that total, which no longer changes
 * after construction.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Map;

/*
 *  记录GPS HiView中的异常事件记录。
 */
public class HandleGpsGnssErrorRecord {
    /**
     * Double-checked lazy singleton; volatile ensures other threads see the fully built instance.
     */
    private static volatile HandleGpsGnssErrorRecord sHandleGpsGnssErrorRecord = null;

    private Context mContext = null;
    private int mTotalErrCnt = 0;

    /***==========================初始化函数 【开始】=========================================*/
    private HandleGpsGnssErrorRecord(Context context, int days) {
        mContext = context;

        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.GPS.ordinal(), days);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }
        Map<String, List<GpsGnssErrorRecord>> gpsErrList = ObtainGps.getGpsErrorCount(mContext,
                obtainDataFromHiView.getListEvents());
        if (NullUtil.isNull(gpsErrList)) {
            return;
        }
        // add GPS 异常启动统计
        handleExceptionRecord(gpsErrList);
    }

    /**
     * HandleGpsGnssErrorRecord
     * <p>
     * Description:获取当前类的实例
     * <p>
     *
     * @param context Context
     * @param days Need count days
     * @return HandleGpsGnssErrorRecord
     */
    public static HandleGpsGnssErrorRecord getInstance(@Nullable Context context, int days) {
        if (sHandleGpsGnssErrorRecord == null) {
            synchronized (HandleGpsGnssErrorRecord.class) {
                if (sHandleGpsGnssErrorRecord == null) {
                    sHandleGpsGnssErrorRecord = new HandleGpsGnssErrorRecord(context, days);
                }
            }
        }
        return sHandleGpsGnssErrorRecord;
    }

    /*****================初始化函数 【结束】=========================================*/

    private void handleExceptionRecord(Map<String, List<GpsGnssErrorRecord>> exceptionRecord) {
        if (NullUtil.isNull(exceptionRecord)) {
            return;
        }
        List<GpsGnssErrorRecord> errGpsList = null;
        // The map keys are not used, and every record from every group counts equally. For
        // example, groups holding codes [1, 2] and [24] give a total of 2, since 2 is not in the
        // error list.
        for (Map.Entry<String, List<GpsGnssErrorRecord>> subLogid : exceptionRecord.entrySet()) {
            if (subLogid == null) {
                continue;
            }
            // 遍历当前会话
            errGpsList = subLogid.getValue();
            if (NullUtil.isNull(errGpsList)) {
                continue;
            }
            for (GpsGnssErrorRecord gpsMsgBean : errGpsList) {
                if (NullUtil.isNull(gpsMsgBean) || !GpsUtil.isGpsErrCode(gpsMsgBean.getErrCode())) {
                    continue;
                }
                mTotalErrCnt += 1;
            }
        }
    }

    public int getErrCnt() {
        return mTotalErrCnt;
    }
}
