/*
 * Stand-in for the vendor's device-management package policy. There is no such policy service
 * here, so no allowed-notification app list is set (null).
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.List;

public class DevicePackageManager {
    public DevicePackageManager() {
    }

    public List<String> getAllowNotificationApps(ComponentName admin) {
        return null;
    }
}
