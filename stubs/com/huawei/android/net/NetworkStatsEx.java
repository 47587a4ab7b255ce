/*
 * Stand-in for the vendor's per-process network stats; hands on to AOSP NetworkStats rows.
 * AOSP rows carry no process name, so Entry.getProc() is null.
 */
package com.huawei.android.net;

import android.net.NetworkStats;

public class NetworkStatsEx {
    private final NetworkStats mStats;

    NetworkStatsEx(NetworkStats stats) {
        mStats = stats;
    }

    public int size() {
        return mStats.size();
    }

    public Entry getValues(int index, Entry recycle) {
        Entry entry = recycle != null ? recycle : new Entry();
        mStats.getValues(index, entry.mEntry);
        return entry;
    }

    /**
     * One row of the stats.
     */
    public static class Entry {
        private final NetworkStats.Entry mEntry = new NetworkStats.Entry();

        public long getRxBytes() {
            return mEntry.rxBytes;
        }

        public long getTxBytes() {
            return mEntry.txBytes;
        }

        public String getProc() {
            return null;
        }
    }
}
