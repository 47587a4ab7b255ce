/*
 * Decides whether the card used for a call has the no-network-while-calling condition. If it does,
 * it fills a per-instance ResultRecord with fixed fault and repair ids and broadcasts the
 * diagnosis to one system package. The slot id arrives as a string from getExtraInfo. The method
 * then passes a chain of gates in order: overseas user, parsable slot, VoLTE switch and LTE
 * ability, operator code in a fixed list, and database IMS conditions. It returns the bare record
 * at the first gate that fails. Only after every gate passes does it set status 2, the ids and a
 * repair item for the slot, and then call notifyHicureResult.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.HwTelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.ims.HwImsManager;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话时无网问题检测任务
 */
public class NetIssueWhenCallingTask extends DetectionTask {
    private static final String TAG = "NetIssueWhenCallingTask";

    private static final String HIDATA_PACKAGE_NAME = "com.huawei.systemserver";

    private static final String ARBITRATION_BCM_PERMISSION =
        "huawei.permission.NOTIFY_HICURE_RESULT";

    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION =
        "huawei.intent.action.HICURE_RESULT";

    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";

    private static final String EXTRA_METHOD = "extra_method";

    private static final String EXTRA_FAULT_ID = "extra_fault_id";

    private static final String EXTRA_TMER_LENGTH = "extra_timer_result";

    private static final String EXTRA_RESULT = "extra_result";

    private static final int RESULT_SUCCESS = 1;

    private static final int RESULT_SUCCESS_TIMER_LENGTH = 1440;

    private static final int SLOT_ID_OF_SIM1 = 0;

    private static final int SLOT_ID_OF_SIM2 = 1;

    /**
     * Compared with contains against the exact string from getSimOperator. A code matches only if
     * it is character-for-character equal to one entry, and a null operator never matches.
     */
    private static final List<String> OPERATOR_MCC_MNC = new ArrayList<String>() {
        {
            add("46000");
            add("46002");
            add("46007");
            add("46008");
            add("46001");
            add("46006");
            add("46009");
            add("46003");
            add("46005");
            add("46011");
        }
    };

    /**
     * Repair item names given to setRepairItems, one per SIM slot constant.
     */
    private static final String REPAIRID_OF_SIM1 =
        "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";

    private static final String REPAIRID_OF_SIM2 =
        "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";

    private static final int CURE_METHOD = 13;

    // 诊断结果：通话时无网问题
    private static final int DIAGNOSE_RESULT_CALLING = 8;

    private static final byte INVALID_VALUE = -1;

    /**
     * Created by a field initialiser, which runs after the DetectionTask constructor has returned,
     * so getTaskId() here sees what that constructor stored. The same object is returned on every
     * call, so fields set by an earlier successful run stay on it.
     */
    private ResultRecord mResultRecord = new ResultRecord(getTaskId());

    public NetIssueWhenCallingTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected ResultRecord performDetectionInner() {
        // A null or non-numeric string makes Integer.parseInt throw NumberFormatException below,
        // which ends the run.
        String slotIdStr = getExtraInfo();
        Log.i(TAG, "slotIdOfCallCard =" + slotIdStr);
        int slotId;

        // 如果是海外用户则跳过检测
        if (DetectUtil.isOverSeaUser()) {
            Log.i(TAG, "overseas users.");
            return mResultRecord;
        }
        try {
            // Example: "0" gives slot 0 and the SIM1 repair item. "2" parses but matches neither
            // slot constant.
            slotId = Integer.parseInt(slotIdStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format Exception");
            return mResultRecord;
        }

        // 用户未开启VOLTE总开关或LTE不可用
        if (!HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(mContext, slotId)
            || HwTelephonyManager.getDefault().getLteServiceAbility(slotId)
            == 0) {
            Log.e(TAG, "volte or lte switch is off");
            return mResultRecord;
        }

        // 运营商不在支持列表内，直接跳过
        String operator = HwTelephonyManager.getSimOperator(slotId);
        // Only operators in OPERATOR_MCC_MNC go on to the database check.
        if (!OPERATOR_MCC_MNC.contains(operator)) {
            Log.i(TAG, "operator is not satisfied.");
            return mResultRecord;
        }

        // 不满足DB持续条件，直接跳过
        if (!DbUtil.isSatisfiedIms(slotId)) {
            Log.i(TAG, "hasn't IMS_REG_FAIL or has IMS call "
                + "or has IMS on the network within the specified time.");
            return mResultRecord;
        }

        // Set only after all gates pass. The same fault id string is sent again in the broadcast
        // below.
        mResultRecord.setFaultId("804004007");
        mResultRecord.setRepairId("504004007");
        mResultRecord.setStatus(2);

        // 无网问题出现在第一卡
        if (slotId == SLOT_ID_OF_SIM1) {
            // A slot other than 0 or 1 matches neither branch, so status and ids are set but no
            // repair item is.
            mResultRecord.setRepairItems(REPAIRID_OF_SIM1);
        } else if (slotId == SLOT_ID_OF_SIM2) {
            // 无网问题出现在第二卡
            mResultRecord.setRepairItems(REPAIRID_OF_SIM2);
        }
        // Sent once for every run that passes all gates, with result 1, timer value 1440, diagnose
        // code 8 and method 13.
        notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
            DIAGNOSE_RESULT_CALLING, CURE_METHOD, "804004007");
        return mResultRecord;
    }

    /**
     * Builds an intent for the fixed action, limits it to one package, adds five extras and sends
     * it to all users with a receiver permission. Only receivers in that package that hold the
     * permission get it, and the intent is logged afterwards.
     */
    private void notifyHicureResult(int result, int timerLength,
        int diagnoseResult, int hicureMethod, String faultId) {
        // 构造发往指定包名的广播
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        // Without setPackage, any app registered for the action could receive the broadcast.
        intent.setPackage(HIDATA_PACKAGE_NAME);
        // 0x40000000: FLAG_RECEIVER_REGISTERED_ONLY
        intent.setFlags(0x40000000);
        // 存储诊断修复结果信息
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TMER_LENGTH, timerLength);
        intent.putExtra(EXTRA_DIAGNOSE_RESULT, diagnoseResult);
        intent.putExtra(EXTRA_METHOD, hicureMethod);
        intent.putExtra(EXTRA_FAULT_ID, faultId);
        // The third argument makes the permission a requirement on receivers, not on this sender.
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL,
            ARBITRATION_BCM_PERMISSION);
        Log.i(TAG, "notifyHicureResult: intent = " + intent);
    }
}
