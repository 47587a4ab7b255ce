/*
 * Reports the WLAN sleep policy repair as unsupported. performRepairTaskResult returns the
 * unsupport JSON with code 199201000 for every request and reads or writes no setting. The private
 * helpers read and write Settings.Global.WIFI_SLEEP_POLICY and compare the stored mode with the
 * requested state.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * 锁屏时WLAN状态设置
 * WLAN休眠策略
 *
 */

public class KeepWlanOnTask extends RepairTask {
    private static final int DEFAULT_VALUE = -1;

    private static final int VALUE_ALWAYS = 0;

    private static final int VALUE_CHARGE = 1;

    private static final int VALUE_NEVER = 2;

    private static final int SYSTEM_NEVER = 0;

    private static final int SYSTEM_CHARGE_ONLY = 1;

    private static final int SYSTEM_ALWAYS = 2;

    private static final String TAG = "KeepWlanOnTask";

    private static final String CURRENT_SYSTEM_VERSION_CODE = "9";

    /**
     * Holds the last WIFI_SLEEP_POLICY read by getCurrentState, or -1 when the setting is absent.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    public KeepWlanOnTask(@NonNull Context context, @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("unsupport", "199201000");
    }

    private void getCurrentState() {
       mCurrentMode = Settings.Global.getInt(mContext.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, DEFAULT_VALUE);
    }

    private boolean isSetValueSuccess(int policy) {
        Context context = mContext;
        // Without a context there is no content resolver, so the write counts as failed.
        if (context == null) {
            return false;
        }
        return Settings.Global.putInt(mContext.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, policy);
    }

    private boolean checkResult() {
        boolean result = false;
        // States map in reverse: 0 expects VALUE_NEVER (2), 1 expects VALUE_CHARGE (1) and 2
        // expects VALUE_ALWAYS (0); any other state yields false.
        if (mData.getState() == 0) {
            result = mCurrentMode == VALUE_NEVER;
        } else if (mData.getState() == 1) {
            result = mCurrentMode == VALUE_CHARGE;
        } else if (mData.getState() == 2) {
            result = mCurrentMode == VALUE_ALWAYS;
        }
        return result;
    }
}
