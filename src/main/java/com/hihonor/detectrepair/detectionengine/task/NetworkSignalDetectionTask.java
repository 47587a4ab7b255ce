/*
 * Runs the network signal item of the communication service check. It probes "service_state" items
 * until one reports a usable PS signal. It then always runs the CHR data check, the reject-cause
 * advice and a set of merged communication checks, all saving fault advice under "networkSignal".
 * Only when no item reported a signal does it open the CHR repair helper database for a signal
 * check and chart statistics. The record gets status -1 only when the item list is null.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrSignalCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.List;

/**
 * 检测通信服务项中的小项，涉及测项：Network signal
 *
 */
public class NetworkSignalDetectionTask extends DetectionTask {
    private static final String TAG = "NetworkSignalDetectionTask";

    private static final String DETECT_MODULE = "networkSignal";

    /**
     * Reject cause that adds network compatibility advice at level 3.
     */
    private static final int NET_COMPATIBLE_CODE = 10003;

    /**
     * Reject cause that adds modem crash advice at level 2.
     */
    private static final int MODE_CRASH_CODE = 10007;

    private static final int SLOT_1 = 1;

    private ChrDataCheck mChrDataCheck;

    /**
     * Slot returned by the CHR data check, later passed to the SIM card fee check.
     */
    private int mIssuedSlot;

    public NetworkSignalDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        }
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        // Starts true, so an empty item list counts as having signal and skips the CHR signal
        // check.
        boolean signal = true;
        List<DetectItem> signalStrengthList = DetectItem.getDetectItemByCategory("service_state");
        if (signalStrengthList == null) {
            resultRecord.setStatus(-1);
            return resultRecord;
        }
        // Stops at the first item whose detail has ps_signal_strength_check true, and a missing
        // key counts as true. So signal ends false only when every item reports false.
        for (int i = 0; i < signalStrengthList.size(); i++) {
            DetectItem detectItem = signalStrengthList.get(i);
            signal = DetectUtil.handleDetectEvent(mContext, detectItem).getDetailResult()
                    .getBoolean("ps_signal_strength_check", true);
            if (signal) {
                break;
            }
        }
        mChrDataCheck = new ChrDataCheck(mContext);
        // Has to run before totalDetection, which reads mIssuedSlot.
        mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
        netCompatibleAndModemCrashDetect();
        totalDetection();
        if (!signal) {
            DbUtil chrDbUtil = new ChrCheck(mDetectFlag).getOpenHwRepairHelperDb();
            Log.i(TAG,
                    "ChrSignalCheck");
            ChrSignalCheck chrSignalCheck = new ChrSignalCheck(mDetectFlag);
            // With no database, the signal check and chart statistics are skipped without logging.
            if (chrDbUtil != null) {
                // A failed signal check is only logged; chart statistics still run afterwards.
                if (!chrSignalCheck.signalCheck(mContext, chrDbUtil)) {
                    Log.i(TAG, "Signal check Failed!");
                }
                chrSignalCheck.signalChartStats(mContext, chrDbUtil);
            }
        }
        return resultRecord;
    }

    /**
     * 网络兼容项及Modem重启项检测
     */
    private void netCompatibleAndModemCrashDetect() {
        // Fetches recent reject causes, passing 1, and hands the list to DetectUtil before any
        // advice is added.
        List<Integer> codeList = com.hihonor.detectrepair.detectionengine.detections.function.communication.utils
                .DbUtil.getRecentNetworkRejCause(1);
        DetectUtil.initializationParameters(mContext,codeList, DETECT_MODULE, mDetectFlag);

        // The two codes are checked independently, so both can add advice in one run.
        if (codeList.contains(NET_COMPATIBLE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804005003",
                            "504005003", 3);
        }
        if (codeList.contains(MODE_CRASH_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804002016",
                            "504002016", 2);
        }
    }

    /**
     * 通信合并项检测
     */
    private void totalDetection() {
        RfHardWareDetectionTask rfHardWareDetectionTask
                = new RfHardWareDetectionTask(mContext, DETECT_MODULE, mDetectFlag);
        // Abnormal RF state adds advice at level 1.
        if (rfHardWareDetectionTask.isRfAbnormal()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804002008",
                            "504002008", 1);
        }
        DetectUtil.detectNetIssueItem();
        DetectUtil.detectSimCardFeeItem(mIssuedSlot);
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        DetectUtil.detectSimStateItem();
        DetectUtil.detectSimAbrasionItem();
        // Only the first imei_nv item is checked, and a missing imei_nv_check key counts as a
        // pass.
        List<DetectItem> mList = DetectItem.getDetectItemByCategory("imei_nv");
        if (!DetectUtil.handleDetectEvent(mContext, mList.get(0)).getDetailResult()
                .getBoolean("imei_nv_check", true)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE, "804002002",
                "504002002", 3);
        }
        // Roaming adds advice at level 3.
        if (DetectUtil.isRoaming(mContext)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(DETECT_MODULE,
                            "804002005", "504002005",
                            3);
        }
        DetectUtil.detectApnSettingsItem();
    }
}
