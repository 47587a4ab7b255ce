/*
 * Turns network access on or off for the apps listed in the task data, then reports per-package
 * success, failure and unsupport lists. performRepairTaskResult first requires a single-entry list
 * naming "com.tencent.mm", and it also rejects the platform flagged by PlatformUtils.
 * setNetworkPolicy then checks each package for install and network permissions and resolves its
 * uid. It reads the current policy into mCurrentState and writes and re-reads only when that
 * differs from the requested state. The three StringBuilders gather comma-separated entries whose
 * trailing comma is stripped before generateToJson builds the result.
 */
package com.hihonor.remoterepair.repair;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.HwNetworkPolicyManager;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.IHwNetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 联网应用
 *
 */
public class NetWorkedAppsTask extends RepairTask {
    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final int POLICY_MOBILE = 1;

    private static final int POLICY_WIFI = 2;

    private static final String TAG = NetWorkedAppsTask.class.getSimpleName();

    private static final String STRING_NET_POLICY = "netpolicy";

    private static final String STRING_GET_SERVICE = "getService";

    private static final String STRING_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final int DEFAULT_VALUE = -1;

    private static final int NUMBER_ZERO = 0;

    /**
     * Raw policy values returned by getHwUidPolicy. getCurrentState maps them to requested states:
     * 4 becomes 1 (on), 3 becomes 0 (off), and anything else becomes -1.
     */
    private static final int NETWORKED_APP_DISABLE = 3;  // WiFi and Mobile network are DISABLE

    private static final int NETWORKED_APP_ENABLE = 4; //WiFi and Mobile network are available

    private StringBuilder mSucc = null;

    private StringBuilder mFail = null;

    private StringBuilder mUnsupport = null;

    private AppInstalledSingle mAppInstalledSingle;

