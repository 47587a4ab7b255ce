/*
 * Stand-in for the vendor phone manager's storage cleaner (defragmentation). AOSP has no such
 * service: there is no defragment notification (level 0) and a clean cannot be started (-10,
 * the value callers read as not supported).
 */
package com.huawei.systemmanager.spacecleanner;

import android.content.Context;

public class HwStorageManagerEx {
    private static final int NO_NOTIFICATION = 0;
    private static final int CLEAN_NOT_SUPPORTED = -10;

    public HwStorageManagerEx(Context context) {
    }

    public int getNotificationLevel() {
        return NO_NOTIFICATION;
    }

    public int startClean() {
        return CLEAN_NOT_SUPPORTED;
    }
}
