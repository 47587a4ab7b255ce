/*
 * Lets one process ask another for a single string over Binder. Stub.asInterface yields the
 * service object in its own process, or a Proxy elsewhere. The Proxy sends an empty request with
 * code 1; the Stub calls getRemoteTpLcdSn and writes its result after the success marker, and the
 * Proxy reads both back in that order. A default registered with setDefaultImpl answers instead
 * when the remote side does not handle the code.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneSn extends IInterface {
    String getRemoteTpLcdSn() throws RemoteException;

    /**
     * Fallback that returns null and has no binder.
     */
    public static class Default implements IPhoneSn {
        public IBinder asBinder() {
            return null;
        }

        public String getRemoteTpLcdSn() throws RemoteException {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IPhoneSn {

        /**
         * Written as the token by the Proxy and checked by enforceInterface on the receiving side.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.remotediagnosis.IPhoneSn";

        static final int TRANSACTION_getRemoteTpLcdSn = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder from this process returns the Stub itself, and any
         * other binder gets a Proxy.
         */
        public static IPhoneSn asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPhoneSn)
                return (IPhoneSn)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getRemoteTpLcdSn) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects a caller whose token does not match by throwing SecurityException.
            data.enforceInterface(DESCRIPTOR);
            String _result = getRemoteTpLcdSn();
            reply.writeNoException();
            // The result follows the no-exception marker, so the Proxy must call readException
            // before readString to stay aligned.
            reply.writeString(_result);
            return true;
        }

        private static class Proxy implements IPhoneSn {
            private IBinder mRemote;

            public static IPhoneSn sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String getRemoteTpLcdSn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 blocks until the reply arrives.
                    boolean _status = this.mRemote.transact(TRANSACTION_getRemoteTpLcdSn, _data, _reply, 0);
                    // Uses the registered default only when transact reports the code as
                    // unhandled.
                    if (!_status && IPhoneSn.Stub.getDefaultImpl() != null)
                        return IPhoneSn.Stub.getDefaultImpl().getRemoteTpLcdSn();
                    _reply.readException();
                    // Null if the remote implementation returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Once set, the default cannot be replaced: a later call throws IllegalStateException,
         * while null is ignored and returns false.
         */
        public static boolean setDefaultImpl(IPhoneSn impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPhoneSn getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
