/*
 * Holds the outcome of one repair task: its id, name, overall status, operation and failure
 * counters, and a list of RepairItem entries. The no-arg constructor sets every string field to ""
 * and both counters to zero, so a fresh instance never returns null until a setter stores one. The
 * item list is created once and handed out by reference from getRepairItems, so callers append to
 * it directly, as RepairTaskImpl does.
 */
package com.hihonor.diagnosis.pluginsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 修复结果
 *
 */
public class RepairResult {
    /**
     * 修复任务名
     */
    private String mTaskName;

    /**
     * 修复任务ID
     */
    private String mTaskId;

    /**
     * 任务总的修复状态
     */
    private String mStatus;

    /**
     * 修复项集合
     */
    private List<RepairItem> mRepairItems;

    /**
     * 修复操作次数
     */
    private int mRepairTimes;

    /**
     * 修复失败次数
     */
    private int mFailTimes;

    /**
     * 初始容量大小
     */
    private static final int INIT_CAPACITY = 8;

    /**
     * Starts the item list at INIT_CAPACITY (8) slots; it still grows past that as items are
     * added.
     */
    public RepairResult() {
        this.mTaskId = "";
        this.mTaskName = "";
        this.mStatus = "";
        mRepairTimes = 0;
        mFailTimes = 0;
        mRepairItems = new ArrayList<>(INIT_CAPACITY);
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this result's contents.
     */
    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    public void setRepairItems(List<RepairItem> repairItems) {
        this.mRepairItems = repairItems;
    }

    public int getRepairTimes() {
        return mRepairTimes;
    }

    public void setRepairTimes(int repairTimes) {
        this.mRepairTimes = repairTimes;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    public void setFailTimes(int failTimes) {
        this.mFailTimes = failTimes;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    @Override
    public String toString() {
        // The items appear through the list's own toString, which prints each RepairItem with its
        // toString.
        return "RepairResult{" +
            "mTaskId='" + mTaskId + '\'' +
            ", mTaskName='" + mTaskName + '\'' +
            ", mStatus='" + mStatus + '\'' +
            ", mRepairTimes=" + mRepairTimes +
            ", mFailTimes=" + mFailTimes +
            ", mRepairItems=" + mRepairItems +
            '}';
    }
}
