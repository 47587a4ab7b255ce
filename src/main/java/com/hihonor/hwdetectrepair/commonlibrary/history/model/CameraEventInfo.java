/*
 * Holds two camera event counters, an ANR count and a dump count, both starting at zero and
 * replaced outright by their setters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

public class CameraEventInfo {
    private int mErrAnrCount = 0;

    private int mErrDumpCount = 0;


    public int getErrAnrCount() {
        return mErrAnrCount;
    }

    public void setErrAnrCount(int mErrAnrCount) {
        this.mErrAnrCount = mErrAnrCount;
    }

    public int getErrDumpCount() {
        return mErrDumpCount;
    }

    public void setErrDumpCount(int mErrDumpCount) {
        this.mErrDumpCount = mErrDumpCount;
    }
}
