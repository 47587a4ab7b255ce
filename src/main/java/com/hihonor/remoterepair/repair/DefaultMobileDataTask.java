/*
 * Moves the default 4G data slot to SIM 1 (state 0) or SIM 2 (state 1) for a remote repair
 * request. supportOrNot first reads the current default slot into mCurDefaultSlotId, and
 * doSetValue later relies on that value, so the read must come first. The request is unsupported
 * unless that slot is 0 or 1 and SimCardUtils reports both SIMs open. SuperAirMobilePreProcessor
 * handles preprocessing.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirMobilePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.telephony.HuaweiTelephonyManager;

/**
 * Repair Task of "Default Mobile Network"
 */
public class DefaultMobileDataTask extends RepairTask {
    private static final String TAG = DefaultMobileDataTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    /**
     * Stays false unless executeTask runs, which decides between "true" and the fail JSON.
     */
    private boolean mIsRepairResult = false;

    /**
     * Starts at -1 and is filled by doGetValue inside supportOrNot.
     */
    private int mCurDefaultSlotId = DEFAULT_VALUE;

    private HuaweiTelephonyManager mHuaweiTelephonyManager = HuaweiTelephonyManager.getDefault();

    public DefaultMobileDataTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperAirMobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // unsupport if SIM not installed at all || just open one SIM
        if (!supportOrNot()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        doSetValue();
        return mIsRepairResult ? String.valueOf(mIsRepairResult)
                : RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
    }

    private boolean supportOrNot() {
        doGetValue();
        // A default slot outside 0 and 1, including the initial -1, means unsupported whatever the
        // SIM state.
        boolean draSimSlot = mCurDefaultSlotId == 0 || mCurDefaultSlotId == 1;
        return draSimSlot && SimCardUtils.isDoubleOpened(mContext);
    }

    private void doGetValue() {
        mCurDefaultSlotId = mHuaweiTelephonyManager.getDefault4GSlotId();
    }

    /**
     * State 0 targets slot 0 and state 1 targets slot 1. Any other state leaves mIsRepairResult
     * false, which produces the fail JSON.
     */
    private void doSetValue() {
        // repair to SIM1
        if (mData.getState() == 0) {
            executeTask(mCurDefaultSlotId, 0);
        } else if (mData.getState() == 1) {
            executeTask(mCurDefaultSlotId, 1);
        } else {
            Log.e(TAG, "repair state error");
        }
    }

    // Switches the default 4G slot to the target slot if it differs from the current one
    private void executeTask(final int currentSlotId, final int targetSlotId) {
        if (targetSlotId != currentSlotId) {
            mHuaweiTelephonyManager.setDefault4GSlotId(targetSlotId, null);
            // Success is recorded without reading the slot back; when the target already matches,
            // nothing is written but the result is still true.
            mIsRepairResult = true;
        } else {
            mIsRepairResult = true;
        }
    }
}
