/*
 * Switches automatic time and automatic time zone together in Settings.Global, and returns
 * unsupported while child mode is on. Any state other than 1 is treated as off. Both settings are
 * written only when at least one differs from the target, and the result is "true" unless either
 * write reports failure.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 *
 * 自动时间
 *
 */
public class AutoTimeZoneTask extends RepairTask {
    private static final int STATE_CHILD_MODE_ON = 1;
    private static final int SYSTEM_VERSION = 9;

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public AutoTimeZoneTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }


    @Override
    protected String performRepairTaskResult() {
        if (isChildMode()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199206000");
        }
        // Normalizes the requested state to 1 or 0, the values written to both settings.
        int state = mData.getState() == 1 ? 1 : 0;
        boolean flag = true;
        // Despite its name, isTheStatusSameOrNot returns true when a change is needed: for
        // example, with auto_time 1 and auto_time_zone 0 and a request for on, both settings are
        // written.
        if (isTheStatusSameOrNot(state != 0)) {
            boolean putIntAutoTime = Settings.Global.putInt(mContext.getContentResolver(), "auto_time", state);
            boolean putIntAutoTimeZone = Settings.Global.putInt(mContext.getContentResolver(), "auto_time_zone", state);
            if (!putIntAutoTime || !putIntAutoTimeZone) {
                flag = false;
            }
        }
        return String.valueOf(flag);
    }

    private boolean isChildMode() {
        // A missing childmode_status reads as 0, so child mode counts as off.
        return Settings.Secure.getInt(mContext.getContentResolver(), "childmode_status", 0)
                == STATE_CHILD_MODE_ON;
    }

    /**
     * Missing keys read as 0, so turning on always writes them, while turning off writes only when
     * one of them is explicitly 1.
     */
    private boolean isTheStatusSameOrNot(boolean isOn) {
        if (isOn) {
            return Settings.Global.getInt(mContext.getContentResolver(), "auto_time", 0) == 0
                    || Settings.Global.getInt(mContext.getContentResolver(), "auto_time_zone", 0) == 0;
        } else {
            return Settings.Global.getInt(mContext.getContentResolver(), "auto_time", 0) == 1
                    || Settings.Global.getInt(mContext.getContentResolver(), "auto_time_zone", 0) == 1;
        }
    }
}
