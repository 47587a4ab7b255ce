/*
 * Binder contract of a detection service. Its Stub dispatches five numbered transactions to the
 * service's implementation, and the Proxy used for a binder in another process writes each call in
 * exactly the order the Stub reads it. sendDiagnosisCmd is the only call that carries a CallBack
 * binder, so its results come back asynchronously. The other calls read, fetch or cancel a job by
 * the jobId that call returned. Lists and maps travel untyped and are rebuilt with this class's
 * class loader, so their elements must be types Parcel can write.
 */
package com.huawei.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of DetectionSupportService: another app sends it detect or repair commands,
 * asks what the device can diagnose and follows or cancels its jobs.
 */
public interface DetectionSupportBinder extends IInterface {
    /**
     * Creates and starts a job.
     *
     * @param cmd 1 repair, 2 detect
     * @param params item names or repair ids
     * @param callback receives the results, may be null
     * @param appid id of the calling app
     * @return JSON text with result and jobId
     * @throws RemoteException when the service is gone
     */
    String sendDiagnosisCmd(int cmd, List params, CallBack callback, String appid) throws RemoteException;

    /**
     * Sends nothing but the token and reads a HashMap from the reply.
     */
    Map getDiagnosisCapability() throws RemoteException;

    int getDiagnosisProcess(String jobId) throws RemoteException;

    Map getDiagnosisResult(String jobId) throws RemoteException;

    String cancelDiagnosis(String jobId) throws RemoteException;

    /**
     * Service side of the binder.
     */
    public static abstract class Stub extends Binder implements DetectionSupportBinder {
        private static final String DESCRIPTOR = "com.huawei.detectrepair.detectionengine.DetectionSupportBinder";

        /**
         * Codes 1 to 5 are contiguous, and onTransact checks that range before it enforces the
         * token. A new method therefore needs code 6 and a wider check.
         */
        static final int TRANSACTION_sendDiagnosisCmd = 1;

        static final int TRANSACTION_getDiagnosisCapability = 2;

        static final int TRANSACTION_getDiagnosisProcess = 3;

        static final int TRANSACTION_getDiagnosisResult = 4;

        /**
         * Highest code; the default branch of onTransact treats any in-range code not matched
         * earlier as cancelDiagnosis.
         */
        static final int TRANSACTION_cancelDiagnosis = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local binder is returned as is, a remote one is wrapped in a Proxy, null gives null.
         */
        public static DetectionSupportBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DetectionSupportBinder) {
                return (DetectionSupportBinder) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before the range check because INTERFACE_TRANSACTION lies far outside 1 to
            // 5.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes go to Binder's own handling, which serves framework codes and returns
            // false for unknown ones.
            if (code < TRANSACTION_sendDiagnosisCmd || code > TRANSACTION_cancelDiagnosis) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once for all five methods, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Loader used to rebuild list and map elements that are this app's Parcelable or
            // Serializable types.
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case TRANSACTION_sendDiagnosisCmd: {
                    int cmd = data.readInt();
                    // Reads must follow the Proxy's write order: int, list, binder, string.
                    List params = data.readArrayList(loader);
                    // A caller that passed no callback wrote a null binder, so callback is null
                    // here and the implementation receives null.
                    CallBack callback = CallBack.Stub.asInterface(data.readStrongBinder());
                    String appid = data.readString();
                    String result = sendDiagnosisCmd(cmd, params, callback, appid);
                    reply.writeNoException();
                    // The status comes first, then the value, as the Proxy's readException and
                    // readString expect.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDiagnosisCapability: {
                    Map result = getDiagnosisCapability();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getDiagnosisProcess: {
                    int result = getDiagnosisProcess(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDiagnosisResult: {
                    Map result = getDiagnosisResult(data.readString());
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                // After the range check, only code 5 can reach this branch.
                default: {
                    String result = cancelDiagnosis(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
        }

        private static class Proxy implements DetectionSupportBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String sendDiagnosisCmd(int cmd, List params, CallBack callback, String appid)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cmd);
                    data.writeList(params);
                    // Only the binder crosses; the Stub rebuilds a CallBack from it with
                    // asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(appid);
                    mRemote.transact(TRANSACTION_sendDiagnosisCmd, data, reply, 0);
                    // Any remote exception is rethrown before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map getDiagnosisCapability() throws RemoteException {
                // Shares transactForMap with getDiagnosisResult, and the null jobId is never
                // written for this code.
                return transactForMap(TRANSACTION_getDiagnosisCapability, null);
            }

            @Override
            public int getDiagnosisProcess(String jobId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jobId);
                    mRemote.transact(TRANSACTION_getDiagnosisProcess, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map getDiagnosisResult(String jobId) throws RemoteException {
                return transactForMap(TRANSACTION_getDiagnosisResult, jobId);
            }

            @Override
            public String cancelDiagnosis(String jobId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jobId);
                    mRemote.transact(TRANSACTION_cancelDiagnosis, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Map transactForMap(int code, String jobId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only getDiagnosisResult carries a jobId. For code 2 the parcel holds just
                    // the token, which matches what the Stub reads.
                    if (code == TRANSACTION_getDiagnosisResult) {
                        data.writeString(jobId);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // A null map written by the Stub reads back as null; otherwise a HashMap is
                    // built with this class's loader.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
