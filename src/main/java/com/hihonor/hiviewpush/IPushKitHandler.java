/*
 * Defines a binder IPC interface with a single call, getToken, which sends an int, a string and a
 * callback binder to another process. On the client side, asInterface wraps a remote binder in
 * Proxy, which writes the arguments into a Parcel and calls transact with code 1. On the service
 * side, Stub.onTransact reads the arguments back in the same order and calls the concrete
 * getToken. A static default implementation, shared through Proxy, handles the call when the
 * remote side does not handle the transaction code.
 */
package com.hihonor.hiviewpush;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushKitHandler extends IInterface {

    void getToken(int callType, String callName, PushCallBack pushCallBack) throws RemoteException;

    abstract class Stub extends Binder implements IPushKitHandler {
        private static final String DESCRIPTOR = "com.hihonor.hiviewpush.IPushKitHandler";
        /**
         * Both sides must use the same code for getToken, because onTransact chooses the method by
         * this number alone.
         */
        static final int TRANSACTION_getToken = 1;

        private static class Proxy implements IPushKitHandler {
            /**
             * Shared by every Proxy instance in the process and set at most once, through
             * setDefaultImpl.
             */
            public static IPushKitHandler sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

             public IBinder asBinder() {
                return this.mRemote;
            }

             public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

             public void getToken(int callType, String callName, PushCallBack pushCallBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order (token, int, string, binder) must match the read order in
                    // onTransact, because Parcel fields are positional.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callType);
                    data.writeString(callName);
                    // A null callback is sent as a null binder, and the receiving side's
                    // asInterface turns it back into null.
                    data.writeStrongBinder(pushCallBack != null ? pushCallBack.asBinder() : null);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that implementation and the reply is not read; otherwise readException
                    // rethrows any exception the remote side recorded.
                    if (this.mRemote.transact(TRANSACTION_getToken, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().getToken(callType, callName, pushCallBack);
                } finally {
                    // Runs on every path, including a thrown RemoteException, so both pooled
                    // Parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface finds it
            // when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process, so no marshalling takes place; any other binder gets a new Proxy.
         */
        public static IPushKitHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPushKitHandler)) {
                return new Proxy(iBinder);
            }
            return (IPushKitHandler) queryLocalInterface;
        }

        public static IPushKitHandler getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 checks the interface token, unpacks the arguments and writes a no-exception
         * header. INTERFACE_TRANSACTION answers with the descriptor. Any other code goes to
         * Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getToken) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            getToken(data.readInt(), data.readString(), PushCallBack.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        /**
         * Only the first non-null implementation is accepted; later calls, and calls with null,
         * return false and change nothing.
         */
        public static boolean setDefaultImpl(IPushKitHandler iPushKitHandler) {
            if (Proxy.sDefaultImpl != null || iPushKitHandler == null) {
                return false;
            }
            Proxy.sDefaultImpl = iPushKitHandler;
            return true;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to send across
     * processes.
     */
    class Default implements IPushKitHandler {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.hiviewpush.IPushKitHandler
        public void getToken(int callType, String callName, PushCallBack pushCallBack) throws RemoteException {
        }
    }
}
