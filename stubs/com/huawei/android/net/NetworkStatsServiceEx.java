/*
 * Stand-in for the vendor's network stats service wrapper. All it offers is a per-process
 * traffic summary, which AOSP does not keep (AOSP counts traffic per app uid only), so no such
 * service is available (null).
 */
package com.huawei.android.net;

import android.os.RemoteException;

public class NetworkStatsServiceEx {
    private NetworkStatsServiceEx() {
    }

    public static NetworkStatsServiceEx getNetworkStatsService() {
        return null;
    }

    public NetworkStatsSessionEx openSession() throws RemoteException {
        return new NetworkStatsSessionEx();
    }
}
