/*
 * Checks APN settings and, when DataDetectCase reports a WAP or new APN, files one fault advice
 * whose codes depend on the phone count and the default 4G slot. The returned record carries only
 * the task id; no status is set on it here, and findings travel through the result saver instead.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * APN设置检测任务
 *
 */
public class ApnDetectionTask extends DetectionTask {
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    private static final String MODULE = "ApnDetectionTask";
    private static final int SLOT_0 = 0;
    /**
     * Read once when the class loads and shared by all instances.
     */
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();

    /**
     * APN检测任务构造方法
     *
     * @param context 上下文
     * @param taskId  检测项Id
     */
    public ApnDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // A missing context or a DRA platform returns the bare record with no advice added.
        if (mContext == null) {
            return resultRecord;
        }
        //DRA平台下不做APN检测处理
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        DetectUtil.detectApnSettingsItem();
        // Read before the APN check, so it is fetched even when no advice is filed.
        final int default4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        if (DataDetectCase.isWapOrNewApn(mContext)) {
            // Any phone count other than 2 takes the first code pair; with exactly 2, slot 0 takes
            // the second pair and any other slot takes the third.
            if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(MODULE, "804002004", "504002004", 3);
            } else {
                if (default4GSlotId == SLOT_0) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(MODULE, "804002018", "504002018", 3);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(MODULE, "804002023", "504002023", 3);
                }
            }
        }
        return resultRecord;
    }
}
