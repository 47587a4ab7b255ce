/*
 * Adds or removes a cloned copy of each requested app in a separate clone profile user, following
 * state 1 or 0, and reports results per package as JSON. performRepairTaskResult checks the input
 * and the SDK level. init then loads the recommended and other clonable app lists from
 * AppCloneUtils and marks as checked the entries the clone user already has. Each installed,
 * clonable package is looked up in a map built from those lists and passed to performRepairTask.
 * That method installs the existing package into the clone user, creating the profile first when
 * none exists, or deletes it from that user. sCloneUserId is static, so a clone user id set by one
 * task carries over to later tasks.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.UserManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.AppCloneInfoData;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppCloneUtils;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.IPackageDeleteObserverEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.UserManagerEx;

import java.util.List;
import java.util.Map;

/**
 * app clone task
 *
 */
public class AppCloneTask extends RepairTask {
    /**
     * If the BuildEx SDK level is below this, the task returns unsupported with 199201000.
     */
    public static final int EMUI_SDK_LEVEL_NINETEEN = 19;
    private static final String TAG = AppCloneTask.class.getSimpleName();
    /**
     * Passed as the profile flag when creating the clone user and as the delete flag when removing
     * an app from it.
     */
    public static final int FLAG_CLONED_PROFILE = 67108864;
    private static final int DEFAULT_BUFFER_SIZE = 128;
    /**
     * Shared by every instance; it is set back to -1000 when profile creation returns null.
     */
    private static int sCloneUserId = -1000; // clone user id, default is -1000
    private List<AppCloneInfoData> mMainUserRecommendAppCloneInfoDataList;
    private List<AppCloneInfoData> mMainUserOtherAppCloneInfoDataList;
    private List<String> mPackageList;
    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * After a delete finishes, the observer tells the system manager through AppCloneUtils; a
     * RemoteException is only logged.
     */
    private IPackageDeleteObserverEx mIpackageDeleteObserverEx = new IPackageDeleteObserverEx() {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            try {
                super.packageDeleted(packageName, returnCode);
                AppCloneUtils.notifyDataForHwSystemManager(mContext);
            } catch (RemoteException exception) {
                Log.e(TAG, "packageDeleted failed: ");
            }
        }
    };

    public AppCloneTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mPackageList = data.getAssociatedItems();
    }

    /**
     * Must run before the map is built, because the checked flags it sets decide whether
     * performRepairTask installs or deletes. The static id changes only when the returned user is
     * a clone profile; otherwise the earlier value is used to read the clone user's apps. A match
     * relies on equality between AppCloneInfoData entries.
     */
    private void init() {
        mMainUserRecommendAppCloneInfoDataList = AppCloneUtils.getDefaultAppList(mContext);
        mMainUserOtherAppCloneInfoDataList = AppCloneUtils.getAppListWithoutDefault(mContext);
        int userId = AppCloneUtils.getClonedProfileUserId(mContext);
        if (AppCloneUtils.isClonedProfile(mContext, userId) && userId != sCloneUserId) {
            sCloneUserId = userId;
        }
        List<AppCloneInfoData> appCloneList = AppCloneUtils.getAppListFormUser(mContext, sCloneUserId);
        // Null or empty lists are skipped, so nothing is marked checked.
        if ((mMainUserRecommendAppCloneInfoDataList != null) && (mMainUserRecommendAppCloneInfoDataList.size() > 0)) {
            for (AppCloneInfoData appCloneInfoData : mMainUserRecommendAppCloneInfoDataList) {
                if (appCloneList.contains(appCloneInfoData)) {
                    appCloneInfoData.setChecked(true);
                }
            }
        }
        if ((mMainUserOtherAppCloneInfoDataList != null) && (mMainUserOtherAppCloneInfoDataList.size() > 0)) {
            for (AppCloneInfoData appCloneInfoData : mMainUserOtherAppCloneInfoDataList) {
                if (appCloneList.contains(appCloneInfoData)) {
                    appCloneInfoData.setChecked(true);
                }
            }
        }
    }

    @Override
    protected String performRepairTaskResult() {
        if (mPackageList == null) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        // Runs after the null check, so a null list reports fail even on older SDK levels.
        if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_SDK_LEVEL_NINETEEN) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        init();
        Map<String, AppCloneInfoData> hashMap = AppCloneUtils
                .getCloneAppMap(mPackageList, mMainUserRecommendAppCloneInfoDataList,
                        mMainUserOtherAppCloneInfoDataList);
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        for (String item : mPackageList) {
            if (appInstalledSingle.isAppInstalled(mContext, item)) {
                // An app that is installed but in neither clonable list is recorded as failed with
                // 199201000.
                if (AppCloneUtils
                        .isAppContains(item, mMainUserRecommendAppCloneInfoDataList, mMainUserOtherAppCloneInfoDataList)) {
                    performRepairTask(hashMap.get(item));
                } else {
                    appendFailed(item);
                }
            } else {
                appendUnsupportPackage(item);
            }
        }
        return RepairResultToJsonUtil
                .generateToJson(mBufferFail.toString(), mBufferSuccess.toString(), mBufferUnsupport.toString());
    }

    /**
     * State 1 with no clone yet installs one. State 0 with a clone deletes it and reports success
     * right away, without waiting for the observer. Every other case, including one already in the
     * requested state or a state outside 0 and 1, reports success with no change.
     */
    private void performRepairTask(AppCloneInfoData appCloneInfoData) {
        String packageName = appCloneInfoData.getPackageName();
        boolean isChecked = appCloneInfoData.getChecked();
        if (mData.getState() == 1 && !isChecked) {
            openAppCloneSwitch(packageName, appCloneInfoData);
        } else if (mData.getState() == 0 && isChecked) {
            PackageManagerEx
                    .deletePackageAsUser(mContext.getPackageManager(), appCloneInfoData.getPackageName(), mIpackageDeleteObserverEx,
                            FLAG_CLONED_PROFILE, sCloneUserId);
            appCloneInfoData.setChecked(false);
            appendPackageStatus(true, appCloneInfoData.getPackageName());
        } else {
            appendPackageStatus(true, appCloneInfoData.getPackageName());
        }
    }

    /**
     * With an existing profile, only a return code of 1 counts as a success. sCloneUserId is set
     * to the profile id whatever the code is. The system manager is notified after either path. A
     * missing package or a RemoteException is recorded as a failure.
     */
    private void openAppCloneSwitch(String packageName, AppCloneInfoData appCloneInfoData) {
        try {
            int userId = AppCloneUtils.getClonedProfileUserId(mContext);
            boolean isExisted = AppCloneUtils.isCloneProfileExisted(mContext);
            if (isExisted) {
                int returnCode = PackageManagerEx
                        .installExistingPackageAsUser(mContext.getPackageManager(), packageName, userId);
                // 1 means the install succeeded
                if (returnCode == 1) {
                    appCloneInfoData.setChecked(true);
                    appendPackageStatus(true, packageName);
                } else {
                    appendPackageStatus(false, packageName);
                }
                sCloneUserId = userId;
            } else {
                createCloneProfileAndAppendPackage(packageName, appCloneInfoData);
            }
            AppCloneUtils.notifyDataForHwSystemManager(mContext);
        } catch (PackageManager.NameNotFoundException exception) {
            appendPackageStatus(false, packageName);
            Log.e(TAG, "installExistingPackageAsUser failed");
        } catch (RemoteException exception) {
            appendPackageStatus(false, packageName);
            Log.e(TAG, "startUserInBackground failed");
        }
    }

    /**
     * Creates a profile under the current user, named from the rr_repair_app_twin string and using
     * FLAG_CLONED_PROFILE. It starts that user in the background before installing the package,
     * and a null profile records a failure and resets sCloneUserId. If the user service is not a
     * UserManager, nothing is recorded for the package.
     */
    private void createCloneProfileAndAppendPackage(String packageName, AppCloneInfoData appCloneInfoData)
            throws RemoteException, PackageManager.NameNotFoundException {
        Object object = mContext.getSystemService(Context.USER_SERVICE);
        if (object instanceof UserManager) {
            UserManager userManager = (UserManager) object;
            UserInfoEx userInfoEx = UserManagerEx
                    .createProfileForUser(userManager, mContext.getResources().getString(R.string.rr_repair_app_twin),
                            FLAG_CLONED_PROFILE, ContextEx.getUserId(mContext));
            if (userInfoEx == null) {
                appendPackageStatus(false, packageName);
                sCloneUserId = -1000;
                return;
            }
            ActivityManagerEx.startUserInBackground(userInfoEx.getUserInfoId());
            int returnCode = PackageManagerEx
                    .installExistingPackageAsUser(mContext.getPackageManager(), packageName, userInfoEx.getUserInfoId());
            Log.i(TAG, "" + returnCode);
            if (returnCode == 1) {
                appendPackageStatus(true, packageName);
                appCloneInfoData.setChecked(true);
            } else {
                appendPackageStatus(false, packageName);
            }
        }
    }

    /**
     * Uses the same comma-before-later-entries rule as the other builders, so the output needs no
     * trimming.
     */
    private void appendUnsupportPackage(String packageName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName)
                    .append(":").append("147202000");
        } else {
            mBufferUnsupport.append(packageName).append(":")
                    .append("147202000");
        }
    }

    private void appendPackageStatus(boolean isSuccess, String packageName) {
        if (isSuccess) {
            appendSuccessPackage(packageName);
        } else {
            appendFailed(packageName);
        }
    }

    private void appendSuccessPackage(String packageName) {
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(packageName);
        } else {
            mBufferSuccess.append(packageName);
        }
    }

    private void appendFailed(String packageName) {
        if (mBufferFail.length() > 0) {
            mBufferFail.append(",").append(packageName)
                    .append(":").append("199201000");
        } else {
            mBufferFail.append(packageName).append(":")
                    .append("199201000");
        }
    }

}
