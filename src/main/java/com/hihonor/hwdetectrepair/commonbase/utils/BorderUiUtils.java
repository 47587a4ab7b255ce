/*
 * Keeps views clear of the curved side edges on EMUI devices, and every public entry point returns
 * early when EMUI_SDK_INT is below 21. setRingArea switches the activity window into display-side
 * mode and installs a shared insets listener. That listener pads the view by the left and right
 * safe insets reported with each WindowInsets dispatch. setViewPadding and setActionBarPadding
 * instead read the safe insets once from ExtDisplaySizeUtilEx and add them to the current padding
 * straight away.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * 双边屏UI适配工具类
 *
 */

public class BorderUiUtils {
    /**
     * These three values name the framework's own action bar container id, which
     * getActActionBarView looks up by name.
     */
    private static final String DEFAULT_PACKAGE_VALUE = "android";
    private static final String DEFAULT_TYPE_ID = "id";
    private static final String ACTION_BAR_CONTAINER = "action_bar_container";
    private static final String TAG = "BorderUiUtils";
    /**
     * One stateless instance shared by every view passed to setRingArea.
     */
    private static View.OnApplyWindowInsetsListener sApplyWindowInsetListener =
        new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
                int leftInset = 0;
                int rightInset = 0;
                // With no side-region information, the view keeps its padding and the insets are
                // returned as received.
                if (displaySideRegionEx != null) {
                    Rect safeInset = displaySideRegionEx.getSafeInsets();
                    if (safeInset != null) {
                        leftInset = safeInset.left;
                        rightInset = safeInset.right;
                    }
                    // Stops the inset from being added again on later dispatches: for example,
                    // padding 0 with a left inset of 40 gives padding 40, and the next dispatch
                    // sees 40 >= 40 and returns. Only the left side is checked, so the right
                    // padding follows the left-side decision.
                    if (v.getPaddingLeft() >= leftInset) {
                        Log.d(TAG, "setRingArea view now padding = " + v.getPaddingLeft());
                        return insets;
                    }
                    Log.d(TAG, "setRingArea view safeLeft = " + leftInset + "  safeRight=" + rightInset);
                    v.setPadding(v.getPaddingLeft() + leftInset,
                        v.getPaddingTop(),
                        v.getPaddingRight() + rightInset,
                        v.getPaddingBottom());
                }
                return insets;
            }
        };

    private BorderUiUtils() {
    }

    /**
     * 调用安全区功能
     *
     * @param window 设置安全区窗口
     */
    public static void setDisplaySideMode(Window window) {
        if (window == null) {
            Log.d(TAG, "setDisplaySideMode window is NULL .");
            return;
        }

        if (BuildEx.VERSION.EMUI_SDK_INT < 21) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }
        // The side mode is set on the window's own attributes object through the LayoutParamsEx
        // wrapper.
        WindowManager.LayoutParams wParams = window.getAttributes();
        new WindowManagerEx.LayoutParamsEx(wParams).setDisplaySideMode(1);
    }

    /**
     * 对view设置padding，保证控件在安全区
     *
     * @param view view
     * @param context context
     */
    public static void setRingArea(View view, Activity context) {
        if (view == null) {
            Log.w(TAG, "setRingArea: view is null.");
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < 21) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }
        // context is not null-checked, so it must be a live Activity once the view check and the
        // version gate pass.
        setDisplaySideMode(context.getWindow());
        // Padding is applied when insets are next dispatched to the view, not during this call.
        view.setOnApplyWindowInsetsListener(sApplyWindowInsetListener);
    }

    /**
     * 对view设置padding，保证控件在安全区
     *
     * @param view view
     */
    public static void setViewPadding(View view) {
        if (view == null) {
            Log.w(TAG, "setViewPadding: view is null");
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < 21) {
            Log.i(TAG, "setViewPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        Rect rect = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        int leftInset = 0;
        int rightInset = 0;
        if (rect != null) {
            leftInset = rect.left;
            rightInset = rect.right;
        }
        // Unlike the listener, this has no guard, so each call adds the insets again; calling it
        // twice doubles the extra padding.
        view.setPadding(view.getPaddingLeft() + leftInset,
            view.getPaddingTop(),
            view.getPaddingRight() + rightInset,
            view.getPaddingBottom());
    }

    /**
     * 对actionbar设置padding，保证控件在安全区
     *
     * @param context context
     */
    public static void setActionBarPadding(Activity context) {
        if (context == null) {
            Log.w(TAG, "setActionBarPadding: activity is null");
            return;
        }
        if (BuildEx.VERSION.EMUI_SDK_INT < 21) {
            Log.i(TAG, "setActionBarPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        // A null result from the lookup is handled by setViewPadding's null check.
        setViewPadding(getActionBarView(context));
    }

    /**
     * 获取actionBar父ViewGroup
     *
     * @param context context
     * @return 返回 find view
     */
    public static View getActionBarView(Activity context) {
        // Resolves action_bar_container as an id in the android package at run time, then searches
        // the window's decor view for it; context must not be null.
        View actionBarView = context
            .getWindow()
            .getDecorView()
            .findViewById(context
                .getResources()
                .getIdentifier(ACTION_BAR_CONTAINER, DEFAULT_TYPE_ID, DEFAULT_PACKAGE_VALUE));
        return actionBarView;
    }


}
