/*
 * Stand-in for the vendor log agent's capture callback (an AIDL callback with a Binder Stub).
 */
package com.huawei.lcagent.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICaptureLogCallback extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onComplete(String pathName, String fileName, int fileSize) throws RemoteException;

    /**
     * Local implementation base.
     */
    abstract class Stub extends Binder implements ICaptureLogCallback {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
