/*
 * Holds a smart task's name and type, set once in the constructor and read back through getters;
 * there are no setters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

/**
 * Definitions of smart tasks.
 *
 */
public class TaskItem {
    private String mTaskName;

    private String mTaskType;

    public TaskItem(String taskName, String taskType) {
        mTaskName = taskName;
        mTaskType = taskType;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getTaskType() {
        return mTaskType;
    }
}
