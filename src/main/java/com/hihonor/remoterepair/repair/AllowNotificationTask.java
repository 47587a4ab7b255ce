/*
 * Turns notifications on (state 1) or off (state 0) for each package named in the task data, and
 * reports the result per package as JSON. performRepairTaskResult checks each package with
 * AppInstalledSingle: packages that are not installed go to the unsupported list. Installed
 * packages go through hasPerformRepairTask, and its boolean picks the success or fail list. That
 * method reads the current setting through IHwNotificationManager, changes it only when it differs
 * from the request, and then reads it back to confirm. hasPerformRepairTaskFitSystem follows the
 * same flow through reflection on the platform notification service.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * allow notification task
 *
 */
public class AllowNotificationTask extends RepairTask {
    private static final String TAG = AllowNotificationTask.class.getSimpleName();

    /**
     * These method and class names are looked up by reflection in the two reflection helpers
     * below.
     */
    private static final String SET_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "setNotificationsEnabledForPackage";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";
    private static final String GET_SERVICE = "getService";
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String ANDROID_APP_NOTIFICATION_MANAGER = "android.app.INotificationManager$Stub";
    private static final String AS_INTERFACE = "asInterface";
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int DEFAULT_VALUE = -1;
    private List<String> mPackageList; // task list
    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Overwritten for each package. After a turn-off it holds the negated read-back, so true
     * always means the requested state was reached.
     */
    private boolean mIsCurrentState; // current status of notification target

