/*
 * Runs the signal check after a pause and always returns a record holding only the task id. The
 * checks report through DetectUtil rather than through the record. When the context is null or
 * PlatformUtils reports a Dra platform, the work is skipped. Otherwise DetectUtil is initialized
 * for this module, the ChrDataCheck runs, and the slot it returns drives the SIM card fee item
 * detection.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 信号检测record记录
 *
 */
public class SignalDetectionTask extends DetectionTask {
    private static final String MODULE = "SignalDetectionTask";
    private ChrDataCheck mChrDataCheck;
    private int mIssuedSlot;

    public SignalDetectionTask(Context context, String hardwareId, int reportId) {
        super(context, hardwareId, reportId);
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
        // Initialization happens before the checks that follow, which report through DetectUtil.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        mChrDataCheck = new ChrDataCheck(mContext);
        // The slot returned by the CHR data check selects which SIM card the fee item detection
        // examines.
        mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
        DetectUtil.detectSimCardFeeItem(mIssuedSlot);
        return resultRecord;
    }

}
