/*
 * Stand-in for the vendor's activity manager extension; hands on to AOSP ActivityManager. AOSP
 * keeps no list of games, so that list is empty.
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static boolean startUserInBackground(int userId) throws RemoteException {
        return ActivityManager.getService().startUserInBackground(userId);
    }

    public static List<String> getGameList() {
        return new ArrayList<>();
    }
}
