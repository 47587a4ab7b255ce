/*
 * Repairs an item by writing 0 or 1 to the system property the item names, then reading it back to
 * confirm the write took effect. It returns the string "true" on a confirmed write and a failure
 * JSON otherwise.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * SetPropTask Repair Setting Attribute
 *
 */
public class SetPropTask extends RepairTask {
    private static final String TAG = SetPropTask.class.getSimpleName();
    private static final String STATE_OFF = "0";
    private static final String STATE_ON = "1";
    /**
     * Returned by the read when the property is unset, so it matches neither state and fails the
     * check.
     */
    private static final String DEFAULT_VALUE = "-1";

    public SetPropTask(Context context, RemoteRepairData remoteCheckData) {
        super(context, remoteCheckData);
        mPreProcessor = new SuperSavePreProcessor(remoteCheckData, context);
    }

    // Set the property and check whether the new value took effect
    @Override
    protected String performRepairTaskResult() {
        // Any state other than 0 or 1 writes nothing and leaves checkResult false, which produces
        // the fail result.
        int state = mData.getState();
        boolean checkResult = false;
        try {
            int stateOff = Integer.parseInt(STATE_OFF);
            int stateOn = Integer.parseInt(STATE_ON);
            if (state == stateOff) {
                SystemPropertiesEx.set(mData.getDataProp(), STATE_OFF);
            } else if (state == stateOn) {
                SystemPropertiesEx.set(mData.getDataProp(), STATE_ON);
            } else {
                Log.e(TAG, "data State error");
            }
            String propString = SystemPropertiesEx.get(mData.getDataProp(), DEFAULT_VALUE);
            if (state == stateOff) {
                checkResult = STATE_OFF.equalsIgnoreCase(propString);
            } else if (state == stateOn) {
                checkResult = STATE_ON.equalsIgnoreCase(propString);
            } else {
                Log.e(TAG, "data State error");
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException");
        }

        // A mismatch on read-back yields the fail JSON with its fixed code; for example, state 1
        // while the property still reads "0".
        if (!checkResult) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
        }
        return String.valueOf(checkResult);
    }
}
