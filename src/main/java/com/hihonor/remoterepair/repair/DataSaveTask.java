/*
 * Sets background data restriction to the requested state through the INetworkPolicyManager
 * obtained from HwNetworkManager. It reads the current value into mCurrentState, writes only if
 * that differs from the request, then reads again to verify. Two reflection-based helpers perform
 * the same read and write on a supplied class through the "netpolicy" system service, mapping true
 * and false to 1 and 0 in the same way.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataSaveTask extends RepairTask {
    private static final String TAG = DataSaveTask.class.getSimpleName();

    private static final String STRING_NET_POLICY = "netpolicy";

    private static final String STRING_NETWORK_POLICY_MANAGER = "android.net.NetworkPolicyManager";

    private static final String STRING_SET_RESTRICT_BACKGROUND = "setRestrictBackground";

    private static final String STRING_GET_RESTRICT_BACKGROUND = "getRestrictBackground";

    private static final int DEFAULT_VALUE = -1;

    /**
     * Holds -1 until the first read, then 1 for restricted and 0 for unrestricted.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public DataSaveTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        INetworkPolicyManager networkManager = HwNetworkManager.getNetworkPolicyManager(mContext);
        doGetValueF(networkManager);

        // A state other than 0 or 1 can never equal a read value. For example, state 2 with
        // current 0 leads to a logged invalid mode, a reread of 0, and a fail result because 2 !=
        // 0.
        if (mData.getState() != mCurrentState) {
            doSetValueF(mData.getState(), networkManager);
            // Rereading after the write is what decides success, since the setter returns nothing.
            doGetValueF(networkManager);           
            boolean repairSuccess = (mData.getState() == mCurrentState);
            return repairSuccess ? String.valueOf(true)
                            : RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        } else {
            return String.valueOf(true);
        }
    }

    private void doSetValue(final int mode, final Class clz) {
        switch (mode) {
            case 0:
                repairDataSave(clz, Boolean.FALSE);
                break;
            case 1:
                repairDataSave(clz, Boolean.TRUE);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + mode);
                break;
        }
    }

    /**
     * Looks up setRestrictBackground(boolean) on clz and invokes it on the "netpolicy" service
     * object. Each exception is logged and swallowed, so the caller cannot tell whether the write
     * happened.
     */
    private void repairDataSave(final Class clz, boolean isOn) {
        try {
            Method setRestrictBackground = clz.getMethod(STRING_SET_RESTRICT_BACKGROUND, boolean.class);
            Object instance = mContext.getSystemService(STRING_NET_POLICY);
            setRestrictBackground.invoke(instance, isOn);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException error");
        }
    }

    private void doSetValueF(final int mode, INetworkPolicyManager networkManager) {
        switch (mode) {
            case 0:
                doTurnOff(networkManager);
                break;
            case 1:
                doTurnOn(networkManager);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + mode);
                break;
        }
    }

    private void doTurnOn(INetworkPolicyManager networkManager) {
        networkManager.setRestrictBackground(true);
    }

    private void doTurnOff(INetworkPolicyManager networkManager) {
        networkManager.setRestrictBackground(false);
    }

    /**
     * This overwrites the shared mCurrentState that performRepairTaskResult compares against; it
     * must run before the comparison and again after the write.
     */
    private void doGetValueF(INetworkPolicyManager networkManager) {
        mCurrentState = networkManager.getRestrictBackground() ? 1 : 0;
    }

    /**
     * A failed lookup or invocation, or a non-Boolean return, records 0 (unrestricted) instead of
     * leaving the previous value.
     */
    private void doGetValue(final Class clz) {
        boolean result = false;
        try {
            Method getRestrictBackground = clz.getMethod(STRING_GET_RESTRICT_BACKGROUND);
            Object instance = mContext.getSystemService(STRING_NET_POLICY);
            Object getValue = getRestrictBackground.invoke(instance);
            result = (getValue instanceof Boolean) ? (Boolean) getValue : false;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException error");
        }
        mCurrentState = result ? 1 : 0;
    }
}
