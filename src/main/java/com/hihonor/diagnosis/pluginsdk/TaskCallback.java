package com.hihonor.diagnosis.pluginsdk;

/**
 *
 * 检测任务回调
 *
 */
public interface TaskCallback {
    /**
     * 失败
     *
     * @param errMsg 错误信息
     */
    void onFail(String errMsg);

    /**
     * 检测超时
     *
     * @param taskId 任务ID
     */
    void onTimeOut(String taskId);

    /**
     * 测试完成
     *
     * @param currentProgress 当前进度
     */
    void onTaskDone(int currentProgress);
}
