/*
 * Base for callable plugin tasks, holding the detection scene and task id, set either by the
 * two-argument constructor or by init.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.huawei.pluginmanager.IPlugin;

import java.util.concurrent.Callable;

/**
 * 基本任务
 */
public abstract class BaseTask implements Callable<Integer>, IPlugin {
    protected int mTaskScene;
    protected String mTaskId;

    protected BaseTask() {
    }

    protected BaseTask(int scene, String taskId) {
        this.mTaskScene = scene;
        this.mTaskId = taskId;
    }

    protected void init(int scene, String taskId) {
        this.mTaskScene = scene;
        this.mTaskId = taskId;
    }

    public String getTaskId() {
        return this.mTaskId;
    }
}
