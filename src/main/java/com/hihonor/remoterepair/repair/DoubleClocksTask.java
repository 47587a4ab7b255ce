/*
 * Sets the "dual_clocks" system setting to the requested 0 or 1, provided DualClocksUtil reports
 * support. The current value is read into mCurrentState and written only when it differs. A failed
 * write returns the fail JSON; otherwise a reread decides whether "true" or "false" is returned.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.DualClocksUtil;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Repair Task of "Double clocks"
 */
public class DoubleClocksTask extends RepairTask {
    private static final int DEFAULT_VALUE = -1;

    /**
     * Shared between getCurrentState and the comparisons; -1 also means the setting is absent.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public DoubleClocksTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!supportOrNot()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199203000");
        }
        getCurrentState();

        // An absent setting reads as -1, so it always differs from a requested 0 or 1 and triggers
        // a write.
        if (mCurrentState != mData.getState()) {
            boolean isSuccess = doSetValue(mData.getState());
            if (!isSuccess) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
            }
            getCurrentState();
            // The reread value is compared again, so a write that reports success but is not
            // stored returns "false" rather than the fail JSON.
            boolean repairSuccess = (mCurrentState == mData.getState());
            return String.valueOf(repairSuccess);
        }
        return String.valueOf(true);
    }

    private void getCurrentState() {
        mCurrentState = Settings.System.getInt(mContext.getContentResolver(), "dual_clocks", DEFAULT_VALUE);
    }

    private boolean doTurnOn() {
        return Settings.System.putInt(mContext.getContentResolver(), "dual_clocks", 1);
    }

    private boolean doTurnOff() {
        return Settings.System.putInt(mContext.getContentResolver(), "dual_clocks", 0);
    }

    private boolean supportOrNot() {
        return DualClocksUtil.isSupport(mContext);
    }

    /**
     * Modes other than 0 and 1 write nothing and return false, which the caller reports as fail.
     */
    private boolean doSetValue(final int mode) {
        boolean result = false;
        switch (mode) {
            case 0:
                result = doTurnOff();
                break;
            case 1:
                result = doTurnOn();
                break;
            default:
                break;
        }
        return result;
    }
}
