package com.hihonor.hwdetectrepair.support.preprogress;

/**
 * preprogress interface
 */
public interface Preprogress {
    /**
     * doProcess
     */
    void doProcess();
}
