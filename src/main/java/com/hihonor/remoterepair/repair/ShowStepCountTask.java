/*
 * Turns the step count display setting on or off in the global settings table. It does so only
 * when the health package exists and a standalone step counter is supported; otherwise it reports
 * unsupported.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.DeviceInfoUtil;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class ShowStepCountTask extends RepairTask {
    private static final String TAG = ShowStepCountTask.class.getSimpleName();

    private static final String KEY_STEP_COUNT_SETTINGS = "step_count_settings";

    public ShowStepCountTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        // Uses a SuperSavePreProcessor built from the same data and context, as SettingRepairTask
        // does.
        mPreProcessor = new SuperSavePreProcessor(data,context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (DeviceInfoUtil.isHwHealthPackageExist(mContext) && DeviceInfoUtil.isSupportStandStepCounter(mContext)) {
            boolean isSuccess = false;
            // State 1 writes 1 and state 0 writes 0 to step_count_settings; any other state only
            // logs, leaving isSuccess false.
            if (mData.getState() == 1) {
                isSuccess = Settings.Global.putInt(
                        mContext.getContentResolver(),
                        KEY_STEP_COUNT_SETTINGS,
                        1);
            } else if(mData.getState() == 0){
                 isSuccess = Settings.Global.putInt(
                         mContext.getContentResolver(),
                         KEY_STEP_COUNT_SETTINGS,
                         0);
            } else{
                Log.e(TAG, " repair state error");
            }
            String result ;
            // A successful write returns "true"; a failed write or an unknown state returns a fail
            // JSON result.
            if(isSuccess){
                result = String.valueOf(isSuccess);
            } else{
               result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail",
                        "199201000");
            }
            return result;
        } else {
            // The unsupported result is returned without touching the setting.
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199207000");
        }
    }
}
