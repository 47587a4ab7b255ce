/*
 * Reports whether the device counts as fingerprint-capable: true when the front fingerprint
 * navigation property is set, or when an in-screen sensor exists on a device without
 * dual-fingerprint support.
 */
package com.hihonor.remoterepair.repairutil;

import com.huawei.android.os.SystemPropertiesEx;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

public class FingerprintManagerUtils {
    private static final String FRONT_FP_NAVI = "ro.config.hw_front_fp_navi";

    private FingerprintManagerUtils() {
    }

    public static boolean isSupportFingerprint() {
        boolean isScreenFp = !FingerprintManagerEx.isSupportDualFingerprint() &&
                FingerprintManagerEx.hasFingerprintInScreen();
        return SystemPropertiesEx.getBoolean(FRONT_FP_NAVI, false) || isScreenFp;
    }
}
