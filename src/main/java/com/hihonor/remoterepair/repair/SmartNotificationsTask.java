/*
 * Reports smart-notification repair as unsupported: performRepairTaskResult returns an unsupported
 * JSON with code 199207000 and changes no setting. The private helpers work on the
 * "smart_notification_switch" key in Settings.System: isSetValueSuccess writes 0 or 1, and
 * doGetValue reads the key back into mCurrentState.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * modify smart notifications
 *
 */
public class SmartNotificationsTask extends RepairTask {
    private static final String TAG = "SmartNotificationsTask";

    private static final int DEFAULT_VALUE = -1;

    /**
     * Holds 0, 1 or DEFAULT_VALUE (-1); stays -1 until doGetValue reads a valid value.
     */
    private int mCurrentState = -1;

    /**
     * the constructor of SmartNotificationsTask
     *
     * @param context context
     * @param data    RemoteRepairData
     */
    public SmartNotificationsTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
            "unsupport", "199207000");
    }

    /**
     * Only modes 0 and 1 are written; any other mode is logged and returns false without touching
     * the setting.
     */
    private boolean isSetValueSuccess(int mode) {
        if (mContext == null) {
            return false;
        }
        boolean value = false;
        switch (mode) {
            case 0:
                value = Settings.System.putInt(mContext.getContentResolver(),
                    "smart_notification_switch", 0);
                break;

            case 1:
                value = Settings.System.putInt(mContext.getContentResolver(),
                    "smart_notification_switch", 1);
                break;

            default:
                Log.e(TAG, "Invalid Mode :" + mode);
                break;
        }

        return value;
    }

    private void doGetValue() {
        if (mContext == null) {
            return;
        }
        // A missing key reads as -1, and any value other than 0 or 1 is normalised to -1, e.g. 2
        // becomes -1.
        int value = Settings.System.getInt(mContext.getContentResolver(),
            "smart_notification_switch", DEFAULT_VALUE);
        if (value == 0) {
            mCurrentState = 0;
        } else if (value == 1) {
            mCurrentState = 1;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }
}
