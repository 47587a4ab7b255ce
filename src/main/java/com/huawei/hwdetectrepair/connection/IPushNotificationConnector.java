/*
 * Carries one notification request (several strings plus a list of image strings) from one process
 * to another over Binder. A caller turns an IBinder into this interface with Stub.asInterface.
 * Inside the service's own process it gets the service object itself; elsewhere it gets a Proxy
 * that packs the arguments into a Parcel and sends them with transaction code 1. On the receiving
 * side, Stub.onTransact unpacks them in the same order and calls the subclass's
 * pushSmartNotification. If the remote side does not handle the code, the Proxy falls back to an
 * implementation registered once with setDefaultImpl.
 */
package com.huawei.hwdetectrepair.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPushNotificationConnector extends IInterface {
    void pushSmartNotification(String mac, String modelId, String deviceId, String mangagerIp, List<String> images, String currentFaultID, String category, String description) throws RemoteException;

    /**
     * No-op implementation; it has no binder, so asBinder returns null.
     */
    public static class Default implements IPushNotificationConnector {
        public IBinder asBinder() {
            return null;
        }

        public void pushSmartNotification(String mac, String modelId, String deviceId, String mangagerIp, List<String> images, String currentFaultID, String category, String description) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IPushNotificationConnector {
        /**
         * Sent as the interface token by the Proxy and checked by enforceInterface, so both
         * processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.connection.IPushNotificationConnector";

        /**
         * Proxy and onTransact must agree on this code; any other code goes to the Binder base
         * class.
         */
        static final int TRANSACTION_pushSmartNotification = 1;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
         * in-process callers skip Parcel marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is this process's Stub,
         * and otherwise a new Proxy wrapping it.
         */
        public static IPushNotificationConnector asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPushNotificationConnector)
                return (IPushNotificationConnector)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_pushSmartNotification) {
                // INTERFACE_TRANSACTION is the standard Binder query for the descriptor and is
                // answered here without calling the implementation.
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException when the caller's interface token differs from DESCRIPTOR,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            String _arg0 = data.readString();
            String _arg1 = data.readString();
            String _arg2 = data.readString();
            String _arg3 = data.readString();
            // Reads must follow the Proxy's write order exactly: four strings, the image list,
            // then three strings.
            List<String> _arg4 = data.createStringArrayList();
            String _arg5 = data.readString();
            String _arg6 = data.readString();
            String _arg7 = data.readString();
            pushSmartNotification(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPushNotificationConnector {
            private IBinder mRemote;

            /**
             * Static, so one fallback is shared by every Proxy of this interface.
             */
            public static IPushNotificationConnector sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void pushSmartNotification(String mac, String modelId, String deviceId, String mangagerIp, List<String> images, String currentFaultID, String category, String description) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mac);
                    _data.writeString(modelId);
                    _data.writeString(deviceId);
                    _data.writeString(mangagerIp);
                    _data.writeStringList(images);
                    _data.writeString(currentFaultID);
                    _data.writeString(category);
                    _data.writeString(description);
                    // Flags 0 makes the call synchronous: it waits until the remote onTransact
                    // returns.
                    boolean _status = this.mRemote.transact(TRANSACTION_pushSmartNotification, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is registered, is the call served locally.
                    if (!_status && IPushNotificationConnector.Stub.getDefaultImpl() != null) {
                        IPushNotificationConnector.Stub.getDefaultImpl().pushSmartNotification(mac, modelId, deviceId, mangagerIp, images, currentFaultID, category, description);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply; otherwise the
                    // reply holds nothing else to read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Once a default is set, any further call throws IllegalStateException; a null argument
         * sets nothing and returns false.
         */
        public static boolean setDefaultImpl(IPushNotificationConnector impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPushNotificationConnector getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
