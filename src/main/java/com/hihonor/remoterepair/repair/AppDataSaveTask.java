/*
 * Applies a per-uid network policy to each package in the repair request and reports the outcome
 * for each package as JSON. performRepairTaskResult checks the request and platform, maps the
 * state to a policy value and hands each installed package to getRepairResult. getRepairResult
 * resolves the uid, writes the policy through the network policy manager and reads it back.
 * Outcomes collect in three comma-separated buffers that the add helpers share; nothing in this
 * class clears them, so a second call on one instance extends earlier output.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Super save
 */
public class AppDataSaveTask extends RepairTask {
    /**
     * Policy written when the request state is exactly 0; any other state writes
     * POLICY_ALLOW_METERED_BACKGROUND.
     */
    private static final int POLICY_NONE = 0;

    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;

    private static final String TAG = "AppDataSaveTask";

    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * Returned by getUidPolicy when reflection fails; addResultPackageName counts a read-back
     * equal to it as a failure.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_NETWORK_POLICY_MANAGER = "android.net.NetworkPolicyManager";

    private static final String STRING_GET_UID_POLICY = "getUidPolicy";

    private static final String STRING_SET_UID_POLICY = "setUidPolicy";
    private static final String STRING_NET_POLICY = "netpolicy";

    /**
     * Successful package names joined by commas, e.g. "a,b"; the fail and unsupport buffers hold
     * name:code pairs instead, such as "a:147202000,b:199201000".
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    public AppDataSaveTask(@NonNull Context context, @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // A null or empty item list ends the task with the plain string "false" rather than a JSON
        // result.
        List<String> associatedItems = mData.getAssociatedItems();
        if (NullUtil.isNull(associatedItems)) {
            return String.valueOf(false);
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        // Get the set value, 4：Open；0：Close
        int policy = mData.getState() == 0 ? POLICY_NONE : POLICY_ALLOW_METERED_BACKGROUND;
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        for (String packageName : associatedItems) {
            // A package that is not installed is recorded as unsupported and skipped, so no policy
            // call is made for it.
            if (!appInstalledSingle.isAppInstalled(mContext, packageName)) {
                Log.e(TAG, "not install");
                addUnsupportPackageName(packageName, "147202000");
                continue;
            }
            getRepairResult(policy, appInstalledSingle, packageName);
        }
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    /**
     * Steps run in order: package manager, uid lookup, policy manager, write, then read-back; a
     * missing manager records the package as failed and returns before any write.
     */
    private void getRepairResult(int policy, AppInstalledSingle appInstalledSingle, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        if (pm == null) {
            addFailPackageName(packageName);
            return;
        }
        int uid = appInstalledSingle.getUid(pm, packageName);
        INetworkPolicyManager networkPolicyManager = HwNetworkManager.getNetworkPolicyManager(mContext);
        if (networkPolicyManager == null) {
            addFailPackageName(packageName);
            return;
        }
        try {
            networkPolicyManager.setUidPolicy(uid, policy);
        } catch (IllegalArgumentException exception) {
            addUnsupportPackageName(packageName, "199201000");
            return;
        }
        // Success is judged only by the read not returning -1; the value read is not compared with
        // the requested policy.
        int result = networkPolicyManager.getUidPolicy(uid);
        addResultPackageName(result, packageName);
    }

    private void addResultPackageName(int result, String packageName) {
        if (result != DEFAULT_VALUE) {
            addSuccessPackageName(packageName);
        } else {
            addFailPackageName(packageName);
        }
    }

    private void addSuccessPackageName(String packageName) {
        // A comma is added only after the first entry, so one package gives "a" and two give
        // "a,b".
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(packageName);
    }

    private void addFailPackageName(String packageName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        // Every failure carries the same fixed code, whichever step failed.
        mFail =
            mFail.append(packageName).append(":").append("199201000");
    }

    private void addUnsupportPackageName(String packageName, String result) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        mUnsupport = mUnsupport.append(packageName).append(":").append(result);
    }

    /**
     * Looks up setUidPolicy(int, int) on the given class and invokes it on the "netpolicy" system
     * service; lookup and access errors are logged and swallowed, while errors thrown by the
     * target method propagate as InvocationTargetException.
     */
    private void setUidPolicy(int policy, Class<?> clz, int uid) throws InvocationTargetException {
        try {
            Method setUidPolicy = clz.getMethod(STRING_SET_UID_POLICY, int.class, int.class);
            setUidPolicy.invoke(mContext.getSystemService(STRING_NET_POLICY), uid, policy);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error:" + e.getClass().getSimpleName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "error:" + e.getClass().getSimpleName());
        }
    }

    private int getUidPolicy(Class<?> clz, int uid) {
        try {
            Method getUidPolicy = clz.getMethod(STRING_GET_UID_POLICY, int.class);
            // The boxed result is unboxed to int; any reflective failure falls through to
            // DEFAULT_VALUE.
            return (Integer) getUidPolicy.invoke(mContext.getSystemService(STRING_NET_POLICY), new Object[]{uid});
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error:" + e.getClass().getSimpleName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "error:" + e.getClass().getSimpleName());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "error:" + e.getClass().getSimpleName());
        }
        return DEFAULT_VALUE;
    }
}
