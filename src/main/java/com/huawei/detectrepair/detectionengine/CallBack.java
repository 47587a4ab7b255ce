/*
 * Hand-written binder interface in the layout AIDL generates. The caller's Stub receives
 * onFinished by transaction code, and asInterface wraps a binder from another process in a Proxy
 * that writes the same arguments. Both sides must agree on the descriptor, the code and the order
 * jobId then result; otherwise enforceInterface refuses the call or the two strings swap.
 */
package com.huawei.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface a caller of DetectionSupportService hands in with a command; the service
 * reports the end of the job, with the result of every item, through it.
 */
public interface CallBack extends IInterface {
    /**
     * The whole job has finished.
     *
     * @param jobId job id given back by sendDiagnosisCmd
     * @param result JSON text of the results of all items
     * @throws RemoteException when the caller is gone
     */
    void onFinished(String jobId, String result) throws RemoteException;

    /**
     * Local side of the binder: the caller extends it.
     */
    public static abstract class Stub extends Binder implements CallBack {
        /**
         * Every call's parcel begins with this token, so it must match the copy the other process
         * was built with.
         */
        private static final String DESCRIPTOR = "com.huawei.detectrepair.detectionengine.CallBack";

        /**
         * The first code binder leaves for user calls; INTERFACE_TRANSACTION lies outside that
         * range and is answered separately.
         */
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // In the same process asInterface hands back this object itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local binder is returned as is, a remote one is wrapped in a Proxy, null gives null.
         */
        public static CallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object registered by attachInterface only when the
            // binder lives in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CallBack) {
                return (CallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name with the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinished: {
                    // Throws SecurityException when the parcel's token differs from DESCRIPTOR, so
                    // a call meant for another interface is refused before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    String jobId = data.readString();
                    String result = data.readString();
                    onFinished(jobId, result);
                    // Marks a normal return, which the Proxy's readException expects before
                    // anything else.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFinished(String jobId, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jobId);
                    data.writeString(result);
                    // Flags 0 make the call synchronous: the caller blocks until the remote
                    // onFinished returns.
                    mRemote.transact(TRANSACTION_onFinished, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
