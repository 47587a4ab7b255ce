/*
 * Stand-in for the vendor's UI kit's display mode helper: hands on to the date picker kit's HwUtils,
 * which answers the same question.
 */
package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.content.Context;

import com.hihonor.uikit.hwdateandtimepicker.utils.HwUtils;

public final class HwDisplayModeUtils {
    private HwDisplayModeUtils() {
    }

    /**
     * isAppInMultiWindow
     *
     * @param context context
     * @return true if the activity behind the context is in multi-window mode
     */
    public static boolean isAppInMultiWindow(Context context) {
        return HwUtils.isAppInMultiWindow(context);
    }
}
