/*
 * Sets a system power-saving setting that this task treats as "mobile data always on" to the
 * requested state, then reads it back to confirm the change. performRepairTaskResult runs a chain
 * of early exits: missing TelephonyManager, the platform check from PlatformUtils, and
 * supportOrNot. Only then does it call doGetValue and decide whether to write. isSetValueSuccess
 * and doGetValue translate in opposite directions between requested states and stored values. That
 * keeps mCurrentState directly comparable with mData.getState().
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 移动数据始终联网开关
 *
 */
public class MobileDataAlwaysOnTask extends RepairTask {
    private static final String TAG = MobileDataAlwaysOnTask.class.getSimpleName();

    /**
     * Requested-state codes. In power_saving_on each is stored as the other one, so a request for
     * DATA_ALWAYS_ON writes 1.
     */
    private static final int DATA_ALWAYS_ON = 0;

    private static final int DATA_ALWAYS_OFF = 1;

    /**
     * Marks a missing or unrecognised stored value. -1 never equals a requested 0 or 1, so an
     * unknown current state leads to a write.
     */
    private static final int DEFAULT_VALUE = -1;

    private int mCurrentState = DEFAULT_VALUE;

    private final ParseRepairTask mParseRepairTask;

    public MobileDataAlwaysOnTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        // Assigns the inherited pre-processor that RepairTask uses for this task.
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        Object systemService = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if (systemService instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) systemService;
        }
        if (telephonyManager == null) {
            Log.e(TAG, "TelephonyManager is Null  ：" + false);
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        // Support requires the ro.config.hw_power_saving property to be true and the repair id's
        // field name to match the switch name, ignoring case.
        if (!supportOrNot(telephonyManager)) {
            Log.e(TAG, "Not Support");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199201000");
        }
        doGetValue();
        boolean setting = false;
        // With display action 1, Utils.setAirPlaneMode is called with 0 and the value is written
        // even when it already matches. Any other action writes only on a mismatch.
        if (mData.getDisplayAction() == 1) {
            Utils.setAirPlaneMode(mContext, 0);
            setting = isSetValueSuccess(mData.getState());
        } else if (mCurrentState != mData.getState()) {
            setting = isSetValueSuccess(mData.getState());
        } else {
            // The setting already holds the requested state, so the method returns "true" without
            // writing or re-reading.
            return String.valueOf(true);
        }
        // Re-reads after the write. Success needs both putInt returning true and the stored value
        // mapping back to the requested state.
        doGetValue();
        boolean result = setting && (mData.getState() == mCurrentState);
        return result ? String.valueOf(true) : RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
    }

    private boolean supportOrNot(TelephonyManager telephonyManager) {
        SimCardUtils.getSimNumber(telephonyManager);
        boolean flag = SystemPropertiesEx.getBoolean("ro.config.hw_power_saving", false);
        if (flag) {
            return "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH".equalsIgnoreCase(
                    mParseRepairTask.getFieldName(mData.getRepairId()));
        } else {
            return false;
        }
    }

    /**
     * Inverts the request before storing it. mState 0 writes 1 and mState 1 writes 0. Any other
     * value is only logged and returns false.
     */
    private boolean isSetValueSuccess(int mState) {
        boolean isSetResult = false;
        if (mContext == null) {
            return isSetResult;
        }
        switch (mState) {
            case DATA_ALWAYS_ON:
                isSetResult = Settings.System.putInt(mContext.getContentResolver(), "power_saving_on", DATA_ALWAYS_OFF);
                break;
            case DATA_ALWAYS_OFF:
                isSetResult = Settings.System.putInt(mContext.getContentResolver(), "power_saving_on", DATA_ALWAYS_ON);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + mState);
                break;
        }
        return isSetResult;
    }

    private void doGetValue() {
        if (mContext == null) {
            return;
        }
        // Reads power_saving_on with -1 as the default and inverts it. A stored 1 gives
        // mCurrentState 0, a stored 0 gives 1, and anything else gives -1.
        int alwaysOnState = Settings.System.getInt(mContext.getContentResolver(), "power_saving_on", DEFAULT_VALUE);
        if (alwaysOnState == DATA_ALWAYS_OFF) {
            mCurrentState = DATA_ALWAYS_ON;
        } else if (alwaysOnState == DATA_ALWAYS_ON) {
            mCurrentState = DATA_ALWAYS_OFF;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }
}
