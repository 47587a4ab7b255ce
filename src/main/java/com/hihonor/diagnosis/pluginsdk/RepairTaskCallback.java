package com.hihonor.diagnosis.pluginsdk;

/**
 *
 * 修复任务回调
 *
 */
public interface RepairTaskCallback extends TaskCallback {
    /**
     * 修复结束
     *
     */
    void onRepairComplete(String taskId, RepairResult result);
}
