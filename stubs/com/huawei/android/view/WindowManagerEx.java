/*
 * Stand-in for the vendor's window manager extension (curved-edge display side mode). AOSP has no
 * side display mode: the mode is not applied and no side region is reported.
 */
package com.huawei.android.view;

import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * Vendor additions to WindowManager.LayoutParams.
     */
    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public void setDisplaySideMode(int mode) {
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }
    }
}
