/*
 * Sets how the battery percentage is shown: hidden (state 0), next to the battery icon (1) or
 * inside it (2). The mode is stored as two Settings.System values, battery_percent_switch and
 * battery_percent_switch_in. doGetValue maps that pair to a mode in mCurrentMode, and doSetValue
 * writes the pair for a mode. A run reads the mode, writes only if it differs from the requested
 * state, then reads it again to confirm.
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
 *
 * 电量百分比
 *
 */
public class BatteryPercentTask extends RepairTask {
    private static final String TAG = BatteryPercentTask.class.getSimpleName();
    private static final int ICON_OUT = 0;
    private static final int ICON_IN = 1;
    private static final int DEFAULT_VALUE = -1;
    private static final int DO_NOT_SHOW = 0;
    private static final int DO_SHOW = 1;
    private static final int NEXT_TO_BATTERY_ICON = 1;
    private static final int INSIDE_BATTERY_ICON = 2;
    private static final int SAVE_POWER_MODE = 4;

    /**
     * Stays -1 until doGetValue recognizes a combination; an unrecognized pair leaves the previous
     * value in place, so an unknown pair on the first read forces a write.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public BatteryPercentTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        doGetValue();
        if (mCurrentMode != mData.getState()) {
            // A state outside 0 to 2 falls to the default branch of doSetValue and returns false,
            // which gives the 199202000 fail result.
            boolean isSetSucess = doSetValue(mData.getState());
            if (!isSetSucess) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                        "199202000");
            }
            doGetValue();
            // The second read decides the result: if the pair written does not read back as the
            // requested mode, the 199201000 fail result is returned.
            if (isSetSucess && mData.getState() == mCurrentMode) {
                return String.valueOf(isSetSucess);
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                        "199201000");
            }
        }

        return String.valueOf(true);
    }

    private boolean doSetValue(int mode) {
        boolean isSuccess = false;
        switch (mode) {
            case DO_NOT_SHOW:
                // Hiding writes only the main switch and leaves battery_percent_switch_in
                // unchanged; doGetValue reports hidden whatever that second value is.
                isSuccess = (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_NOT_SHOW));
                break;
            case NEXT_TO_BATTERY_ICON:
                // && short-circuits, so if the first write fails, the position value is not
                // written.
                isSuccess = (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_SHOW)) && (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch_in", ICON_OUT));
                break;
            case INSIDE_BATTERY_ICON:
                isSuccess =  (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_SHOW)) && (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch_in", ICON_IN));
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + mode);
        }
        return isSuccess;
    }

    private void doGetValue() {
        int value1 = Settings.System.getInt(mContext.getContentResolver(),
                "battery_percent_switch", DEFAULT_VALUE);
        int value2 = Settings.System.getInt(mContext.getContentResolver(),
                "battery_percent_switch_in", DEFAULT_VALUE);
        // Example: switch 1 with in 1 maps to mode 2; missing keys read as -1, match no branch and
        // only log.
        if (value1 == DO_NOT_SHOW) {
            mCurrentMode = DO_NOT_SHOW;
        } else if (value1 == DO_SHOW && value2 == ICON_OUT) {
            mCurrentMode = NEXT_TO_BATTERY_ICON;
        } else if (value1 == DO_SHOW && value2 == ICON_IN) {
            mCurrentMode = INSIDE_BATTERY_ICON;
        } else {
            Log.e(TAG, "get value error");
        }
    }
}
