/*
 * Lets a client call repairItem across processes through a binder. Stub.asInterface hands the
 * caller either the local object or a Proxy. The Proxy writes the arguments into a parcel and
 * transacts, and Stub.onTransact reads them back in the same order, calls the implementation and
 * writes a boolean reply. Both sides must keep the same field order and the same transaction code,
 * or the arguments land in the wrong slots.
 */
package com.huawei.remoterepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface through which another app asks the repair service to repair one detected
 * fault.
 */
public interface IRepairAidlInterface extends IInterface {
    /**
     * Repairs the items advised for one detection.
     *
     * @param detectId detection id
     * @param copyIds repair ids
     * @param taskId task id
     * @param extra extra data
     * @return true when the repair was accepted
     * @throws RemoteException on binder failure
     */
    boolean repairItem(String detectId, List<String> copyIds, String taskId, String extra) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IRepairAidlInterface {
        /**
         * Written as the interface token on every call and checked on receipt, so both sides must
         * use this same string.
         */
        private static final String DESCRIPTOR = "com.huawei.remoterepair.IRepairAidlInterface";

        static final int TRANSACTION_REPAIR_ITEM = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object so that queryLocalInterface finds it in its own process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder, locally or through a proxy.
         *
         * @param obj binder
         * @return the interface, or null for a null binder
         */
        public static IRepairAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the caller's own process the stub itself is returned, so calls skip parceling
            // altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRepairAidlInterface) {
                return (IRepairAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without touching the call data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_REPAIR_ITEM) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token the caller wrote is not this descriptor.
            data.enforceInterface(DESCRIPTOR);
            String detectId = data.readString();
            // A list written as null by writeStringList arrives here as null.
            List<String> copyIds = data.createStringArrayList();
            String taskId = data.readString();
            String extra = data.readString();
            boolean result = repairItem(detectId, copyIds, taskId, extra);
            // The success marker comes before the result, which matches the Proxy reading
            // readException and then readInt.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IRepairAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean repairItem(String detectId, List<String> copyIds, String taskId, String extra)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(detectId);
                    data.writeStringList(copyIds);
                    data.writeString(taskId);
                    data.writeString(extra);
                    // Flags 0 makes the call block until the reply arrives.
                    mRemote.transact(TRANSACTION_REPAIR_ITEM, data, reply, 0);
                    // Rethrows an exception the remote side reported, before the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels return to the pool whether or not the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
