/*
 * Preprogress whose doProcess does nothing; it is the factory's fallback choice.
 */
package com.hihonor.detectrepair.detectionengine.support.preprogress;

/**
 * 空的前置处理，不执行任何操作
 *
 */
public class NoProcess implements Preprogress {



    @Override
    public void doProcess() {
        //Empty process.
    }
}
