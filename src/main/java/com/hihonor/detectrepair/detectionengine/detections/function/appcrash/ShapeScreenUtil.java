/*
 * Answers screen-shape questions: whether the display has a cutout, is foldable, or is a
 * full-screen device, the last two through platform extension classes. setDeviceStatus caches the
 * cutout result so it can be read later without an Activity; until then the no-argument
 * isNotchScreenDevice returns false. Each query is guarded by isSupportCheck, which returns true.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

public class ShapeScreenUtil {
    /**
     * Cached cutout flag, written only through setDeviceStatus; static, so it is shared
     * process-wide.
     */
    private static boolean mIsNotchDisplay = false;

    private ShapeScreenUtil() {

    }

    public static boolean isNotchScreenDevice(Activity activity) {
        if (NullUtil.isNull(activity)) {
            return false;
        }
        if (!isSupportCheck()) {
            return false;
        }
        DisplayCutout displayCutout = null;
        // getRootWindowInsets is null before the decor view is attached, so no cutout is reported
        // then.
        WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (rootWindowInsets != null) {
            displayCutout = rootWindowInsets.getDisplayCutout();
        }
        return displayCutout != null;
    }

    public static boolean isNotchScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }
        return mIsNotchDisplay;
    }

    public static void setDeviceStatus(Activity activity) {
        setNotchDisplayStatus(isNotchScreenDevice(activity));
    }

    public static boolean isFoldScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }
        return HwFoldScreenManagerEx.isFoldable();
    }

    public static boolean isFullScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }
        return WindowManagerEx.isFullScreenDevice();
    }

    private static void setNotchDisplayStatus(boolean status) {
        mIsNotchDisplay = status;
    }

    public static boolean isSupportCheck() {
        return true;
    }
}
