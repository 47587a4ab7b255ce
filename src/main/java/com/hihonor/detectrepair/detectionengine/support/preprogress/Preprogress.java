package com.hihonor.detectrepair.detectionengine.support.preprogress;

/**
 * 前置处理的接口
 *
 */
public interface Preprogress {
    /**
     * 执行处理的方法
     */
    void doProcess();
}
