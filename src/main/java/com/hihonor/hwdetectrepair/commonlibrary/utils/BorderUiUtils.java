/*
 * Pads views so their content stays clear of the display's side regions on devices whose
 * BuildEx.VERSION.EMUI_SDK_INT is at least 0x15; on lower values each public method logs and
 * returns without changes. setRingArea sets the window's side display mode and installs one shared
 * insets listener that adds the safe-inset padding whenever insets are applied. setViewPadding
 * applies the display-wide safe insets once, right away, and setActionBarPadding looks up the
 * window's action bar container and passes it to setViewPadding.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * BorderUiUtils
 *
 */
public class BorderUiUtils {
    private static final String TAG = "BorderUiUtils";
    private static final String ACTION_BAR_CONTAINER = "action_bar_container";
    private static final String DEFAULT_TYPE_ID = "id";
    private static final String DEFAULT_PACKAGE_VALUE = "android";
    /**
     * A single stateless instance shared by every view given to setRingArea; all values come from
     * the insets passed in on each call.
     */
    private static View.OnApplyWindowInsetsListener sApplyWindowInsetListener =
            new View.OnApplyWindowInsetsListener() {

        @Override
        public WindowInsets onApplyWindowInsets(View window, WindowInsets insets) {
            int safeLeft = 0;
            int safeRight = 0;
            DisplaySideRegionEx displaySideRegionEx =
                    WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
            if (displaySideRegionEx != null) {
                Rect safeRect = displaySideRegionEx.getSafeInsets();
                if (safeRect != null) {
                    safeLeft = safeRect.left;
                    safeRight = safeRect.right;
                }

                // Only the left padding is checked, and this stops repeated inset dispatches from
                // stacking padding. Example: padding 0, safeLeft 40, safeRight 40 sets left 40 and
                // right +40; on the next dispatch 40 >= 40 returns early.
                if (window.getPaddingLeft() >= safeLeft) {
                    Log.d(TAG, "setRingArea view now padding = " + window.getPaddingLeft());
                    return insets;
                }
                Log.d(TAG, "setRingArea view safeLeft = " + safeLeft + "  safeRight="
                        + safeRight);
                window.setPadding(window.getPaddingLeft() + safeLeft, window.getPaddingTop(),
                        window.getPaddingRight() + safeRight, window.getPaddingBottom());
            }

            // The insets are returned unconsumed so dispatch to other views carries on as usual.
            return insets;
        }
    };

    private BorderUiUtils() {
    }

    /**
     * Set the side mode of the full panel.
     *
     * @param window activity's window
     */
    public static void setDisplaySideMode(Window window) {
        if (window == null) {
            Log.d(TAG, "setDisplaySideMode window is NULL .");
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < 0x00000015) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }

        // layoutparams of window
        WindowManager.LayoutParams params = window.getAttributes();
        // ref to the LayoutParamsEx of WindowManager
        WindowManagerEx.LayoutParamsEx paramsEx = new WindowManagerEx.LayoutParamsEx(params);

        // The mode is written through the wrapper built around the object returned by
        // getAttributes.
        paramsEx.setDisplaySideMode(1);
    }

    /**
     * Set application layout.
     *
     * @param view view in Activity
     * @param activity Activity
     */
    public static void setRingArea(View view, Activity activity) {
        // Only view is null-checked; a null activity throws NullPointerException when its window
        // is read below.
        if (view == null) {
            Log.w(TAG, "setRingArea: view is null.");
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < 0x00000015) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }

        // The side mode is set before the listener is installed, ahead of the first inset dispatch
        // after this call.
        setDisplaySideMode(activity.getWindow());
        view.setOnApplyWindowInsetsListener(sApplyWindowInsetListener);
    }

    /**
     * Set up compatibility control layout filling.
     *
     * @param view view
     */
    public static void setViewPadding(View view) {
        if (view == null) {
            Log.w(TAG, "setViewPadding: view is null");
            return;
        }

        if (BuildEx.VERSION.EMUI_SDK_INT < 0x00000015) {
            Log.i(TAG, "setViewPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        // These insets come from the display, not from the view's own insets; a null rect leaves
        // both at 0, and the guard below then returns for any non-negative left padding.
        Rect rect = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        int leftPadding = 0;
        int rightPadding = 0;
        if (rect != null) {
            leftPadding = rect.left;
            rightPadding = rect.right;
        }
        if (view.getPaddingLeft() >= leftPadding) {
            return;
        }
        view.setPadding(view.getPaddingLeft() + leftPadding, view.getPaddingTop(),
                view.getPaddingRight() + rightPadding, view.getPaddingBottom());
    }

    /**
     * Set the compatibility control margin of the title of activity.
     *
     * @param activity Activity
     */
    public static void setActionBarPadding(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "setActionBarPadding: activity is null");
            return;
        }

        if (BuildEx.VERSION.EMUI_SDK_INT < 0x00000015) {
            Log.i(TAG, "setActionBarPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        setViewPadding(getActionBarView(activity));
    }

    private static View getActionBarView(Activity activity) {
        Window window = activity.getWindow();
        // The container id is resolved by name from the "android" package; when no view is found,
        // null goes to setViewPadding, which logs and returns.
        View actionBar = window.getDecorView().findViewById(activity.getResources()
                .getIdentifier(ACTION_BAR_CONTAINER, DEFAULT_TYPE_ID, DEFAULT_PACKAGE_VALUE));
        return actionBar;
    }
}
