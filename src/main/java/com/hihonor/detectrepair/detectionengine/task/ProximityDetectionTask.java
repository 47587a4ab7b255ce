/*
 * Runs a proximity sensor check and maps its integer result to a record: 0 gives status 2, and
 * anything else gives status 3 with failure auto items.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.ProximityDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 接近光传感器检测
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ProximityDetectionTask extends DetectionTask {

    public ProximityDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ProximityDetection detection = new ProximityDetection(mContext, mDetectFlag);
        // The context is given both to the constructor and to startCheck.
        int result = detection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (result == 0) {
            resultRecord.setStatus(2);
        } else {
            // Any nonzero result, including negative ones, takes this branch.
            resultRecord.setStatus(3);
            resultRecord.addAutoItem(R.string.dt_fail, 2);
            resultRecord.addAutoItem(R.string.dt_remarks, 3);
            resultRecord.addAutoItem(2, 4);
        }
        return resultRecord;
    }
}
