/*
 * Maps a flag to one of two detection managers returned as DetectInterface: true gives the plugin
 * task manager singleton, false gives the original detection engine singleton.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter;

import com.hihonor.hwdetectrepair.commonbase.common.DetectInterface;

/**
 * 检测插件适配类
 *
 */
public class DetectTaskManagerAdapter {
    /**
     * 根据传入的判断，返回检测管理实例
     *
     * @param isPluginVersion true:插件化 false:原生
     * @return DetectInterface
     */
    public DetectInterface getTaskManager(boolean isPluginVersion) {
        if (isPluginVersion) {
            return com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance();
        } else {
            return com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager.getInstance();
        }
    }
}
