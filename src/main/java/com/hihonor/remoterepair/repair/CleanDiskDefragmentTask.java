/*
 * Starts a storage clean through HwStorageManagerEx.startClean on SDK levels above 27. It returns
 * "true" unless startClean returns -10; that value, like any older SDK level, is reported as
 * unsupported.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.spacecleanner.HwStorageManagerEx;

public class CleanDiskDefragmentTask extends RepairTask {
    private static final String TAG = CleanDiskDefragmentTask.class.getSimpleName();

    private static final int START_CLEAN_INVALID_VALUE = -10;

    public CleanDiskDefragmentTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // 清理磁盘碎片
        Log.i(TAG, "begin to repair disk defragment");
        // Holds for API 28 and later; on 27 and below the storage class is never touched.
        if (27 < Build.VERSION.SDK_INT) {
            HwStorageManagerEx hwStorageManagerEx = new HwStorageManagerEx(mContext);
            int result = hwStorageManagerEx.startClean();
            // Any other return value counts as success; for example, both 0 and -1 yield "true".
            if (result == START_CLEAN_INVALID_VALUE) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199207000");
            }
            return String.valueOf(true);
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }
    }
}
