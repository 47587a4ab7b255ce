/*
 * Keeps a process-wide flag for the terms status, set through setTermsStatus, and reports whether
 * the device keyguard is currently locked.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * 手机相关工具类
 *
 */

public class PhoneInfoUtils {
    /**
     * Starts false and changes only through setTermsStatus.
     */
    private static boolean sIsTermsStatusTrue = false;
    private static final String TAG = "PhoneInfoUtils";
    private PhoneInfoUtils() {
    }
    public static boolean isTermsStatusTrue() {
        return sIsTermsStatusTrue;
    }

    /**
     * 设置条款状态
     * 
     * @param isTermsStatusTrue
     *            是否为真
     */
    public static void setTermsStatus(boolean isTermsStatusTrue) {
        sIsTermsStatusTrue = isTermsStatusTrue;
    }

    /**
     * 手机锁屏
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasScreenLocked(Context context) {
        KeyguardManager manager = Utils.safeTypeConvert(
                context.getSystemService(Context.KEYGUARD_SERVICE),
                KeyguardManager.class).orElse(null);
        // When the keyguard service cannot be obtained as a KeyguardManager, the screen is
        // reported as unlocked.
        if (manager == null) {
            return false;
        } else {
            return manager.isKeyguardLocked();
        }
    }

}
