/*
 * Stand-in for the vendor's app-ops extension; hands on to AOSP AppOpsManager.setMode.
 */
package com.huawei.android.app;

import android.app.AppOpsManager;

public final class AppOpsManagerEx {
    private AppOpsManagerEx() {
    }

    public static void setMode(AppOpsManager appOpsManager, int op, int uid, String packageName, int mode) {
        if (appOpsManager != null) {
            appOpsManager.setMode(op, uid, packageName, mode);
        }
    }
}
