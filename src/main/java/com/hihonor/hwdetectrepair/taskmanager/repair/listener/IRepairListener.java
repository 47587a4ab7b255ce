/*
 * Callback contract: onRepairComplete receives the RemoteRepairData of a repaired item, and
 * onFinished takes no data.
 */
package com.hihonor.hwdetectrepair.taskmanager.repair.listener;

import com.hihonor.diagnosis.pluginsdk.RemoteRepairData;

/**
 * 修复监听器
 */
public interface IRepairListener {
    void onRepairComplete(RemoteRepairData repairData);

    void onFinished();
}
