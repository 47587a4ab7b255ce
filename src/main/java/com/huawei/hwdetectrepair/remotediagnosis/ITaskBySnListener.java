/*
 * Callback that delivers one int result code back across processes over Binder. The side that
 * receives the result extends Stub. The side that reports it gets a Proxy through asInterface,
 * which writes the code into a Parcel under transaction code 1; Stub.onTransact reads it back and
 * calls taskBySnResult. ISnTaskInterface passes instances of it as binders, which is why its Stub
 * converts incoming binders with asInterface. A fallback registered with setDefaultImpl answers
 * when the remote side does not handle the code.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBySnListener extends IInterface {
    void taskBySnResult(int errorCode) throws RemoteException;

    /**
     * Ignores the result and has no binder.
     */
    public static class Default implements ITaskBySnListener {
        public IBinder asBinder() {
            return null;
        }

        public void taskBySnResult(int errorCode) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements ITaskBySnListener {
        /**
         * Checked by enforceInterface against the token the Proxy writes.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener";

        static final int TRANSACTION_taskBySnResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null; a local Stub is returned as is, so callbacks within one process are
         * plain method calls; anything else is wrapped in a Proxy.
         */
        public static ITaskBySnListener asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITaskBySnListener)
                return (ITaskBySnListener)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_taskBySnResult) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // Must mirror the Proxy's single writeInt.
            int _arg0 = data.readInt();
            taskBySnResult(_arg0);
            // Only the success marker is returned; there is no result value.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITaskBySnListener {
            private IBinder mRemote;

            /**
             * One fallback shared by all Proxies of this interface.
             */
            public static ITaskBySnListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void taskBySnResult(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    // Flags 0: the reporting side blocks until the receiver's taskBySnResult has
                    // run and replied.
                    boolean _status = this.mRemote.transact(TRANSACTION_taskBySnResult, _data, _reply, 0);
                    // Used only when transact reports the code as unhandled and a default exists.
                    if (!_status && ITaskBySnListener.Stub.getDefaultImpl() != null) {
                        ITaskBySnListener.Stub.getDefaultImpl().taskBySnResult(errorCode);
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
         * Set once per process: any later call throws IllegalStateException, and null returns
         * false without setting anything.
         */
        public static boolean setDefaultImpl(ITaskBySnListener impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ITaskBySnListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
