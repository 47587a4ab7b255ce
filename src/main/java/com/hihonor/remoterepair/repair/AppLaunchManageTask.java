/*
 * Applies one startup-policy value to each listed package through the "multi_task" system service
 * and returns per-package results as JSON. performRepairTaskResult gets the service and builds one
 * HwAppStartupSetting per installed package through performRepairTaskManually. It then sends the
 * whole list in a single updateAppStartupSettings call. Because that batch succeeds or fails as a
 * whole, each installed package is first recorded in both the fail and success buffers, and one of
 * the two is emptied afterwards. Packages that are not installed go to the unsupported buffer. The
 * buffers and the settings list are instance state, and only the list is cleared at the start of a
 * run.
 */
package com.hihonor.remoterepair.repair;

import android.app.mtm.IMultiTaskManagerService;
import android.app.mtm.iaware.HwAppStartupSetting;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.ServiceManagerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 *
 * 一键修复 - 自启动是否生效
 *
 */
public class AppLaunchManageTask extends RepairTask {
    private static final String TAG = AppLaunchManageTask.class.getSimpleName();
    private static final String STRING_MULTI_TASK = "multi_task";
    private static final int AS_UNSET = -1;
    private static final int DEFAULT_BUFFER_SIZE = 128;

    private IMultiTaskManagerService mImultiTaskManager;
    /**
     * Four-slot arrays whose same instances are passed to every setting built in a run; only slot
     * 0 of mPolicies is written (1 or 0), and every other slot stays AS_UNSET.
     */
    private int[] mPolicies = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};
    private int[] mModifiers = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};
    private int[] mShows = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    /**
     * Comma-separated "package:code" entries for failed packages; mBufferSuccess holds bare
     * package names and mBufferUnsupport holds "package:code" entries for packages that are not
     * installed.
     */
    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Package names from the repair data's associated items; if this is null the run returns a
     * fail result before any package is examined.
     */
    private List<String> mListPackages;
    private List<HwAppStartupSetting> mListHwAppStartupSettings = new ArrayList<>(DEFAULT_BUFFER_SIZE);

    /**
     * Constructor
     *
     * @param context Context
     * @param data Database info parsed from the server
     */
    public AppLaunchManageTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mListPackages = data.getAssociatedItems();
    }

    /**
     * A comma is added only when the buffer already has content, so packages a then b give
     * "a:147202000,b:147202000".
     */
    private void appendUnsupportPackage(String packageName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName).append(":")
                    .append("147202000");
        } else {
            mBufferUnsupport.append(packageName).append(":")
                    .append("147202000");
        }
    }

    /**
     * Same separator rule as the other buffers, but with no code suffix: a then b give "a,b".
     */
    private void appendSuccessPackage(String packageName) {
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(packageName);
        } else {
            mBufferSuccess.append(packageName);
        }
    }

    private void appendFailed(String packageName) {
        if (mBufferFail.length() > 0) {
            mBufferFail.append(",").append(packageName).append(":").append("199201000");
        } else {
            mBufferFail.append(packageName).append(":").append("199201000");
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected String performRepairTaskResult() {
        // Clearing keeps settings from an earlier run out of this batch; the three text buffers
        // are not reset here.
        mListHwAppStartupSettings.clear();
        // A missing binder or a failed interface conversion becomes null and ends the run with a
        // fail result.
        mImultiTaskManager = getMultiTaskManagerService().orElse(null);
        if (mListPackages == null || mImultiTaskManager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        AppInstalledSingle instanceAppInstalled = AppInstalledSingle.getInstance();
        for (String packageName : mListPackages) {
            if (instanceAppInstalled.isAppInstalled(mContext, packageName)) {
                // For a state other than 0 or 1 no setting is added, but the package is still
                // recorded in both buffers below.
                performRepairTaskManually(packageName);
                // 先同时记入失败和成功，根据批量更新结果清空其中之一
                appendFailed(packageName);
                appendSuccessPackage(packageName);
            } else {
                appendUnsupportPackage(packageName);
            }
        }

        // isSuccess stays false when the remote call throws, so the success buffer is emptied and
        // every installed package is reported as failed.
        boolean isSuccess = false;
        try {
            isSuccess = mImultiTaskManager.updateAppStartupSettings(mListHwAppStartupSettings, false);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
        if (isSuccess) {
            mBufferFail.setLength(0);
        } else {
            mBufferSuccess.setLength(0);
        }
        // Empty buffers are passed as empty strings, so a fully successful batch sends an empty
        // fail string.
        return RepairResultToJsonUtil.generateToJson(mBufferFail.toString(),
                mBufferSuccess.toString(), mBufferUnsupport.toString());
    }

    private void performRepairTaskManually(String packageName) {
        HwAppStartupSetting hwAppStartupSetting;
        // mData's state is fixed for the whole run, so slot 0 gets the same value for each
        // package.
        if (mData.getState() == 1) {
            mPolicies[0] = 1;
            hwAppStartupSetting = new HwAppStartupSetting(packageName, mPolicies, mModifiers, mShows);
            mListHwAppStartupSettings.add(hwAppStartupSetting);
        } else if (mData.getState() == 0) {
            mPolicies[0] = 0;
            hwAppStartupSetting = new HwAppStartupSetting(packageName, mPolicies, mModifiers, mShows);
            mListHwAppStartupSettings.add(hwAppStartupSetting);
        } else {
            Log.e(TAG, "repair state error");
        }
    }

    /**
     * Looks up the binder registered as "multi_task" and wraps it; an empty Optional means either
     * no binder was found or asInterface returned null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<IMultiTaskManagerService> getMultiTaskManagerService() {
        IBinder iBinder = ServiceManagerEx.getService(STRING_MULTI_TASK);
        if (iBinder == null) {
            Log.i(TAG, "multiTskMngerService null service");
            return Optional.empty();
        }
        return Optional.ofNullable(IMultiTaskManagerService.Stub.asInterface(iBinder));
    }


}
