package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.model.UserManagerF;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;

import java.util.Optional;

public class PrivacyUtil {
    private static UserManager sUserManager;
    private static final String TAG = "PrivacyUtil";
    private static final int MIN_USER_COUNT = 0;

    private PrivacyUtil() {
    }

    /**
     * The UserManager from the first non-null context is cached for the life of the process and
     * never refreshed. A context that returns no UserManager leaves the cache empty, so a later
     * call can try again.
     */
    private static UserManager getUserManager(Context context) {
        if (sUserManager == null && context != null) {
            Object userManager = context.getSystemService(Context.USER_SERVICE);
            if (userManager instanceof UserManager) {
                sUserManager = (UserManager) userManager;
            }
        }
        return sUserManager;
    }

    /**
     * check privacy space exits
     *
     * @param context context
     * @return Optional<UserInfo>
     */
    public static Optional<UserInfoEx> getPrivacyUser(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        UserManager userManager =  getUserManager(context);
        if (userManager == null) {
            return Optional.empty();
        }
        return UserManagerF.getPrivacyUserInfo(userManager);
    }

    /**
     * check exit privacy user state
     *
     * @param context context
     * @return true - exit, otherwise - not exist
     */
    public static boolean isExitPrivacyUser(Context context) {
        UserInfoEx privacyUser = getPrivacyUser(context).orElse(null);
        return privacyUser != null;
    }

    private static UserHandle getUserHandle(int userId) {
        return UserHandleEx.getUserHandle(userId);
    }

    /**
     * check in privacySpace
     *
     * @param context     context
     * @param privacyUser privacyUser
     * @return true - in privacy space, otherwise - not in privacy space
     */
    public static boolean isPrivacyUserRunning(Context context, UserInfoEx privacyUser) {
        if (context == null || privacyUser == null) {
            return false;
        }
        UserManager userManager =  getUserManager(context);
        if (userManager == null) {
            return false;
        }
        return userManager.isUserRunning(getUserHandle(privacyUser.getUserInfoId()));
    }

    /**
     * get account user count
     *
     * @param context context
     * @return account user count
     */
    public static int getAccountUserCount(Context context) {
        // With no context or no UserManager the count is 0, so the caller cannot tell a failure
        // from zero users.
        if (context == null) {
            return MIN_USER_COUNT;
        }
        UserManager userManager =  getUserManager(context);
        if (userManager == null) {
            return MIN_USER_COUNT;
        }
        return UserManagerF.getAccountUserCount(userManager, context);
    }
}
