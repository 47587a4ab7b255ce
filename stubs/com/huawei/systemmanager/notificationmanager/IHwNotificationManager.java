/*
 * Stand-in for the vendor's notification manager interface.
 */
package com.huawei.systemmanager.notificationmanager;

import android.app.NotificationChannel;
import android.os.RemoteException;

import java.util.List;

public interface IHwNotificationManager {
    boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException;

    void setNotificationsEnabledForPackage(String packageName, int uid, boolean enabled)
            throws RemoteException;

    List<NotificationChannel> getNotificationChannelsForPackage(String packageName, int uid,
            boolean includeDeleted) throws RemoteException;

    boolean canShowBadge(String packageName, int uid) throws RemoteException;

    int getClearableNotificationsNum(String packageName) throws RemoteException;
}
