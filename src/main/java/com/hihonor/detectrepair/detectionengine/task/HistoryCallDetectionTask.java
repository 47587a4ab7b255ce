/*
 * Runs the drop and silent call checks on the call history. Their findings are not written into
 * the returned ResultRecord, which keeps only its task id on every path. The record comes back
 * unchanged in three cases: when the context is null, when PlatformUtils.isDraPlatform() is true,
 * and after both checks have run.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 历史通话异常检测任务
 */
public class HistoryCallDetectionTask extends DetectionTask {
    private static final String MODULE = "HistoryCallDetectionTask";

    public HistoryCallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The sleep comes before the null-context and platform checks, so runs that are skipped
        // still pay the delay.
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        } else if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }

        // 掉话/无声检测
        ChrCallCheck chrCallCheck = new ChrCallCheck();
        // Both checks take MODULE as their module name.
        chrCallCheck.callRatioDetection(MODULE);
        NetworkDetectOfCall callStatusTask = new NetworkDetectOfCall();
        // initializationParameters has to get the context, module and flag before
        // detectCallDropAndIntermittent uses them.
        callStatusTask.initializationParameters(mContext, MODULE, mDetectFlag);
        callStatusTask.detectCallDropAndIntermittent();

        return resultRecord;
    }
}
