/*
 * Brings the system setting "notification_way_switch" to the mode requested by the repair data's
 * state, where 0, 1 and 2 are the accepted modes. doGetValue reads the setting into mCurrentMode
 * and maps any other value to -1. performRepairTaskResult compares that mode with the request,
 * writes through isSetValueSuccess when they differ, and re-reads to confirm. The result is "true"
 * when the value already matched, or when the write and the re-read both agree; otherwise it is a
 * "fail" JSON.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class NotificationMethodTask extends RepairTask {
    private static final String TAG = NotificationMethodTask.class.getSimpleName();

    private static final int SHOW_ICON_NOTIFICATION = 0;

    private static final int SHOW_NUMBER_NOTIFICATION = 1;

    private static final int SHOW_NO_NOTIFICATION = 2;

    private static final int DEFAULT_VALUE = -1;

    /**
     * Shared by doGetValue and performRepairTaskResult and refreshed before each comparison, so it
     * holds the last value read from the setting.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    /**
     * Create NotificationMethodTask
     *
     * @param context context
     * @param data data
     */
    public NotificationMethodTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        doGetValue();
        // Example: a stored value of 1 with a request of 2 writes 2 and reads again; the task
        // succeeds only if putInt returned true and the re-read gives 2. A request of 5 fails
        // because isSetValueSuccess returns false. A request of -1 equals the mode of an unset
        // value and returns true without writing.
        if (mData.getState() != mCurrentMode) {
            boolean isSetValueSucc = isSetValueSuccess(mData.getState());
            doGetValue();
            boolean succ = isSetValueSucc
                    && (mData.getState() == mCurrentMode);
            if (!succ) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
            }
            return String.valueOf(succ);
        } else {
            return String.valueOf(true);
        }
    }

    /**
     * Each case writes the mode's own number to the setting. An unknown mode or a null context
     * writes nothing and returns false.
     */
    private boolean isSetValueSuccess(int expectMode) {
        if (mContext == null) {
            return false;
        }
        boolean isSuccess = false;
        switch (expectMode) {
            case SHOW_ICON_NOTIFICATION:
                isSuccess = Settings.System.putInt(mContext.getContentResolver(),
                    "notification_way_switch", 0);
                break;
            case SHOW_NUMBER_NOTIFICATION:
                isSuccess = Settings.System.putInt(mContext.getContentResolver(),
                    "notification_way_switch", 1);
                break;
            case SHOW_NO_NOTIFICATION:
                isSuccess = Settings.System.putInt(mContext.getContentResolver(),
                    "notification_way_switch", 2);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + expectMode);
                break;
        }
        return isSuccess;
    }

    private void doGetValue() {
        // With no context, mCurrentMode keeps its previous value.
        if (mContext == null) {
            return;
        }
        // DEFAULT_VALUE -1 comes back when the setting is absent, and it falls into the last
        // branch along with any value outside 0 to 2.
        int value = Settings.System.getInt(mContext.getContentResolver(),
            "notification_way_switch", DEFAULT_VALUE);
        if (value == 0) {
            mCurrentMode = SHOW_ICON_NOTIFICATION;
        } else if (value == 1) {
            mCurrentMode = SHOW_NUMBER_NOTIFICATION;
        } else if (value == 2) {
            mCurrentMode = SHOW_NO_NOTIFICATION;
        } else {
            mCurrentMode = DEFAULT_VALUE;
        }
    }
}
