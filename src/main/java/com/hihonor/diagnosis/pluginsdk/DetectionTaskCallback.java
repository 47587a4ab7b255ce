/*
 * Receives a task id and its result from DetectionTask.call.
 */
package com.hihonor.diagnosis.pluginsdk;

/**
 * 检测任务回调
 */
public interface DetectionTaskCallback extends TaskCallback {
    void onDetectComplete(String taskId, DetectionResult result);
}
