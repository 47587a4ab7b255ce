/*
 * Stand-in for the vendor's network stats service wrapper; hands on to the AOSP "netstats"
 * service. Null when that service is not there.
 */
package com.huawei.android.net;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

public class NetworkStatsServiceEx {
    private static final String SERVICE_NAME = "netstats";

    private final INetworkStatsService mService;

    private NetworkStatsServiceEx(INetworkStatsService service) {
        mService = service;
    }

    public static NetworkStatsServiceEx getNetworkStatsService() {
        IBinder binder = ServiceManager.getService(SERVICE_NAME);
        INetworkStatsService service = INetworkStatsService.Stub.asInterface(binder);
        return service == null ? null : new NetworkStatsServiceEx(service);
    }

    public NetworkStatsSessionEx openSession() throws RemoteException {
        INetworkStatsSession session = mService.openSession();
        return session == null ? null : new NetworkStatsSessionEx(session);
    }
}
