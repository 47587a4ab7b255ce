/*
 * Stand-in for the vendor's package delete observer; wraps an AOSP IPackageDeleteObserver binder
 * that calls packageDeleted.
 */
package com.huawei.android.content.pm;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

public class IPackageDeleteObserverEx {
    private final IPackageDeleteObserver.Stub mObserver = new IPackageDeleteObserver.Stub() {
        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            IPackageDeleteObserverEx.this.packageDeleted(packageName, returnCode);
        }
    };

    public IPackageDeleteObserverEx() {
    }

    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
    }

    IPackageDeleteObserver getObserver() {
        return mObserver;
    }
}
