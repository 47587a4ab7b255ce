/*
 * Computes one shared yes/no result from stored fault items, a whitelist entry and a secure
 * setting. Callers add items with setDetectFaults, then call startDetection, which stores the
 * result that getDetectResult returns. If startDetection runs first, it sees no items and stores
 * false.
 */
package com.hihonor.hwdetectrepair.utils;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.ui.adapter.CheckResultItem;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserExperienceUtils {
    private static final String TAG = "UserExperienceUtils";

    private static final String USER_EXPERIENCE_SWITCH_NAME = "user_experience_involved";
    /**
     * An item matches only if its fault description ID equals one of these strings exactly.
     */
    private static final String[] FAULT_ID_OF_COMMUNICATIONS = {
            "804001003", "804001013", "804001014", "804002006", "804002007", "804002008",
            "804002010", "804002011", "804002012", "804002013", "804002014", "804002016",
            "804002017", "804002020", "804002021", "804002025", "804002026", "804003007",
            "804003008", "804003010", "804003011", "804003012", "804003013", "804003014",
            "804003015", "804003016", "804003020", "804003024", "804003027", "804003028",
            "804003029", "804004004", "804004005", "804004006", "804004007", "804004008",
            "804005002", "804005003"
    };
    private static final String FAULT_OF_USER_EXPERIENCE = "800000000";
    private static final int USER_EXPERIENCE_AGREE = 1;
    private static final int USER_EXPERIENCE_NOT_EXIST = -1;
    private static final int DETECT_FAULT_DEFAULT_SIZE = 10;

    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UserExperienceUtils sUserExperienceUtils;

    private Context mContext;
    private boolean mIsDetectSuccess = false;
    /**
     * Grows with every setDetectFaults call and is never cleared here, so items from earlier
     * rounds still count.
     */
    private List<CheckResultItem> mDetectFaults = new ArrayList<>(DETECT_FAULT_DEFAULT_SIZE);


    private UserExperienceUtils(Context context) {
        mContext = context;
    }

    /**
     * 开启用例
     *
     */
    public void startDetection() {
        mIsDetectSuccess = isShowUserExperience();
        Log.d(TAG, "user experience detectResult:" + mIsDetectSuccess);
    }

    /**
     * 获取UserExperienceUtils对象
     *
     * @param context App Context
     * @return UserExperienceUtils
     */
    public static UserExperienceUtils getInstance(Context context) {
        // The first caller's context is kept for the life of the process; contexts passed later
        // are ignored.
        if (sUserExperienceUtils == null) {
            synchronized (UserExperienceUtils.class) {
                if (sUserExperienceUtils == null) {
                    sUserExperienceUtils = new UserExperienceUtils(context);
                }
            }
        }
        return sUserExperienceUtils;
    }

    private boolean whiteListFilter() {
        return SelfDetectFilter.getInstance(mContext).isInWhitelist(FAULT_OF_USER_EXPERIENCE);
    }

    private boolean hasAssociation() {
        return isAssociationInUserExperience(mDetectFaults);
    }

    private boolean isUserExperienceSwitchOnOrNotExist() {
        // getInt returns the default -1 when the setting is absent, so an absent setting is
        // treated the same as 1.
        int switchValue = Settings.Secure.getInt(mContext.getContentResolver(),
                USER_EXPERIENCE_SWITCH_NAME, USER_EXPERIENCE_NOT_EXIST);
        return switchValue == USER_EXPERIENCE_AGREE || switchValue == USER_EXPERIENCE_NOT_EXIST;
    }

    private boolean isShowUserExperience() {
        // The item list is searched only when 800000000 is whitelisted and the setting holds a
        // value other than 1 or -1.
        if (!whiteListFilter() || isUserExperienceSwitchOnOrNotExist()) {
            return false;
        }
        return hasAssociation();
    }

    /**
     * The UserExperience is for communications putout
     *
     * @param detectResults 检测结果列表
     * @return boolean
     */
    public boolean isAssociationInUserExperience(List<CheckResultItem> detectResults) {
        // Copies the array on each call and scans linearly. It stops at the first matching item,
        // and an empty input gives false.
        List<String> faultList = new ArrayList<>(Arrays.asList(FAULT_ID_OF_COMMUNICATIONS));

        for (CheckResultItem resultItem : detectResults) {
            if (faultList.contains(resultItem.getFaultDescriptionId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取检测结果
     *
     * @return boolean
     */
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }

    /**
     * 填充异常列表
     *
     * @param checkResultItems 异常列表
     */
    public void setDetectFaults(List<CheckResultItem> checkResultItems) {
        // Appends rather than replaces; a null argument makes addAll throw.
        mDetectFaults.addAll(checkResultItems);
    }
}
