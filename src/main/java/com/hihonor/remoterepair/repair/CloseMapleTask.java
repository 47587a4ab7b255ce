/*
 * Sets two persist system properties to "1", then reads both back and treats only a double "1" as
 * success. On success it sets a secondary text key on the repair data and returns "true";
 * otherwise it returns a JSON failure.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 通过系统属性关闭Maple
 *
 */
public class CloseMapleTask extends RepairTask {

    private static final String TAG = CloseMapleTask.class.getSimpleName();

    private static final String MAPLE_MYGOTE_ESCAPE_ENABLE_PROP = "persist.mygote.escape.enable";

    private static final double SUPPORT_EMUI_VERSION = 9.1;

    private static final String CLOSE_MAPLE_WHEN_NEXT_REBOOT = "1";

    private static final String DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT = "0";

    private static final String CLOSE_MAPLE_SYSTEM_PROP = "persist.mygote.disable";

    public CloseMapleTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new RepairTaskPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        try {
            SystemPropertiesEx.set(MAPLE_MYGOTE_ESCAPE_ENABLE_PROP, CLOSE_MAPLE_WHEN_NEXT_REBOOT);
            SystemPropertiesEx.set(CLOSE_MAPLE_SYSTEM_PROP, CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        } catch (RuntimeException e) {
            // A RuntimeException from either set is logged and swallowed, so the read-back below
            // alone decides the result.
            Log.e(TAG, "selinux error, set fail");
        }

        // An unset property reads as "0", which counts as not set.
        String closeParam = SystemPropertiesEx.get(MAPLE_MYGOTE_ESCAPE_ENABLE_PROP,
                DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        String closeMapleParam = SystemPropertiesEx.get(CLOSE_MAPLE_SYSTEM_PROP,
                DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        // Both must read "1"; for example, "1" and "0" gives the failure result.
        if (CLOSE_MAPLE_WHEN_NEXT_REBOOT.equals(closeParam)
                && CLOSE_MAPLE_WHEN_NEXT_REBOOT.equals(closeMapleParam)) {
            // The key string is passed unchanged to setSecondaryText together with the context.
            mData.setSecondaryText(mContext, "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM");
            return String.valueOf(true);
        } else {
            Log.e(TAG, "Fail to set prop");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199208000");
        }
    }
}
