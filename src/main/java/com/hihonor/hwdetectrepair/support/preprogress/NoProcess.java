/*
 * Preprogress that does nothing; used when there is no setting to apply.
 */
package com.hihonor.hwdetectrepair.support.preprogress;

/**
 * 该类负责无处理逻辑
 */
public class NoProcess implements Preprogress {
    @Override
    public void doProcess() {
        // do nothing
    }
}
