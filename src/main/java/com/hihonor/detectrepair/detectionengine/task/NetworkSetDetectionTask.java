/*
 * Checks network settings: the 5G or LTE switch status, and whether network operator selection is
 * manual on each SIM slot. Manual selection is reported as fault advice codes. It first waits
 * through DetectUtil.threadSleepSecs, then skips everything when the context is null or on the DRA
 * platform.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.MSimTelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 检测网络设置项，涉及测项：5G/LTE开关状态、网络手动选择。
 *
 */
public class NetworkSetDetectionTask extends DetectionTask {
    private static final String MODULE = "NetworkSetDetectionTask";
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    /**
     * Read once when the class loads, so the slot count stays fixed for the life of the process.
     */
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();

    public NetworkSetDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        }
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        DetectUtil.initializationParameters(mContext, MODULE,
                mDetectFlag);
        // Only one of the two switch checks runs, chosen by whether 5G is supported.
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        // A single-slot device checks slot 0 with its own advice code pair. Any other count checks
        // slots 0 and 1 with separate codes, so each manual slot gets its own advice.
        if (sPhoneCount == 1) {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE,
                        "804002029",
                        "504002029");
            }
        } else {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE,
                        "804002030",
                        "504002030");
            }
            if (DetectUtil.isManualSelection(mContext, SLOT_1)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE,
                        "804002031",
                        "504002031");
            }
        }
        // The record is returned with its default status; findings reach the caller only through
        // the stored advice.
        return resultRecord;
    }
}
