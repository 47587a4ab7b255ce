/*
 * Stand-in for the vendor's status bar extension; hands on to AOSP StatusBarManager.disable.
 */
package com.huawei.android.app;

import android.app.StatusBarManager;
import android.content.Context;

public class StatusBarManagerEx {
    public StatusBarManagerEx() {
    }

    public void disable(Context context, int what) {
        if (context == null) {
            return;
        }
        StatusBarManager statusBarManager = context.getSystemService(StatusBarManager.class);
        if (statusBarManager != null) {
            statusBarManager.disable(what);
        }
    }
}
