/*
 * Derives a user id from this app's own uid. It asks the package manager for the application info
 * of a fixed package name, then maps that uid to a UserHandle. A null context, a missing package
 * or a parse failure each return -1 instead of throwing.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 多用户信息工具类
 */
public class UserUtil {
    private static final String TAG = "UserUtil";
    // 当无效参数时返回无效值
    private static final int ILLEGAL_RETURN = -1;

    private static final String APP_PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    private UserUtil() {
    }

    /**
     * 根据应用uid获取当前用户ID
     *
     * @param context 上下文
     * @return 用户id
     */
    public static int getUserId(Context context) {
        if (context == null) {
            return ILLEGAL_RETURN;
        }

        String userIdStr = "";
        try {
            // The uid is turned into text here and parsed back below, so the NumberFormatException
            // branch covers that round trip.
            userIdStr =
                String.valueOf(context.getPackageManager().getApplicationInfo(APP_PACKAGE_NAME,
                    PackageManager.GET_META_DATA).uid);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException found when get uid");
            return ILLEGAL_RETURN;
        }

        int uid = 0;
        try {
            uid = Integer.parseInt(userIdStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException found when get uid");
            return ILLEGAL_RETURN;
        }

        // getUserHandleForUid maps the uid to the user it belongs to, and the handle's hashCode is
        // returned as the id.
        return UserHandle.getUserHandleForUid(uid).hashCode();
    }
}
