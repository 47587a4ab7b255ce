/*
 * Stand-in for the vendor's user info wrapper; hands on to AOSP UserInfo. AOSP has no repair-mode
 * user, so no user is one.
 */
package com.huawei.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public int getUserInfoId() {
        return mUserInfo.id;
    }

    public boolean isClonedProfile() {
        return mUserInfo.isCloneProfile();
    }

    public boolean isRepairMode() {
        return false;
    }
}
