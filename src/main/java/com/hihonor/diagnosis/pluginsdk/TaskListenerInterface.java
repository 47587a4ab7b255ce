/*
 * Reports to the caller when a named test begins and whether it passed.
 */
package com.hihonor.diagnosis.pluginsdk;

/**
 * 业务任务回调接口，向上层返回结果。
 *
 */
public interface TaskListenerInterface {
    void onTestBegin(String methodName);

    void onTestComplete(boolean result);
}
