/*
 * Defines the binder callback interface through which the token is returned: onPushToken carries
 * one string back to the process that registered the callback. Proxy sends the string as
 * transaction code 1; Stub.onTransact checks the interface token, reads the string and calls the
 * local onPushToken. asInterface chooses between the local object and a Proxy, and a once-settable
 * static default implementation takes over when the remote side does not handle the code.
 */
package com.hihonor.hiviewpush;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushCallBack extends IInterface {

    void onPushToken(String token) throws RemoteException;

    abstract class Stub extends Binder implements PushCallBack {
        private static final String DESCRIPTOR = "com.hihonor.hiviewpush.PushCallBack";
        /**
         * onTransact dispatches on this value, so the Proxy and the Stub must agree on it.
         */
        static final int TRANSACTION_onPushToken = 1;

        private static class Proxy implements PushCallBack {
            /**
             * Static, so a single fallback is shared by all proxies of this interface;
             * setDefaultImpl sets it.
             */
            public static PushCallBack sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.hihonor.hiviewpush.PushCallBack
            public void onPushToken(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // transact returning true means the remote side handled the call, so the reply
                    // is checked for an exception. On false, the reply is checked only when no
                    // default implementation exists; otherwise the token goes to that
                    // implementation.
                    if (this.mRemote.transact(TRANSACTION_onPushToken, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onPushToken(token);
                    }
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Callers in the same process get the object directly and skip Parcel marshalling; a null
         * binder yields null.
         */
        public static PushCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PushCallBack)) {
                return new Proxy(binder);
            }
            return (PushCallBack) queryLocalInterface;
        }

        public static PushCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads exactly one string for code 1, matching the single writeString in
         * Proxy.onPushToken. A mismatched interface token is rejected by enforceInterface before
         * any data is read.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onPushToken) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onPushToken(data.readString());
            reply.writeNoException();
            return true;
        }

        /**
         * Returns true only for the first non-null registration, so an existing fallback is never
         * replaced.
         */
        public static boolean setDefaultImpl(PushCallBack pushCallBack) {
            if (Proxy.sDefaultImpl != null || pushCallBack == null) {
                return false;
            }
            Proxy.sDefaultImpl = pushCallBack;
            return true;
        }
    }

    /**
     * Does nothing on onPushToken, and asBinder returns null.
     */
    class Default implements PushCallBack {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.hiviewpush.PushCallBack
        public void onPushToken(String token) throws RemoteException {
        }
    }
}
