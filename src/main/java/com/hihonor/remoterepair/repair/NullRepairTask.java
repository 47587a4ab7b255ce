/*
 * Reports a failed repair with the shared error code once the SuperSavePreProcessor lets the task
 * run. If the preprocessor gives any answer other than "SUPPORT", RepairTask.performRepair records
 * that answer instead.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Placeholder task that always reports a failed repair.
 */
public class NullRepairTask extends RepairTask {

    /**
     * Create NullRepairTask
     *
     * @param context context
     * @param data data
     */
    public NullRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
            "199201000");
    }
}
