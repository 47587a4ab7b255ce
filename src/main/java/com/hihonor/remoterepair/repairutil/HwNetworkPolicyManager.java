/*
 * Sends uid policy commands to a network policy service by writing Parcels by hand and calling
 * transact on a raw IBinder. The set, add and remove calls each write the uid, the policy and the
 * caller's package name, in that order, and pass no reply parcel, so the receiving side must read
 * that same layout for each transaction code. The get call writes only the uid and reads one int
 * back. Binder failures are logged and swallowed, so callers cannot tell a failed write from a
 * successful one, and a failed read gives 0.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 后台禁用开关 策略集
 */
public class HwNetworkPolicyManager {
    /**
     * Transaction codes passed to transact. Each one selects an operation on the receiving
     * service, so they must match the codes that service expects.
     */
    private static final int TRANSCODE_SET_HWUIDPOLICY = 200;

    private static final int TRANSCODE_ADD_HWUIDPOLICY = 201;

    private static final int TRANSCODE_REMOVE_HWUIDPOLICY = 202;

    private static final int TRANSCODE_GET_HWUIDPOLICY = 203;

    private static final String TAG = "HwNetworkPolicyManager";

    /**
     * Binder of the remote policy service, supplied by the caller. Every method transacts on it;
     * the class never looks the service up itself.
     */
    private IBinder mNetworkPolicyManagerService;

    private Context mHwContext;

    public HwNetworkPolicyManager(@NonNull Context context, @NonNull IBinder binder) {
        mNetworkPolicyManagerService = binder;
        mHwContext = context;
    }

    /**
     * 直接设置策略，覆盖相应索引位上原策略
     *
     * @param uid uid
     * @param policy 策略码
     */
    public void setHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            // Passes null as the reply, so nothing the service answers is read. A RemoteException
            // is logged and the method returns normally.
            mNetworkPolicyManagerService.transact(TRANSCODE_SET_HWUIDPOLICY, data, null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "setHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                // Recycles the parcel on every path, including after an exception, so pooled
                // Parcels are not leaked.
                data.recycle();
            }
        }
    }

    /**
     * 添加相应策略位
     *
     * @param uid 索引
     * @param policy 策略码
     */
    public void addHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            mNetworkPolicyManagerService.transact(TRANSCODE_ADD_HWUIDPOLICY, data, null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "addHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    /**
     * 移除相应策略位
     *
     * @param uid 索引
     * @param policy 策略码
     */
    public void removeHwUidPolicy(int uid, int policy) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mHwContext.getPackageName());
            mNetworkPolicyManagerService.transact(TRANSCODE_REMOVE_HWUIDPOLICY, data, null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "removeHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    /**
     * 获取策略码
     *
     * @param uid 索引
     * @return 策略码
     */
    public int getHwUidPolicy(int uid) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result = 0;
        try {
            data.writeInt(uid);
            // Unlike the write calls, this sends only the uid, with no package name. It supplies a
            // reply parcel so the service's answer can be read.
            mNetworkPolicyManagerService.transact(TRANSCODE_GET_HWUIDPOLICY, data,
                reply, 0);
            // Reads the first int of the reply as the policy code. If transact throws, result
            // stays 0, which callers cannot tell apart from a real policy of 0.
            result = reply.readInt();
        } catch (RemoteException e) {
            Log.e(TAG, "getHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return result;
    }
}
