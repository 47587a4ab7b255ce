/*
 * Lazily created singleton saver that reuses all of DetectResultSaver's storage and only overrides
 * reset. The reset registers one empty DdtResult per tree ID and marks the saver initialised.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * Smart notification result saving class.
 *
 */
public class SmartNotifyResultSaver extends DetectResultSaver {
    private static SmartNotifyResultSaver sSmartNotifyResultSaver;

    private SmartNotifyResultSaver() {

    }

    /**
     * Obtain an instance with a saved result unit.
     *
     * @return Saved instance.
     */
    protected static synchronized DetectResultSaver getSmartNotifyResultInstance() {
        if (sSmartNotifyResultSaver == null) {
            sSmartNotifyResultSaver = new SmartNotifyResultSaver();
        }
        return sSmartNotifyResultSaver;
    }

    @Override
    public void resetResultSaver(List<String> treeIds) {
        // A null list returns at once, so the existing results and mIsInited are left exactly as
        // they were.
        if (treeIds == null) {
            return;
        }
        mResultSaves.clear();
        for (String treeId : treeIds) {
            DdtResult ddt = new DdtResult();
            mResultSaves.put(treeId, ddt);
        }
        mIsInited = true;
    }
}
