/*
 * Stand-in for the vendor's connectivity extension; hands on to AOSP
 * ConnectivityManager.isNetworkSupported.
 */
package com.huawei.android.net;

import android.net.ConnectivityManager;

public final class ConnectivityManagerEx {
    private ConnectivityManagerEx() {
    }

    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager != null && connectivityManager.isNetworkSupported(networkType);
    }
}
