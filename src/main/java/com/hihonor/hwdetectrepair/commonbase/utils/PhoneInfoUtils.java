package com.hihonor.hwdetectrepair.commonbase.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.Utils;

/**
 * About the phone information.
 *
 */
public class PhoneInfoUtils {
    private static final String TAG = "PhoneInfoUtils";

    /**
     * Held only in memory and shared by the process, so it goes back to false whenever the process
     * restarts.
     */
    private static boolean sIsTermsStatusTrue = false;

    private PhoneInfoUtils() {
    }

    public static boolean isTermsStatusTrue() {
        return sIsTermsStatusTrue;
    }

    public static void setTermsStatus(boolean isTrue) {
        sIsTermsStatusTrue = isTrue;
    }

    /**
     * check if the screen is lock or not.
     *
     * @param context the context.
     * @return if the screen is lock return true, otherwise return false.
     */
    public static boolean hasScreenLocked(Context context) {
        KeyguardManager keyguardManager = Utils.safeTypeConvert(context.getSystemService(Context.KEYGUARD_SERVICE),
                KeyguardManager.class).orElse(null);
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.isKeyguardLocked();
    }
}