    public AllowNotificationTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        // The list is read once at construction; a null list makes performRepairTaskResult return
        // a fail result with 199202000.
        mPackageList = data.getAssociatedItems();
    }

    private void appendPackageStatus(boolean isSuccess, String packageName) {
        if (isSuccess) {
            appendSuccessPackage(packageName);
        } else {
            appendFailed(packageName);
        }
    }

    /**
     * A comma goes only before entries after the first, so no trimming is needed. For example two
     * packages give "a:147202000,b:147202000".
     */
    private void appendUnsupportPackage(String packageName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName)
                .append(":").append("147202000");
            return;
        }
        mBufferUnsupport.append(packageName).append(":")
            .append("147202000");
    }

    private void appendSuccessPackage(String packageName) {
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(packageName);
            return;
        }
        mBufferSuccess.append(packageName);
    }

    private void appendFailed(String packageName) {
        if (mBufferFail.length() > 0) {
            mBufferFail.append(",").append(packageName)
                .append(":").append("199201000");
            return;
        }
        mBufferFail.append(packageName).append(":")
            .append("199201000");
    }

    /**
     * Returns true when the package is already in the requested state, or when the read-back after
     * a change matches the request. Returns false when the manager or context is null, the package
     * is not found, or a remote call throws. Example: state 1 with notifications off enables them,
     * and a read-back of true gives true.
     */
    private boolean hasPerformRepairTask(String packageName) {
        IHwNotificationManager notificationManager = HwNotificationManagerEx.getNotificationManager();
        if (notificationManager == null || mContext == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = mContext
                .getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            int uid = applicationInfo.uid;
            mIsCurrentState = notificationManager.areNotificationsEnabledForPackage(packageName, uid);
            // Any state other than 0 or 1 falls through to true without a change.
            if (mData.getState() == 1 && !mIsCurrentState) {
                doTurnOn(notificationManager, packageName, uid);
                mIsCurrentState = hasStatusNotifications(notificationManager, uid, packageName);
                return mIsCurrentState;
            }
            if (mData.getState() == 0 && mIsCurrentState) {
                doTurnOff(notificationManager, packageName, uid);
                // Negated so that true means disabling took effect.
                mIsCurrentState = !hasStatusNotifications(notificationManager, uid, packageName);
                return mIsCurrentState;
            }
            return true;
        } catch (RemoteException exception) {
            Log.e(TAG, " RemoteException");
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "NameNotFoundException");
        }
        return false;
    }

    /**
     * Same contract as hasPerformRepairTask, but through reflection. A reflection failure while
     * reading gives false, which for state 1 leads to an enable attempt, and the second read
     * decides the result.
     */
    private boolean hasPerformRepairTaskFitSystem(String packageName) {
        try {
            ApplicationInfo applicationInfo = mContext
                .getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            int uid = applicationInfo.uid;
            mIsCurrentState = hasStatusNotifications(packageName, uid);
            if (mData.getState() == 1 && !mIsCurrentState) {
                setNotificationsEnabledForPackage(packageName, uid, true);
                mIsCurrentState = hasStatusNotifications(packageName, uid);
                return mIsCurrentState;
            }
            if (mData.getState() == 0 && mIsCurrentState) {
                setNotificationsEnabledForPackage(packageName, uid, false);
                mIsCurrentState = !hasStatusNotifications(packageName, uid);
                return mIsCurrentState;
            }
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "NameNotFoundException");
        }
        return false;
    }

    /**
     * The RemoteException is passed up to hasPerformRepairTask, which catches it and reports
     * failure.
     */
    private void doTurnOn(IHwNotificationManager notificationManager, String packageName, int uid)
        throws RemoteException {
        notificationManager.setNotificationsEnabledForPackage(packageName, uid, true);
    }

    private void doTurnOff(IHwNotificationManager notificationManager, String packageName, int uid)
        throws RemoteException {
        notificationManager.setNotificationsEnabledForPackage(packageName, uid, false);
    }

    @Override
    protected String performRepairTaskResult() {
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();

        if (mPackageList == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199202000");
        }

        // Packages are checked in list order, and that order carries into each output list.
        for (String item : mPackageList) {
            if (appInstalledSingle.isAppInstalled(mContext, item)) {
                appendPackageStatus(hasPerformRepairTask(item), item);
            } else {
                appendUnsupportPackage(item);
            }
        }

        return RepairResultToJsonUtil.generateToJson(mBufferFail.toString(),
            mBufferSuccess.toString(), mBufferUnsupport.toString());
    }

    /**
     * Unlike the reflection overload, a RemoteException here is passed up to the caller.
     */
    private boolean hasStatusNotifications(IHwNotificationManager notificationManager, int uid, String packageName)
        throws RemoteException {
        return notificationManager.areNotificationsEnabledForPackage(packageName, uid);
    }

    /**
     * Looks up the notification binder and its interface on every call. Any reflection failure is
     * logged and gives false, the same as notifications being off.
     */
    private boolean hasStatusNotifications(String packageName, int uid) {
        try {
            Class clzServiceManager = Class.forName(ANDROID_OS_SERVICE_MANAGER);
            // service is IBinder object
            Object service = clzServiceManager.getMethod(GET_SERVICE, String.class).invoke(null,
                Context.NOTIFICATION_SERVICE);
            Class clzNotification = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER);
            // notificationManager is INotificationManager object
            Object notificationManager = clzNotification.getMethod(AS_INTERFACE, IBinder.class).invoke(null, service);
            return (Boolean) notificationManager
                .getClass()
                .getMethod(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, String.class, int.class)
                .invoke(notificationManager, packageName, uid);
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "InvocationTargetException error");
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "ClassNotFoundException error");
        }
        return false;
    }

    /**
     * Uses the same lookup as the read helper, then calls the three-argument setter. Failures are
     * only logged, so callers find out through the read-back.
     */
    private void setNotificationsEnabledForPackage(String packageName, int uid, boolean enabled) {
        try {
            Class clzServiceManager = Class.forName(ANDROID_OS_SERVICE_MANAGER);
            // service is IBinder object
            Object service = clzServiceManager.getMethod(GET_SERVICE, String.class).invoke(null,
                Context.NOTIFICATION_SERVICE);
            Class clzNotification = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER);
            // notificationManager is INotificationManager object
            Object notificationManager = clzNotification.getMethod(AS_INTERFACE, IBinder.class).invoke(null, service);
            notificationManager
                .getClass()
                .getMethod(SET_NOTIFICATIONS_ENABLED_FOR_PACKAGE, String.class, int.class, boolean.class)
                .invoke(notificationManager, packageName, uid, enabled);
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "InvocationTargetException error");
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "ClassNotFoundException error");
        }
    }
}
