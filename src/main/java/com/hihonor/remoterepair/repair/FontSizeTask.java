/*
 * Sets the system font scale from the requested state: 0, 1 and 2 map to 0.85, 1.15 and 1.45 in
 * Settings.System.FONT_SCALE. The boolean from putFloat decides between a "true" result and the
 * fail JSON.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class FontSizeTask extends RepairTask {
    private static final String TAG = "FontSizeTask";
    private static final float REPAIR_FONT_LOW = 0.85f;
    private static final float REPAIR_FONT_MID = 1.15f;
    private static final float REPAIR_FONT_HIGH = 1.45f;
    private static final int STATE_PROGRESS_LOW = 0;
    private static final int STATE_PROGRESS_MID = 1;
    private static final int STATE_PROGRESS_HIG = 2;

    public FontSizeTask(@NonNull Context context, @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Stays false for any state outside 0 to 2, so an unknown state is logged and then
        // reported as fail rather than unsupported.
        boolean isFontSizeSet = false;
        if (mData.getState() == STATE_PROGRESS_LOW) {
           isFontSizeSet =  Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_LOW);
        } else if (mData.getState() == STATE_PROGRESS_MID) {
            isFontSizeSet = Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_MID);
        } else if (mData.getState() == STATE_PROGRESS_HIG) {
            isFontSizeSet = Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_HIGH);
        } else {
            Log.e(TAG, "Repair state error");
        }
        // putFloat returns false when the value could not be saved; for example, state 1 writing
        // 1.15 then yields the fail JSON with code 199201000 instead of "true".
        if (!isFontSizeSet) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        return String.valueOf(isFontSizeSet);
    }
}
