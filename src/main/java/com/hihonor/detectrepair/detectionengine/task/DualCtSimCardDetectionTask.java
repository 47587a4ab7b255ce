/*
 * Checks a CT SIM slot whose slot number comes in as extra info. If the user has turned on
 * enhanced 4G LTE mode for that slot, the LTE service ability is non-zero and
 * DbUtil.isSatisfiedImsOfDualCtCard holds, it marks fault 804003030 with status 3. It then
 * broadcasts a CHR report intent carrying a fixed data bundle to the CHR package. The result
 * record is created once in the constructor and returned by every run.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.HwTelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.ims.HwImsManager;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.huawei.android.os.UserHandleEx;

/**
 * detection task for double CT sim card
 *
 */
public class DualCtSimCardDetectionTask extends DetectionTask {
    private static final String TAG = "DualCtCardDetectionTask";
    private static final int CURE_METHOD_VALUE = 12;
    private static final int CURE_RESULT_VALUE = 1;
    private static final int FAULT_ID_SMART_CURE_CONN_CURE = 30000;
    private static final int MODULE_ID_SMART_CURE = 30000;
    private static final int NETWORK_TYPE_VALUE = -1;
    /**
     * These byte values are widened to int -1 when buildBundle stores them with putInt.
     */
    private static final byte INVALID_VALUE = -1;
    private static final byte RESERVED_VALUE = -1;
    private static final String PACKAGE_NAME_VALUE = "";
    private static final String PERMISSION = "com.huawei.android.permission.GET_CHR_DATA";
    private static final String CHR_ACTION = "com.huawei.android.chr.action.ACTION_REPORT_CHR";
    private static final String CHR_PACKAGE_NAME = "com.huawei.android.chr";
    private static final String CHR_DATA = "chr_data";
    private static final String MODULE_ID = "module_id";
    private static final String FAULT_ID = "fault_id";
    private static final String SUB_ID = "sub_id";
    private static final String PACKAGE_NAME = "PackageName";
    private static final String NETWORK_TYPE = "NetworkType";
    private static final String CURE_METHOD = "CureMethod";
    private static final String CURE_RESULT = "CureResult";
    private static final String DATA_SWITCH = "DataSwitch";
    private static final String DATA_ROAMING_SWITCH = "DataRoamingSwitch";
    private static final String DATA_LINK = "DataLink";
    private static final String WIFI_SWITCH = "WifiSwitch";
    private static final String WIFI_LINK = "WifiLink";

    /**
     * Built once in the constructor and never reset, so a fault id and status set in one run stay
     * on the record in later runs.
     */
    private ResultRecord mResultRecord;


    /**
     * Constructor
     *
     * @param context    context
     * @param taskId     taskId
     * @param detectFlag detectFlag
     */
    public DualCtSimCardDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        this.mResultRecord = new ResultRecord(getTaskId());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected ResultRecord performDetectionInner() {
        // Extra info must be set through setExtraInfo before performDetection. Otherwise it is
        // null, and parseInt fails below.
        String slotIdOfSecCard = getExtraInfo();
        Log.i(TAG, "slotIdOfSecCard = " + slotIdOfSecCard);
        int ctCardSlotId = 0;

        try {
            // Integer.parseInt throws NumberFormatException for both null and non-numeric text.
            // Either way the record comes back unchanged.
            ctCardSlotId = Integer.parseInt(slotIdOfSecCard);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format Exception");
            return mResultRecord;
        }

        // Because && short-circuits, getLteServiceAbility is queried only when the enhanced 4G
        // setting is on. Any non-zero ability value passes.
        if (HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(mContext, ctCardSlotId)
            && (HwTelephonyManager.getDefault().getLteServiceAbility(ctCardSlotId)
            != 0)) {
            // The fault is recorded and reported only when this DbUtil check returns true.
            // Otherwise the method just logs.
            if (DbUtil.isSatisfiedImsOfDualCtCard(ctCardSlotId)) {
                mResultRecord.setFaultId("804003030");
                mResultRecord.setRepairId("504003030");
                mResultRecord.setStatus(3);
                // The slot number is sent as the sub_id extra.
                sendHiCureResult(ctCardSlotId);
            } else {
                Log.e(TAG,
                    "hasn't IMS_REG_FAIL or has IMS call or has IMS on the network within the specified time.");
            }
        } else {
            Log.e(TAG, "volte switch is off.");
        }
        return mResultRecord;
    }

    /**
     * Sends the report to every user, limited by setPackage to the CHR package. Receivers must
     * hold the GET_CHR_DATA permission to get it.
     */
    private void sendHiCureResult(int subId) {
        if (mContext == null) {
            Log.e(TAG, "context should not be null");
            return;
        }
        Intent intent = new Intent(CHR_ACTION);
        intent.setPackage(CHR_PACKAGE_NAME);
        intent.putExtra(MODULE_ID, MODULE_ID_SMART_CURE);
        intent.putExtra(FAULT_ID, FAULT_ID_SMART_CURE_CONN_CURE);
        intent.putExtra(SUB_ID, subId);
        intent.putExtra(CHR_DATA, buildBundle());
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, PERMISSION);
        Log.i(TAG, "sendDualCtCardResult: intent = " + intent);
    }

    /**
     * Every field gets a fixed value: an empty package name, -1 for network type, switch and link
     * fields, cure method 12 and cure result 1.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE_NAME, PACKAGE_NAME_VALUE);
        bundle.putInt(NETWORK_TYPE, NETWORK_TYPE_VALUE);
        bundle.putInt(CURE_METHOD, CURE_METHOD_VALUE);
        bundle.putInt(CURE_RESULT, CURE_RESULT_VALUE);
        bundle.putInt(DATA_SWITCH, INVALID_VALUE);
        bundle.putInt(DATA_ROAMING_SWITCH, INVALID_VALUE);
        bundle.putInt(DATA_LINK, RESERVED_VALUE);
        bundle.putInt(WIFI_SWITCH, INVALID_VALUE);
        bundle.putInt(WIFI_LINK, RESERVED_VALUE);
        return bundle;
    }
}
