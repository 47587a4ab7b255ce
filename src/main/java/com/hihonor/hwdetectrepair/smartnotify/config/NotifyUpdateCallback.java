package com.hihonor.hwdetectrepair.smartnotify.config;

/**
 * 升级执行完成的回调抽象函数，用于升级结果查询
 */
public interface NotifyUpdateCallback {
    /**
     * 升级完成
     */
    void onUpdateFinish();
}
