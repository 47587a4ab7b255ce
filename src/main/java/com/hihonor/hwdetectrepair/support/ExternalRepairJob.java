/*
 * start wraps each id in a RepairDiagnosisData and passes the list to RepairTaskManager with this
 * job's id as the transaction id and a main-thread handler. The handler only logs each item's
 * result; nothing is sent back to the caller from here.
 */
package com.hihonor.hwdetectrepair.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a caller's repair command: each parameter is a repair id handed to the repair manager.
 */
public class ExternalRepairJob extends ExternalJob {
    private static final String TAG = "ExternalRepairJob";

    /**
     * The only message code the handler reacts to; all other codes are ignored.
     */
    private static final int MSG_REPAIR_RESULT = 17;

    private final List<String> mRepairIds;

    public ExternalRepairJob(List<String> params) {
        // The list is copied; null gives an empty list, for which start returns false.
        mRepairIds = params == null ? new ArrayList<>() : new ArrayList<>(params);
    }

    @Override
    public boolean start() {
        if (mRepairIds.isEmpty()) {
            return false;
        }
        List<RepairDiagnosisData> repairList = new ArrayList<>(mRepairIds.size());
        for (String repairId : mRepairIds) {
            repairList.add(new RepairDiagnosisData(repairId));
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // After cancel, results that still arrive are not logged, but the repairs
                // themselves go on.
                if (msg.what == MSG_REPAIR_RESULT && msg.obj instanceof RemoteRepairData && !isCancelled()) {
                    RemoteRepairData data = (RemoteRepairData) msg.obj;
                    Log.i(TAG, "repair result of " + data.getRepairId() + ": " + data.getRepairResultStr());
                }
            }
        };
        RepairTaskManager.getInstance().startDiagnosisRepair(repairList, getId(), 0, handler);
        return true;
    }
}
