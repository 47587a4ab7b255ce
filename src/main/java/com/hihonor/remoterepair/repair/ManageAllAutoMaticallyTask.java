/*
 * Sets the startup policy of every app returned by the multi-task manager service to on or off in
 * one batch. performRepairTaskResult binds the service and retrieves startup settings with a
 * filter whose policy and show are set to null. It turns each returned setting into a new
 * HwAppStartupSetting in mListHwApps through performRepairTaskManually, then submits the list with
 * updateAppStartupSettings. A missing service, a null retrieval, a RemoteException or a false
 * update each produce the fail JSON.
 */
package com.hihonor.remoterepair.repair;

import android.app.mtm.IMultiTaskManagerService;
import android.app.mtm.iaware.HwAppStartupSetting;
import android.app.mtm.iaware.HwAppStartupSettingFilter;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.ServiceManagerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 开机自启管理自动化
 */
public class ManageAllAutoMaticallyTask extends RepairTask {
    private static final String TAG = "ManageAllAutoMaticallyTask";

    private static final int AS_UNSET = -1;

    private static final int DEFAULT_LIST_SIZE = 64;

    private static final String STRING_MULTI_TASK = "multi_task";

    private IMultiTaskManagerService mImultiTaskManager;

    /**
     * Batch built during one run; it is cleared at the start of performRepairTaskResult so a
     * repeated run does not resend the previous apps.
     */
    private List<HwAppStartupSetting>mListHwApps = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Only index 0 of mPolicies ever changes, set to the requested state; every other slot of the
     * three arrays stays -1 (AS_UNSET).
     */
    private int[] mPolicies = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    private int[] mModifiers = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    private int[] mShows = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    public ManageAllAutoMaticallyTask(@NonNull Context context,
                                      @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    /**
     * Requires API N because getMultiTaskManagerService returns java.util.Optional, which needs
     * API level 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected String performRepairTaskResult() {
        boolean flag = false;
        try {
            mListHwApps.clear();
            mImultiTaskManager = getMultiTaskManagerService().orElse(null);
            if (mImultiTaskManager == null) {
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("fail", "199201000");
            }
            HwAppStartupSettingFilter hwAppStatupSettingFilter = new HwAppStartupSettingFilter();
            hwAppStatupSettingFilter.setPolicy(null).setShow(null);
            List<HwAppStartupSetting> replyResult =
                mImultiTaskManager.retrieveAppStartupSettings(null, hwAppStatupSettingFilter);
            if (replyResult == null) {
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("fail", "199201000");
            }
            for (HwAppStartupSetting item : replyResult) {
                performRepairTaskManually(item);
            }
            // 调用接口批量设置App的开机自启更新值
            flag = mImultiTaskManager.updateAppStartupSettings(mListHwApps, false);
        } catch (RemoteException exception) {
            Log.e(TAG, "This is a RemoteException");
        }
        // flag is still false when a RemoteException interrupted the calls, so an exception also
        // ends in the fail result.
        if (!flag) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        return String.valueOf(flag);
    }

    private void performRepairTaskManually(HwAppStartupSetting item) {
        // A null item or a state other than 0 or 1 only logs; with such a state no app is added
        // and the update is sent with an empty list.
        if (mData.getState() == 1 && item != null) {
            mPolicies[0] = 1;
            HwAppStartupSetting newItem = new HwAppStartupSetting(item.getPackageName(),
                    mPolicies,mModifiers,mShows);
            mListHwApps.add(newItem);
        } else if (mData.getState() == 0 && item != null) {
            mPolicies[0] = 0;
            HwAppStartupSetting newItem = new HwAppStartupSetting(item.getPackageName(),
                    mPolicies,mModifiers,mShows);
            mListHwApps.add(newItem);
        } else {
            Log.e(TAG, "Repair state error");
        }
    }

    /**
     * 获取多任务管理服务
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<IMultiTaskManagerService> getMultiTaskManagerService() {
        // A null binder gives an empty Optional, and asInterface is wrapped with ofNullable so a
        // null interface is empty too; the caller maps both to null and fails.
        IBinder service = ServiceManagerEx.getService(STRING_MULTI_TASK);
        if (service != null) {
            return Optional.ofNullable(IMultiTaskManagerService.Stub.asInterface(service));
        }
        Log.i(TAG, "multiTskMngerService null service");
        return Optional.empty();
    }
}
