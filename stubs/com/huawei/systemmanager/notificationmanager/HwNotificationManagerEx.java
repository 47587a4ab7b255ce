/*
 * Stand-in for the vendor's notification manager extension; hands on to AOSP
 * android.app.INotificationManager (hidden). The clearable count is counted from the package's own
 * active notifications. Answers null when the notification service is not there.
 */
package com.huawei.systemmanager.notificationmanager;

import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ParceledListSlice;
import android.os.RemoteException;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.List;

public final class HwNotificationManagerEx {
    private HwNotificationManagerEx() {
    }

    public static IHwNotificationManager getNotificationManager() {
        INotificationManager service = NotificationManager.getService();
        if (service == null) {
            return null;
        }
        return new IHwNotificationManager() {
            @Override
            public boolean areNotificationsEnabledForPackage(String packageName, int uid)
                    throws RemoteException {
                return service.areNotificationsEnabledForPackage(packageName, uid);
            }

            @Override
            public void setNotificationsEnabledForPackage(String packageName, int uid,
                    boolean enabled) throws RemoteException {
                service.setNotificationsEnabledForPackage(packageName, uid, enabled);
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<NotificationChannel> getNotificationChannelsForPackage(String packageName,
                    int uid, boolean includeDeleted) throws RemoteException {
                ParceledListSlice<NotificationChannel> slice =
                        service.getNotificationChannelsForPackage(packageName, uid, includeDeleted);
                return slice == null ? Collections.emptyList() : slice.getList();
            }

            @Override
            public boolean canShowBadge(String packageName, int uid) throws RemoteException {
                return service.canShowBadge(packageName, uid);
            }

            @Override
            @SuppressWarnings("unchecked")
            public int getClearableNotificationsNum(String packageName) throws RemoteException {
                ParceledListSlice<StatusBarNotification> slice =
                        service.getAppActiveNotifications(packageName, UserHandle.myUserId());
                if (slice == null) {
                    return 0;
                }
                int count = 0;
                for (StatusBarNotification notification : slice.getList()) {
                    if (notification.isClearable()) {
                        count++;
                    }
                }
                return count;
            }
        };
    }
}
