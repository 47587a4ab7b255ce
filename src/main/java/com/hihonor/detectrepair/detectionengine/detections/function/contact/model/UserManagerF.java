/*
 * Static helpers over UserManagerEx for the device's user list. getUsers turns a null UserManager
 * into an empty list, and the public queries walk the list it returns. One returns the first user
 * that UserManagerEx.isHwHiddenSpace accepts, or empty if none does. The other counts the users
 * that are neither that hidden space nor in repair mode nor a cloned profile.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.model;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserManagerEx;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * UserManagerF  用户
 *
 */
public class UserManagerF {

    private UserManagerF() {
    }

    /**
     * 获取隐私空间用户信息
     *
     * @param userManager the user manager
     */
    public static Optional<UserInfoEx> getPrivacyUserInfo(UserManager userManager) {
        List<UserInfoEx> list = getUsers(userManager);
        if (list != null) {
            for (UserInfoEx user : list) {
                if (isPrivacyUser(user)) {
                    return Optional.ofNullable(user);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 是否为隐私空间用户
     *
     * @param info the info
     */
    public static boolean isPrivacyUser(UserInfoEx info) {
        return UserManagerEx.isHwHiddenSpace(info);
    }

    private static List<UserInfoEx> getUsers(UserManager mUserManager) {
        if (mUserManager == null) {
            return Collections.emptyList();
        }
        return UserManagerEx.getUsers(mUserManager);
    }

    /**
     * 获取用户数量
     *
     * @param userManager the user manager
     * @param context the context
     */
    public static int getAccountUserCount(UserManager userManager, Context context) {
        // Example: an owner, a hidden-space user and a cloned profile give a count of 1; a null
        // UserManager gives 0.
        int count = 0;
        List<UserInfoEx> list = getUsers(userManager);
        if (list != null) {
            for (UserInfoEx user : list) {
                if (isPrivacyUser(user)){
                    continue;
                }
                if (user.isRepairMode()) {
                    continue;
                }
                if (user.isClonedProfile()) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }
}
