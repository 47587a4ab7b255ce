/*
 * Stand-in for the vendor's user manager extension; hands on to the AOSP UserManager user calls.
 * AOSP has no hidden-space user, so no user is one.
 */
package com.huawei.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps each UserInfo in a UserInfoEx; a null manager gives an empty list or null.
 */
public final class UserManagerEx {
    private UserManagerEx() {
    }

    public static List<UserInfoEx> getUsers(UserManager userManager) {
        List<UserInfoEx> result = new ArrayList<>();
        List<UserInfo> users = userManager == null ? null : userManager.getUsers();
        if (users != null) {
            for (UserInfo user : users) {
                result.add(new UserInfoEx(user));
            }
        }
        return result;
    }

    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        UserInfo user = userManager == null ? null : userManager.getUserInfo(userId);
        return user == null ? null : new UserInfoEx(user);
    }

    public static UserInfoEx createProfileForUser(UserManager userManager, String name, int flags, int userId) {
        UserInfo user = userManager == null ? null : userManager.createProfileForUser(name, flags, userId);
        return user == null ? null : new UserInfoEx(user);
    }

    public static boolean isHwHiddenSpace(UserInfoEx userInfo) {
        return false;
    }
}
