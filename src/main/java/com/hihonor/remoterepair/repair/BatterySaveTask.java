/*
 * Turns power-saving mode on or off by writing to the Settings.System key named by the repair
 * data, and broadcasts the change when the write succeeds. State 1 writes 4 (LOW_POWER_MODE) and
 * state 0 writes 1 (BATTERY_NORMAL_MODE). Any other state only logs and returns the fail result.
 * The broadcast carries the new state in the "state" extra.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 *
 * 电池与电量库对接业务
 *
 */
public class BatterySaveTask extends RepairTask {
    private static final String TAG = "BatterySaveTask";
    private static final int LOW_POWER_MODE = 4;
    private static final int BATTERY_NORMAL_MODE = 1;
    private static final String CHANGE_MODE_STATE = "state";
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 2;
    private static final String CHANGE_MODE_ACTION = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";
    private static final int STATE_SWITCH_OFF = 0;
    private static final int STATE_SWITCH_ON = 1;

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public BatterySaveTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        boolean isRepairSuccess = false;
        if (mData.getState() == STATE_SWITCH_ON) {
            // The settings key comes from getDataProp, so the repair data decides which setting
            // receives the mode value.
            isRepairSuccess = Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(), LOW_POWER_MODE);
        } else if (mData.getState() == STATE_SWITCH_OFF) {
            isRepairSuccess = Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(), BATTERY_NORMAL_MODE);
        } else {
            Log.e(TAG, "repair state error");
        }
        // The broadcast is sent only after a successful write, and the stored value is not read
        // back to confirm it.
        if (isRepairSuccess) {
            sendPowerModeChangeBroadcast();
            return String.valueOf(isRepairSuccess);
        }
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
    }

    /**
     * 广播通知省电模式已切换
     */
    private void sendPowerModeChangeBroadcast() {
        Intent intent = new Intent(CHANGE_MODE_ACTION);
        // STATE_ON and STATE_SWITCH_ON are both 1, so state 1 sends extra 1, while state 0 (the
        // only other state that reaches here) sends 2, not 0.
        if (mData.getState() == STATE_ON) {
            intent.putExtra(CHANGE_MODE_STATE, STATE_SWITCH_ON);
        } else {
            intent.putExtra(CHANGE_MODE_STATE, STATE_OFF);
        }
        mContext.sendBroadcast(intent);
    }
}
