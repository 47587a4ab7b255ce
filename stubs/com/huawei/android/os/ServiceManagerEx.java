/*
 * Stand-in for the vendor's service manager wrapper; hands on to AOSP ServiceManager.getService.
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public final class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
