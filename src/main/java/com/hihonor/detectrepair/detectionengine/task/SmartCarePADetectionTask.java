/*
 * Looks for radio hardware faults and records the first one found. Airplane mode, or no ready SIM
 * in either slot, ends with status 2 and no fault. Otherwise DbUtil's SIM card fee flag is checked
 * for slot 0, then slot 1, and a set flag records that slot's fault and repair ids with status 3.
 * If neither is set, the RF check of RfHardWareDetectionTask decides between an RF fault and
 * status 2.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.telephony.MSimTelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * SmartCarePADetectionTask
 */
public class SmartCarePADetectionTask extends DetectionTask {
    private static final String TAG = "SmartCarePADetectionTask";

    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int PA_DETECTION_FLAG = 0;
    private static final String PA_DETECTION_TASK_ID = "rfHardware";
    /**
     * Hides the inherited mContext; the constructor sets it to the same context passed to super.
     */
    private Context mContext;

    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public SmartCarePADetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
        this.mContext = context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        ResultRecord detectResult = new ResultRecord(getTaskId());
        // Each exit builds its own record; a fault exit sets the fault id, repair id and status 3
        // together.
        boolean isSimCardFee = false;
        if (DetectUtil.isAirplaneModeOn(mContext)) {
            detectResult.setStatus(2);
            return detectResult;
        }
        if (!DetectUtil.isSimStateReady(mContext, SLOT_0)
            && !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            detectResult.setStatus(2);
            return detectResult;
        }

        // Slot 0 is checked first. A phone count of 2 selects the 804002020 ids, and any other
        // count selects 804002006.
        isSimCardFee = DbUtil.isSimCardFee(SLOT_0);
        if (isSimCardFee) {
            if (MSimTelephonyManager.getDefault().getPhoneCount() == MAX_PHONE_COUNT_DUAL_SIM) {
                detectResult.setFaultId("804002020");
                detectResult.setRepairId("504002020");
            } else {
                detectResult.setFaultId("804002006");
                detectResult.setRepairId("504002006");
            }
            detectResult.setStatus(3);
            return detectResult;
        }

        // Reached only when slot 0 was not flagged, so one record never carries faults for both
        // slots.
        isSimCardFee = DbUtil.isSimCardFee(SLOT_1);
        if (isSimCardFee) {
            detectResult.setFaultId("804002025");
            detectResult.setRepairId("504002025");
            detectResult.setStatus(3);
            return detectResult;
        }

        // A separate task with id "rfHardware" and flag 0 is created only to call isRfAbnormal;
        // its own detection flow is not run.
        RfHardWareDetectionTask mRfHardWareDetectionTask =
                new RfHardWareDetectionTask(mContext, PA_DETECTION_TASK_ID, PA_DETECTION_FLAG);
        boolean isRfAbnormal = mRfHardWareDetectionTask.isRfAbnormal();
        if (isRfAbnormal) {
            detectResult.setFaultId("804002008");
            detectResult.setRepairId("504002008");
            detectResult.setStatus(3);
            return detectResult;
        }
        detectResult.setStatus(2);
        return detectResult;
    }
}
