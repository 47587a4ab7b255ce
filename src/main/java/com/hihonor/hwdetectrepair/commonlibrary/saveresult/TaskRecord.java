/*
 * Holds four strings given to the constructor: a name, task name, activity name and tree name.
 * Getters read the task, activity and tree names, and nothing can change the fields after
 * construction.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

/**
 * Task record class.
 *
 */
public class TaskRecord {
    private String mName;

    private String mTaskName;

    private String mActivityName;

    private String mTreeName;

    public TaskRecord(String name, String taskName, String activityName, String treeName) {
        mName = name;
        mTaskName = taskName;
        mActivityName = activityName;
        mTreeName = treeName;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getTreeName() {
        return mTreeName;
    }
}
