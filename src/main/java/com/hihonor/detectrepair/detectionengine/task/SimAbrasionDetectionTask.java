/*
 * Pauses, then runs DetectUtil's SIM abrasion item detection after initializing DetectUtil with
 * this module name and detect flag. When the context is null or the platform is Dra, the detection
 * is skipped. Every path returns a record holding only the task id; the findings are reported by
 * DetectUtil itself.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * sim卡是否磨损/不平整/存在缝隙
 *
 */
public class SimAbrasionDetectionTask extends DetectionTask {
    private static final String MODULE = "SimAbrasionDetectionTask";

    public SimAbrasionDetectionTask(Context context, String hardwareId, int reportId) {
        super(context, hardwareId, reportId);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Every early return gives the same empty record that a completed run gives.
        if (mContext == null) {
            return resultRecord;
        }
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        DetectUtil.detectSimAbrasionItem();
        return resultRecord;
    }
}
