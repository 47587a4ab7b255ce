/*
 * Keeps a context and the task listener that AsynDetectionTask registers through initTaskListener
 * before its worker thread starts.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

public class Detection {
    protected Context mContext;
    private TaskListenerInterface mCallbask;
    private ResultSaver mResultSaver = new ResultSaver();

    public Detection(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化任务监听器
     *
     * @param listener 监听器
     */
    public void initTaskListener(TaskListenerInterface listener) {
        this.mCallbask = listener;
    }
}
