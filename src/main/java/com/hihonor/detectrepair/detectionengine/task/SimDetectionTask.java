/*
 * Runs SIM state detection, choosing the single-slot or multi-slot routine from the slot count. On
 * a Dra platform it returns at once. Unlike the sibling tasks, it has no pause, no null-context
 * check and no DetectUtil.initializationParameters call. The returned record holds only the task
 * id, and results are reported by DetectUtil.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * Sim卡检测立项，record记录
 *
 */
public class SimDetectionTask extends DetectionTask {
    private static final String TAG = "SimDetectionTask";

    /**
     * The third argument goes to the same base constructor slot that sibling tasks call reportId;
     * the log reads mDetectFlag after the base constructor has set it.
     */
    public SimDetectionTask(Context context, String hardwareId, int detectFlag) {
        super(context, hardwareId, detectFlag);
        Log.d(TAG, "mdetectFlag=" + mDetectFlag + " taskId:" + hardwareId);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        int slotCount = TelephonyUtil.getSimCount(mContext);
        // Exactly one slot uses the single-SIM routine; any other count, including 0, goes to the
        // multi-SIM routine.
        if (slotCount == 1) {
            DetectUtil.simStateDetect(mContext, mDetectFlag);
        } else {
            DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
        }
        return resultRecord;
    }
}
