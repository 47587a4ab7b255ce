/*
 * Clears the clearable status-bar notifications listed for this app's package, reaching the
 * notification services through reflection. performRepairTaskResult first asks
 * IHwNotificationManager for the clearable count, and zero means there is nothing to do. Otherwise
 * cancelNotifications gets the notification binder from ServiceManager and wraps it with
 * INotificationManager.Stub.asInterface. It then lists the active notifications and collects the
 * package name of each clearable one. That list goes, with the app's uid, to the static
 * INotificationManagerEx.cancelAllNotifications. "true" means success or nothing to clear, and any
 * failure becomes a "fail" JSON.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationClearTask extends RepairTask {
    private static final String TAG = NotificationClearTask.class.getSimpleName();

    /**
     * These class and method names are resolved by reflection at run time. A name missing on the
     * device surfaces as ClassNotFoundException or NoSuchMethodException and ends as false in
     * cancelNotifications.
     */
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String ANDROID_APP_NOTIFICATION_MANAGER =
            "android.app.INotificationManager$Stub";

    private static final String ANDROID_APP_INOTIFICATIONMANAGEREX =
            "com.huawei.android.app.INotificationManagerEx";

    private static final String AS_INTERFACE = "asInterface";

    private static final String GET_ACTIVE_NOTIFICATIONS = "getActiveNotifications";

    private static final String GET_SERVICE = "getService";

    private static final String CANCEL_ALL_NOTIFICATIONS = "cancelAllNotifications";

    private static final int DEFAULT_VALUE = -1;

    /**
     * Compared against counts and array or list sizes, so zero here means there is nothing to
     * clear.
     */
    private static final int EMPTY_ENABLE_CLEAR = 0;

    /**
     * Create NotificationClearTask
     *
     * @param context context
     * @param data data
     */
    public NotificationClearTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    /**
     * Any clearable count other than zero starts a cancel. A false result from
     * cancelNotifications, or a RemoteException from the count query, gives "fail".
     */
    @Override
    protected String performRepairTaskResult() {
        String packageName = mContext.getPackageName();
        IHwNotificationManager manager = HwNotificationManagerEx.getNotificationManager();
        try {
            // Queried with this app's own package name, the same name later passed to
            // getActiveNotifications.
            int number = manager.getClearableNotificationsNum(packageName);
            if (number == EMPTY_ENABLE_CLEAR) {
                return String.valueOf(true);
            } else if (cancelNotifications()) {
                return String.valueOf(true);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception");
        }
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
            "199201000");
    }

    private boolean cancelNotifications() {
        try {
            // ServiceManager.getService is static, hence the null receiver. It yields the
            // notification service's binder, which asInterface turns into a callable interface
            // object.
            Object serviceObject = Class.forName(ANDROID_OS_SERVICE_MANAGER).getMethod(GET_SERVICE,
                    String.class)
                    .invoke(null, Context.NOTIFICATION_SERVICE);
            Object inotificationObject = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER).getMethod(
                    AS_INTERFACE, IBinder.class)
                    .invoke(null, serviceObject);
            StatusBarNotification[] statusBarNotification = (StatusBarNotification[]) inotificationObject
                    .getClass()
                    .getMethod(GET_ACTIVE_NOTIFICATIONS, String.class)
                    .invoke(inotificationObject, mContext.getPackageName());
            if (statusBarNotification == null) {
                Log.e(TAG, "Acquisition failed");
                return false;
            }
            // An empty array counts as success, like a zero count in performRepairTaskResult.
            if (statusBarNotification.length == EMPTY_ENABLE_CLEAR) {
                Log.i(TAG, "No notification");
                return true;
            }
            // One entry is added per clearable notification, so a package with three clearable
            // notifications appears three times. Notifications whose isClearable is false are
            // skipped.
            List<String> listOfPackageNames = new ArrayList<>();
            for (StatusBarNotification notification : statusBarNotification) {
                if (notification.isClearable()) {
                    listOfPackageNames.add(notification.getPackageName());
                }
            }
            // Notifications that are present but none of them clearable still count as success.
            if (listOfPackageNames.size() == EMPTY_ENABLE_CLEAR) {
                Log.i(TAG, "No clearable notification");
                return true;
            }
            boolean isClearNotifications = cancelStatusBarClearableNotification(listOfPackageNames);
            if (isClearNotifications) {
                Log.i(TAG, "Clear complete");
                return true;
            }
            Log.i(TAG, "Clear fail");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException error");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException error");
        }
        return false;
    }

    /**
     * The declared reflection exceptions propagate to the catch blocks in cancelNotifications.
     */
    private boolean cancelStatusBarClearableNotification(List<String> listOfPackageNames)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            ClassNotFoundException {
        Class[] clazz = new Class[] {
                List.class, int.class
        };
        // Looked up as a static cancelAllNotifications(List, int), which is why invoke gets a null
        // target. The int argument is this app's uid from PackageManager.
        Method method = Class.forName(ANDROID_APP_INOTIFICATIONMANAGEREX).getMethod(
                CANCEL_ALL_NOTIFICATIONS, clazz);
        if (mContext == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flag 0 requests the basic ApplicationInfo. A NameNotFoundException for the app's own
            // package yields false.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
            method.invoke(null, listOfPackageNames, applicationInfo.uid);
            // Success here means only that invoke returned without throwing; the invoked method's
            // return value is not read.
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "getApplicationInfo error");
        }
        return false;
    }
}
