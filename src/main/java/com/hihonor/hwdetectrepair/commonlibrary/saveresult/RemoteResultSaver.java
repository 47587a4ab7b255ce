/*
 * Keeps one shared remote result saver, created lazily under a class lock, whose inherited
 * mResultSaves map holds one DdtResult per module name.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * RemoteResultSaver
 *
 */
public class RemoteResultSaver extends DetectResultSaver {
    private static RemoteResultSaver sRemoteResultSaver;

    private RemoteResultSaver() {
    }

    /**
     * getRemoteInstance
     *
     * @return DetectResultSaver
     */
    protected static synchronized DetectResultSaver getRemoteInstance() {
        if (sRemoteResultSaver == null) {
            sRemoteResultSaver = new RemoteResultSaver();
        }
        return sRemoteResultSaver;
    }

    /**
     * resetResultSaver
     *
     * @param moduleList moduleList
     */
    @Override
    public void resetResultSaver(List<String> moduleList) {
        // A null list returns at once, leaving the earlier results and the inherited init flag as
        // they were.
        if (moduleList == null) {
            return;
        }
        mResultSaves.clear();
        for (String module : moduleList) {
            DdtResult ddtResult = new DdtResult();
            mResultSaves.put(module, ddtResult);
        }
        mIsInited = true;
    }
}
