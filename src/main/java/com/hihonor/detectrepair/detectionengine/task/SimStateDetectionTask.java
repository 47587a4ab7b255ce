/*
 * Pauses, then runs SIM state detection for one slot or several, after initializing DetectUtil
 * with this module name and detect flag. When the context is null or the platform is Dra, it stops
 * early. Every path returns a record holding only the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * sim卡状态检测
 *
 */
public class SimStateDetectionTask extends DetectionTask {
    private static final String MODULE = "SimStateDetectionTask";

    public SimStateDetectionTask(Context context, String hardwareId, int reportId) {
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
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        int slotCount = TelephonyUtil.getSimCount(mContext);
        // One slot uses simStateDetect; a count of 0 or more than 1 uses mutlSimStateDetect.
        if (slotCount == 1) {
            DetectUtil.simStateDetect(mContext, mDetectFlag);
        } else {
            DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
        }
        return resultRecord;
    }
}
