/*
 * Stand-in for the vendor's per-app display settings (aspect ratio, notch mode). AOSP keeps no
 * such settings: nothing is set (ratio 0), the notch mode is unknown (-1) and changes are not
 * applied.
 */
package com.huawei.android.app;

public final class PackageManagerEx {
    private static final float RATIO_NOT_SET = 0f;
    private static final int NOTCH_MODE_UNKNOWN = -1;

    private PackageManagerEx() {
    }

    public static float getApplicationAspectRatio(String packageName, String aspectName) {
        return RATIO_NOT_SET;
    }

    public static boolean setApplicationAspectRatio(String packageName, String aspectName, float ratio) {
        return false;
    }

    public static float getApplicationMaxAspectRatio(String packageName) {
        return RATIO_NOT_SET;
    }

    public static void setApplicationMaxAspectRatio(String packageName, float ratio) {
    }

    public static int getAppUseNotchMode(String packageName) {
        return NOTCH_MODE_UNKNOWN;
    }

    public static void setAppUseNotchMode(String packageName, int mode) {
    }
}
