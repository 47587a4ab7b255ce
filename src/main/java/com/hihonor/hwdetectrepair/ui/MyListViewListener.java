/*
 * Callbacks a detection list uses to query and drive its host: total and finished counts, per-task
 * removal and check status, auto-task ids, start time, state resets, and delivery of
 * quick-detection results.
 */
package com.hihonor.hwdetectrepair.ui;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

import java.util.List;

public interface MyListViewListener {
    void hideMenu();

    int getDetectionCount();

    int getFinishCount();

    List<String> genericAutoTaskList();

    boolean isRemove(String taskName);

    int getCheckDetectStatus(String taskName);

    void setStartTime(String startTime);

    void resetState();

    void setItemStatus();

    String getLastAutoTaskId();

    void onQuickDetectionFragmentResult(String taskName, ResultRecord resultRecord);
}
