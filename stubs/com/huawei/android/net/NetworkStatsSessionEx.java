/*
 * Stand-in for the vendor's network stats session wrapper around an AOSP INetworkStatsSession.
 * AOSP counts traffic per app uid only, not per process, so a per-process summary is not
 * available (null).
 */
package com.huawei.android.net;

import android.net.INetworkStatsSession;
import android.os.RemoteException;

public class NetworkStatsSessionEx {
    private final INetworkStatsSession mSession;

    NetworkStatsSessionEx(INetworkStatsSession session) {
        mSession = session;
    }

    public NetworkStatsEx getSummaryForAllPid(NetworkTemplateEx template, long start, long end)
            throws RemoteException {
        return null;
    }
}
