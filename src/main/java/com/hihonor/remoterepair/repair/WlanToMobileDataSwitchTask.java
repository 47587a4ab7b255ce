/*
 * Sets the Settings.System key "wifi_to_pdp" to the task state (0, 1 or 2). Before writing, it
 * requires that the platform check passes and that a SIM is present in slot 0 or 1. mCurrentMode
 * holds the last value read from the key. It is read once to skip the write when the value already
 * matches, and read again after a write to confirm it. Results are "true", "false", or JSON fail
 * and unsupport codes.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * wlan与移动数据自动切换
 *
 */
public class WlanToMobileDataSwitchTask extends RepairTask {
    /**
     * The three accepted states, which are written unchanged as the key's value.
     */
    private static final int USE_DATA_CONN_TIPS = 0;
    private static final int USE_DATA_CONN_NO = 2;
    private static final int USE_DATA_CONN_AUTO = 1;
    /**
     * Returned by getInt when the key is absent, and the starting value of mCurrentMode.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Stays at DEFAULT_VALUE if the context is null, because getCurrentState then returns without
     * reading.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data    维修数据
     */
    public WlanToMobileDataSwitchTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }

        if (!supportOrNot()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104203000");
        }

        getCurrentState();
        int state = mData.getState();
        // When the stored value already equals the state, "true" is returned without any write.
        // This also happens when state is -1 and the key is absent.
        if (mCurrentMode != state) {
            if (mData.getDisplayAction() == 1) {
                // With display action 1, Utils.setAirPlaneMode(mContext, 0) runs before the value
                // is written.
                Utils.setAirPlaneMode(mContext, 0);
            }
            // Example: state 1, putInt succeeds, and the re-read gives 1, so the result is "true";
            // a different re-read gives "false".
            if (isSetValueSuccess(state)) {
                getCurrentState();
                return String.valueOf(mCurrentMode == mData.getState());
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
            }
        } else {
            return String.valueOf(true);
        }
    }

    private boolean supportOrNot() {
        //存在sim卡才支持该功能
        return SimCardUtils.isSimInsert(0, mContext) || SimCardUtils.isSimInsert(1, mContext);
    }

    private void getCurrentState() {
        if (mContext == null) {
            return;
        }
        // Reads the current value; -1 means the key is not set.
        mCurrentMode = Settings.System.getInt(mContext.getContentResolver(), "wifi_to_pdp", DEFAULT_VALUE);
    }

    private boolean isSetValueSuccess(int state) {
        if (mContext == null) {
            return false;
        }

        boolean result = false;
        // States outside 0–2 hit default and leave result false, which the caller turns into the
        // fail JSON.
        switch (state) {
            case USE_DATA_CONN_TIPS:
                result = Settings.System.putInt(mContext.getContentResolver(), "wifi_to_pdp", 0);
                break;
            case USE_DATA_CONN_AUTO:
                result = Settings.System.putInt(mContext.getContentResolver(), "wifi_to_pdp", 1);
                break;
            case USE_DATA_CONN_NO:
                result = Settings.System.putInt(mContext.getContentResolver(), "wifi_to_pdp", 2);
                break;
            default:
                break;
        }

        return result;
    }
}
