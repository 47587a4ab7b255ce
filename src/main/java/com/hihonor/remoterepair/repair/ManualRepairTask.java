/*
 * Marks a repair as needing manual handling. It returns "manual" unless the request carries a
 * ManualRepair that reports itself unsupported, in which case it returns the unsupport JSON.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.manual.ManualRepair;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Title :  需要专业人员修复
 *
 */
public class ManualRepairTask extends RepairTask {
    public ManualRepairTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        ManualRepair repair = mData.getManualRepair();
        // A null ManualRepair is not treated as unsupported; it also returns "manual".
        if (repair != null) {
            boolean isSupport = repair.isSupport();
            if (!isSupport) {
                return concatenateResultToJson("unsupport", getUnSupportType());
            }
        }
        return "manual";
    }

    private String concatenateResultToJson(String reason, String type){
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(reason, type);
    }

    /**
     * Package-private and not final, so a subclass in this package can report an unsupported code
     * other than 199207000.
     */
    String getUnSupportType() {
        return "199207000";
    }
}
