/*
 * Base for a repair job that runs as a callable. init must be called first to bind the repair
 * data, the callback and the application context. After that, call runs the subclass's
 * performRepair and passes the result to the callback.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;

/**
 * 任务执行基类
 *
 */
public abstract class RepairTask extends BaseTask {
    private static final String TAG = "RepairTask";

    /**
     * 回调句柄
     */
    protected RepairTaskCallback mRepairCallback;

    /**
     * 远程修复数据
     */
    protected RemoteRepairData mData;

    /**
     * 上下文
     */
    protected Context mContext;

    public void init(RemoteRepairData repairData, RepairTaskCallback callback) {
        super.init(0, repairData.getRepairId());
        this.mContext = ApplicationUtils.getApplication();
        this.mData = repairData;
        this.mRepairCallback = callback;
    }

    @Override
    public Integer call() {
        RepairResult result = performRepair();

        // Reads the callback into a local once, so the null check and the call use the same
        // reference.
        RepairTaskCallback repairCallback = mRepairCallback;
        if (repairCallback != null) {
            repairCallback.onRepairComplete(mTaskId, result);
        }

        // Returns 1 whatever the repair outcome is; the outcome reaches callers only through the
        // callback.
        return 1;
    }

    /**
     * 修复执行
     */
    public abstract RepairResult performRepair();
}