    /**
     * Written by getCurrentState and read right after it by the caller. Each comparison must
     * therefore follow a fresh getCurrentState call for the same uid.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public NetWorkedAppsTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mSucc = new StringBuilder(DEFAULT_BUFFER_SIZE);
        mFail = new StringBuilder(DEFAULT_BUFFER_SIZE);
        mUnsupport = new StringBuilder(DEFAULT_BUFFER_SIZE);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        PackageManager pm = mContext.getPackageManager();
        List<String> associatedItemsList = mData.getAssociatedItems();
        // A missing PackageManager or package list fails with 199202000 before any policy is
        // touched.
        if (pm == null || associatedItemsList == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199202000");
        }
        // Only a list holding exactly the one package "com.tencent.mm" continues. Two entries, or
        // any other name, fails with 199202000.
        if ((associatedItemsList.size() != 1) || !associatedItemsList.contains("com.tencent.mm")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199202000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }

        setNetworkPolicy(associatedItemsList, pm);
        // Each builder gets its last comma removed, so "a,b," becomes "a,b".
        String resultSuccess = removeInvalidSplit(mSucc).toString();
        String resultFail = removeInvalidSplit(mFail).toString();
        String resultUnsupport = removeInvalidSplit(mUnsupport).toString();
        return RepairResultToJsonUtil.generateToJson(resultFail, resultSuccess, resultUnsupport);
    }

    // set the network policy of each app through HwNetworkManager
    private void setNetworkPolicy(List<String> associatedItemsList, PackageManager pm) {
        for (String packageName : associatedItemsList) {
            mAppInstalledSingle = AppInstalledSingle.getInstance();
            // Packages that are not installed, or that request neither network-state permission,
            // go to the unsupport list with 147202000 and are not modified.
            if (!supportOrNot(packageName)) {
                addUnsupportString(packageName);
            } else {
                int uid = mAppInstalledSingle.getUid(pm, packageName);
                // getUid signals an unresolved uid with -1. Such a package is recorded as failed
                // and skipped.
                if (uid == DEFAULT_VALUE) {
                    mFail.append(packageName).append(":").append("199201000").append(",");
                    continue;
                }
                IHwNetworkPolicyManager iNetPoliyManager = HwNetworkManager.getHwNetworkPolicyManager(mContext);
                getCurrentState(iNetPoliyManager, uid);
                // The policy is written only when the current state differs. The re-read then
                // decides success, so a write that does not take effect is reported as a failure.
                if (mData.getState() != mCurrentState) {
                    doSetValue(iNetPoliyManager, uid, mData.getState());
                    getCurrentState(iNetPoliyManager, uid);
                    if (mData.getState() == mCurrentState) {
                        // success
                        mSucc.append(packageName).append(",");
                    } else {
                        // fail
                        addFailString(packageName);
                    }
                } else {
                    // success
                    mSucc.append(packageName).append(",");
                }
            }
        }
    }

    private void addUnsupportString(String packageName) {
        mUnsupport
                .append(packageName)
                .append(":")
                .append("147202000")
                .append(",");
    }

    private void addFailString(String packageName) {
        // Appends "package,:199201000". Here the comma comes before the code, unlike the unsupport
        // format.
        mFail.append(packageName).append(",").append(":").append("199201000");
    }

    private void concatenateResult(String packageName) {
        // Sorts a package into success or fail by comparing the requested state with
        // mCurrentState, and appends a comma after it.
        if (mData.getState() == mCurrentState) {
            mSucc.append(packageName).append(",");
        } else {
            mFail.append(packageName).append(",");
        }
    }

    private HwNetworkPolicyManager getNetworkPolicyManager() {
        HwNetworkPolicyManager networkPolicyManager = null;
        try {
            // Finds the "netpolicy" binder through ServiceManager.getService by reflection. If the
            // returned object is not an IBinder, a null binder is passed to the constructor.
            Class<?> serviceManager = Class.forName(STRING_SERVICE_MANAGER);
            Method getService = serviceManager.getMethod(STRING_GET_SERVICE, String.class);
            Object object = getService.invoke(null, STRING_NET_POLICY);
            IBinder binder = null;
            if (object instanceof IBinder) {
                binder = (IBinder) object;
            }
            networkPolicyManager = new HwNetworkPolicyManager(mContext, binder);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return networkPolicyManager;
    }

    private void doSetValue(IHwNetworkPolicyManager iNetPoliyManager, int uid, int state) {
        // Requested state 1 turns access on and 0 turns it off. Other values are only logged, so
        // the re-read state will not match.
        switch (state) {
            case 1:
                doTurnOnWithInterface(iNetPoliyManager, uid);
                break;
            case 0:
                doTurnOffWithInterface(iNetPoliyManager, uid);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + state);
                break;
        }
    }

    private void doSetValue(HwNetworkPolicyManager iNetPoliyManager, int uid, int state) {
        switch (state) {
            case 1:
                doTurnOn(iNetPoliyManager, uid);
                break;
            case 0:
                doTurnOff(iNetPoliyManager, uid);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + state);
                break;
        }
    }

    private void doTurnOffWithInterface(IHwNetworkPolicyManager networkPolicyManager, int uid) {
        // Turning off sets the uid policy to POLICY_MOBILE and then adds POLICY_WIFI on top of it.
        // The order matters because set replaces while add combines.
        networkPolicyManager.setHwUidPolicy(uid, POLICY_MOBILE);
        networkPolicyManager.addHwUidPolicy(uid, POLICY_WIFI);
    }

    private void doTurnOff(HwNetworkPolicyManager networkPolicyManager, int uid) {
        networkPolicyManager.setHwUidPolicy(uid, POLICY_MOBILE);
        networkPolicyManager.addHwUidPolicy(uid, POLICY_WIFI);
    }

    private void doTurnOnWithInterface(IHwNetworkPolicyManager networkPolicyManager, int uid) {
        // Turning on sets the uid policy to NETWORKED_APP_ENABLE and then removes POLICY_WIFI.
        networkPolicyManager.setHwUidPolicy(uid, NETWORKED_APP_ENABLE);
        networkPolicyManager.removeHwUidPolicy(uid, POLICY_WIFI);
    }

    private void doTurnOn(HwNetworkPolicyManager networkPolicyManager, int uid) {
        networkPolicyManager.setHwUidPolicy(uid, NETWORKED_APP_ENABLE);
        networkPolicyManager.removeHwUidPolicy(uid, POLICY_WIFI);
    }

    private void getCurrentState(IHwNetworkPolicyManager manager, int uid) {
        // Translates the raw uid policy into the 1/0/-1 scale used by requests, so that
        // mData.getState() can be compared directly.
        int state = manager.getHwUidPolicy(uid);
        if (state == NETWORKED_APP_ENABLE) {
            mCurrentState = 1;
        } else if (state == NETWORKED_APP_DISABLE) {
            mCurrentState = 0;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }

    private void getCurrentState(HwNetworkPolicyManager manager, int uid) {
        int state = manager.getHwUidPolicy(uid);
        if (state == NETWORKED_APP_ENABLE) {
            mCurrentState = 1;
        } else if (state == NETWORKED_APP_DISABLE) {
            mCurrentState = 0;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }

    private boolean supportOrNot(String packageName) {
        boolean isSuport = false;
        // An app that is not installed is unsupported without querying its package info.
        if (!mAppInstalledSingle.isAppInstalled(mContext,packageName)) {
            return isSuport;
        }
        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = pkgInfo.requestedPermissions;
            // One requested ACCESS_NETWORK_STATE or ACCESS_WIFI_STATE permission is enough to mark
            // the app supported.
            for (String info : permissions) {
                if (Manifest.permission.ACCESS_NETWORK_STATE.equals(info)
                        || Manifest.permission.ACCESS_WIFI_STATE.equals(info)) {
                    isSuport = true;
                    break;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "supportOrNot can not getPackageInfo  ");
        }
        return isSuport;
    }

    private StringBuilder removeInvalidSplit(StringBuilder sb) {
        // Deletes the last comma wherever it sits, and only when its index is above 0. A comma at
        // index 0 is left in place.
        if (sb.lastIndexOf(",") > 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return sb;
    }
}
