/*
 * Turns ContentResolver's master auto-sync switch on or off to match the requested state, then
 * confirms the change by reading the switch back. When SmartModeStatus is 4, the display action
 * decides what happens. Action 1 with state 1 calls Utils.setBatterySaveMode and waits one second
 * before continuing. Action 0 with state 0 returns unsupported, and any action other than 0 or 1
 * also returns unsupported. mCurrentState holds the last value read by getCurrentState and is
 * refreshed before and after the write.
 */
package com.hihonor.remoterepair.repair;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 *
 * 同步设置 自动同步
 *
 */
public class AutoSyncDataTask extends RepairTask {
    private static final int LOW_POWER_MODE = 4;
    private static final String TAG = AutoSyncDataTask.class.getSimpleName();
    /**
     * 1 when master sync is on, 0 when it is off, as last read by getCurrentState.
     */
    private int mCurrentState;

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public AutoSyncDataTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }


    @Override
    protected String performRepairTaskResult() {
        // flag decides the result: it is cleared whenever a write is made and set back to true
        // only when the switch read afterwards matches the request.
        boolean flag = true;
        boolean isSetSuccess = true;
        if (!isSupport()) {
            if (mData.getDisplayAction() == 1) {
                if (mData.getState() == 1) {
                    Utils.setBatterySaveMode(mContext);
                    // Waits one second after setBatterySaveMode before the sync switch is read and
                    // written.
                    sleepThread();
                }
            } else if (mData.getDisplayAction() == 0) {
                if (mData.getState() == 0) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                            "103202000");
                }
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                        "199201000");
            }
        }

        // Reads the switch first so that a write happens only when it differs from the requested
        // state.
        getCurrentState();
        if (mData.getState() == 1 && mCurrentState != mData.getState()) {
            isSetSuccess = doTurnOn();
            flag = false;
        } else if (mData.getState() == 0 && mCurrentState != mData.getState()){
            doTurnOff();
            flag = false;
        } else {
            isSetSuccess = true;
        }
        getCurrentState();

        // Example: a request of 1 with sync off calls doTurnOn and clears flag; if the switch then
        // reads 1, flag becomes true and "true" is returned, otherwise the fail result is
        // returned.
        if (isSetSuccess && mData.getState() == mCurrentState) {
            flag = isSetSuccess;
        }

        if (!flag) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
        }

        return String.valueOf(flag);
    }

    private void sleepThread() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private boolean doTurnOn() {
        ContentResolver.setMasterSyncAutomatically(true);
        return true;
    }

    private void doTurnOff() {
        ContentResolver.setMasterSyncAutomatically(false);
    }

    private void getCurrentState() {
        boolean isSync = ContentResolver.getMasterSyncAutomatically();
        if (isSync) {
            mCurrentState = 1;
        } else {
            mCurrentState = 0;
        }
    }

    private boolean isSupport() {
        if (mContext == null) {
            return false;
        }
        // A missing SmartModeStatus reads as 0 and counts as supported; only the value 4 or a null
        // context makes the task unsupported.
        int mode = Settings.System.getInt(mContext.getContentResolver(), "SmartModeStatus", 0);
        return mode != LOW_POWER_MODE;
    }
}
