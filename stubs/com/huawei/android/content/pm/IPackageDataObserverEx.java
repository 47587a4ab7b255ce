/*
 * Stand-in for the vendor's package data observer; wraps an AOSP IPackageDataObserver binder
 * that calls onRemoveCompleted.
 */
package com.huawei.android.content.pm;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

public class IPackageDataObserverEx {
    private final IPackageDataObserver.Stub mObserver = new IPackageDataObserver.Stub() {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
            IPackageDataObserverEx.this.onRemoveCompleted(packageName, succeeded);
        }
    };

    public IPackageDataObserverEx() {
    }

    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
    }

    IPackageDataObserver getObserver() {
        return mObserver;
    }
}
