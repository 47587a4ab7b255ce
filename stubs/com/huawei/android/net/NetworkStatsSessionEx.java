/*
 * Stand-in for the vendor's network stats session. AOSP keeps no per-process traffic summary, so
 * none is available (null).
 */
package com.huawei.android.net;

import android.os.RemoteException;

public class NetworkStatsSessionEx {
    NetworkStatsSessionEx() {
    }

    public NetworkStatsEx getSummaryForAllPid(NetworkTemplateEx template, long start, long end)
            throws RemoteException {
        return null;
    }

    public void close() {
    }
}
