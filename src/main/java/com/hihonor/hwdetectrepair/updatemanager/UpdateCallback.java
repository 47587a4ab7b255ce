package com.hihonor.hwdetectrepair.updatemanager;

/**
 * 升级回调接口
 *
 */
public interface UpdateCallback {
    /**
     * 更新一个文件时的回调
     *
     * @param installed    已经安装成功的个数
     * @param total        总共需要安装的文件个数
     * @param pluginDetail 当前安装的文件描述信息
     * @param e            错误信息
     */
    void onUpdate(int installed, int total, PluginDetails pluginDetail, Exception e);

    /**
     * json文件刷新结束的回调
     *
     * @param ex ex
     */
    void onUpdateConfig(Exception ex);

    /**
     * 更新结束的回调
     */
    void onComplete();
}
