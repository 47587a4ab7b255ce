/*
 * Lets a client hand a callback object to a service in another process over Binder. The Proxy
 * sends the listener's binder with code 1. On the service side, the Stub turns it back into an
 * ITaskBySnListener with ITaskBySnListener.Stub.asInterface before calling inquireSnTask, so the
 * service can call the client back through that listener. asInterface returns the service object
 * directly in its own process and a Proxy elsewhere. setDefaultImpl registers a fallback used when
 * the remote side does not handle the code.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISnTaskInterface extends IInterface {
    void inquireSnTask( ITaskBySnListener listener) throws RemoteException;

    /**
     * No-op implementation that ignores the listener.
     */
    public static class Default implements ISnTaskInterface {
        public IBinder asBinder() {
            return null;
        }

        public void inquireSnTask( ITaskBySnListener listener) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements ISnTaskInterface {
        /**
         * Token written by the Proxy and checked by enforceInterface; both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface";

        static final int TRANSACTION_inquireSnTask = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, an in-process binder returns the Stub itself, and any other binder gets
         * a Proxy.
         */
        public static ISnTaskInterface asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISnTaskInterface)
                return (ISnTaskInterface)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_inquireSnTask) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // A null binder stays null; a listener from the same process comes back as the
            // original object, and one from another process as an ITaskBySnListener Proxy.
            ITaskBySnListener _arg0 = ITaskBySnListener.Stub.asInterface(data.readStrongBinder());
            inquireSnTask(_arg0);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISnTaskInterface {
            private IBinder mRemote;

            /**
             * Shared by every Proxy of this interface.
             */
            public static ISnTaskInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void inquireSnTask( ITaskBySnListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder and arrives as null.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Flags 0 waits for the service's onTransact to return.
                    boolean _status = this.mRemote.transact(TRANSACTION_inquireSnTask, _data, _reply, 0);
                    if (!_status && ISnTaskInterface.Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's own listener object, with no Binder
                        // round-trip.
                        ISnTaskInterface.Stub.getDefaultImpl().inquireSnTask(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * A second registration throws IllegalStateException; null is refused and returns false.
         */
        public static boolean setDefaultImpl(ISnTaskInterface impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISnTaskInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
