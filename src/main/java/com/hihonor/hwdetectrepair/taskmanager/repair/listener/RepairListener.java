package com.hihonor.hwdetectrepair.taskmanager.repair.listener;

import com.hihonor.diagnosis.pluginsdk.RemoteRepairData;

import java.util.List;

/**
 * 修复监听器
 */
public interface RepairListener {
    /**
     * 修复流程开始执行
     *
     * @param repairData 待修复的项
     */
    void onStart(List<RemoteRepairData> repairData);

    /**
     * 修复流程结束
     *
     * @param repairData 修复的项
     */
    void onRepairComplete(RemoteRepairData repairData);

    /**
     * 全部修复流程结束
     */
    void onFinished();
}
