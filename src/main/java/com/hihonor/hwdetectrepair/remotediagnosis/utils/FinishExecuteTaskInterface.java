package com.hihonor.hwdetectrepair.remotediagnosis.utils;

/**
 * finish execute task interface
 */
public interface FinishExecuteTaskInterface {
    /**
     * finish execute task
     */
    void finishExecute();
}
