/*
 * Holds two string-keyed maps, one of Integer durations and one of Long energies, plus an int
 * resource id. The setters store the given maps by reference without checks, so later caller
 * changes show through.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import java.util.Map;

public class SettingInfoCheckRecord {
    private Map<String, Integer> mDurations;
    private Map<String, Long> mEnergys;
    private int mResId;

    public Map<String, Integer> getDurations() {
        return mDurations;
    }

    public void setDurations(Map<String, Integer> durations) {
        this.mDurations = durations;
    }

    public Map<String, Long> getEnergys() {
        return mEnergys;
    }

    public void setEnergys(Map<String, Long> energys) {
        this.mEnergys = energys;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }
}
