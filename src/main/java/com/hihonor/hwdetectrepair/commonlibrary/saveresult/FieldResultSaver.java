/*
 * Keeps one shared field result saver, created lazily under a class lock, whose inherited
 * mResultSaves map holds one DdtResult per module name.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * FieldResultSaver
 *
 */
public class FieldResultSaver extends DetectResultSaver {
    private static final String TAG = "FieldResultSaver";
    private static FieldResultSaver sFieldResultSaver;

    private FieldResultSaver() {
    }

    /**
     * getFieldResultInstance
     *
     * @return DetectResultSaver
     */
    protected static synchronized DetectResultSaver getFieldResultInstance() {
        if (sFieldResultSaver == null) {
            sFieldResultSaver = new FieldResultSaver();
        }
        return sFieldResultSaver;
    }

    public void init() {
        mResultSaves.clear();
    }

    @Override
    public void resetResultSaver(@NonNull List<String> moduleList) {
        // Clearing first drops modules that are not in the new list. A repeated name keeps a
        // single fresh DdtResult, and a null list throws when iterated.
        mResultSaves.clear();
        for (String module : moduleList) {
            DdtResult ddtResult = new DdtResult();
            mResultSaves.put(module, ddtResult);
        }
        mIsInited = true;
    }
}
