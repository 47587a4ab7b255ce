package com.hihonor.diagnosis.pluginsdk;

/**
 * 检测结果回调接口
 */
public interface DetectResultListener {
    /**
     * 检测结果回调接口
     *
     * @param taskId 任务id
     * @param result 结果
     * @param resultString 结果字符串
     */
    void onDetectFragmentResult(String taskId, DetectionResult result, String resultString);
}
