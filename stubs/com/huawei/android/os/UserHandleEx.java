/*
 * Stand-in for the vendor's user handle wrapper; hands on to AOSP UserHandle.
 */
package com.huawei.android.os;

import android.os.UserHandle;

public final class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    private UserHandleEx() {
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }
}
