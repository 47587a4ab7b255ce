package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;

import java.util.Arrays;
import java.util.List;

/**
 * Utilities for foldable screen adaptation.
 */
public class FoldScreenUtils {
    public static final int SCALE = 2;
    public static final double DIVIDEND = 1136;
    public static final double DIVISOR = 2480;
    public static final String FRONT_CAMERA_MODULE = "front_camera";
    public static final String FINGER_TOUCH_MODULE = "finger_touch";
    /**
     * Width-to-height ratio 1136 / 2480, computed with scale 2, for example about 0.46.
     */
    public static final double WIDTH_HEIGHT_RADIO_TAHITI = BigDecimalUtils.divideBigDecimal(DIVIDEND, DIVISOR, SCALE);
    /**
     * Manual detection modules handled as exceptions on the device this ratio describes.
     */
    public static final List<String>
        MANUAL_DETECT_TAHITI_EXCEPTIONS = Arrays.asList(FINGER_TOUCH_MODULE, FRONT_CAMERA_MODULE);
    private static final int FULL_SCREEN_MODE = 1;
    private static final int INVALID_MARGIN = 0;
    private static final String TAG = "FoldScreenUtils";

    private FoldScreenUtils() {
    }

    /**
     * get the window manager and DisplayMetrics.
     *
     * @return the DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Yields default, unfilled metrics when the window service cannot be cast to
        // WindowManager.
        WindowManager windowmanager = Utils.safeTypeConvert(
            BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE), WindowManager.class).orElse(null);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowmanager != null) {
            windowmanager.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    /**
     * device support landscape screen, only in expand status is true
     *
     * @return device support landscape screen
     */
    public static boolean isSupportLandscape() {
        // True only when foldable and in display mode 1, the full-screen, unfolded state.
        return HwFoldScreenManagerEx.isFoldable()
            && HwFoldScreenManagerEx.getDisplayMode() == FULL_SCREEN_MODE;
    }

    /**
     * Get Padding value by MarginsType Device fold expanded screen, set window
     * Padding standard value.
     *
     * @param context application context
     * @param type    margins type
     * @return padding in pixels, or 0 when unavailable
     */
    public static int getPaddingByMarginsType(Context context, MarginsType type) {
        // Below EMUI SDK 21 the theme attributes are not resolved, and 0 is returned as the
        // "unavailable" marker.
        if (context == null || BuildEx.VERSION.EMUI_SDK_INT < 21) {
            return INVALID_MARGIN;
        }
        // theme attribute resource ids
        int horizontalId;
        switch (type) {
            case MAX_PADDING_END:
                horizontalId = 33620170;
                break;
            case DEFAULT_PADDING_START:
                horizontalId = 33620167;
                break;
            case DEFAULT_PADDING_END:
                horizontalId = 33620169;
                break;
            case MAX_PADDING_START:
            default:
                horizontalId = 33620168;
                break;
        }
        TypedValue mTmpValue = new TypedValue();
        // If the attribute does not resolve, resourceId stays 0 and 0 is returned as the
        // "unavailable" marker.
        context.getTheme().resolveAttribute(horizontalId, mTmpValue, true);
        int id = mTmpValue.resourceId;
        if (id == 0) {
            return INVALID_MARGIN;
        }
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Fold expanded screen padding valueSet List view
     *
     * @param context application context
     * @param listPadding List<View> container
     * @param lantern MarginsType dimension Identification
     * @param rear MarginsType dimension Identification
     */
    public static void updateViewListPadding(Context context, List<View> listPadding, MarginsType lantern,
        MarginsType rear) {
        if (context == null || listPadding == null || listPadding.isEmpty() || !HwFoldScreenManagerEx.isFoldable()
            || BuildEx.VERSION.EMUI_SDK_INT < 21) {
            return;
        }
        int horizontalMarginStart = getPaddingByMarginsType(context, lantern);
        int horizontalMarginEnd = getPaddingByMarginsType(context, rear);
        // A real padding of 0 is indistinguishable from "unavailable", so in either case the views
        // are left untouched.
        if (horizontalMarginStart == INVALID_MARGIN || horizontalMarginEnd == INVALID_MARGIN) {
            return;
        }
        for (View padding : listPadding) {
            // Relative padding, so start and end swap in right-to-left layouts; top and bottom are
            // preserved.
            padding.setPaddingRelative(horizontalMarginStart, padding.getPaddingTop(),
                horizontalMarginEnd, padding.getPaddingBottom());
        }
    }

    /**
     * Fold expanded screen padding valueSet List view
     *
     * @param context application context
     * @param listPadding List<View> container
     */
    public static void updateViewListPadding(Context context, List<View> listPadding) {
        // Uses the maximum start and end paddings.
        updateViewListPadding(context, listPadding,
            MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * Fold expanded screen padding valueSet View
     *
     * @param context application context
     * @param padding View container
     */
    public static void updateViewPadding(Context context, View padding) {
        if (context == null || padding == null || !HwFoldScreenManagerEx.isFoldable()
            || BuildEx.VERSION.EMUI_SDK_INT < 21) {
            return;
        }
        int horizontalMarginStart = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_START);
        int horizontalMarginEnd = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_END);
        if (horizontalMarginStart == INVALID_MARGIN || horizontalMarginEnd == INVALID_MARGIN) {
            return;
        }
        padding.setPaddingRelative(horizontalMarginStart, padding.getPaddingTop(), horizontalMarginEnd,
            padding.getPaddingBottom());
    }

    /**
     * Fold expanded screen margin values set List view
     *
     * @param context application context
     * @param paddingList List<ViewGroup> container
     * @param lantern MarginsType dimension Identification
     * @param rear MarginsType dimension Identification
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> paddingList, MarginsType lantern,
        MarginsType rear) {
        if (context == null || paddingList == null || paddingList.isEmpty() || !HwFoldScreenManagerEx.isFoldable()
            || BuildEx.VERSION.EMUI_SDK_INT < 21) {
            return;
        }
        int horizontalMarginStart = getPaddingByMarginsType(context, lantern);
        int horizontalMarginEnd = getPaddingByMarginsType(context, rear);
        if (horizontalMarginStart == INVALID_MARGIN || horizontalMarginEnd == INVALID_MARGIN) {
            return;
        }
        for (ViewGroup padding : paddingList) {
            // Sets margins, not padding, on each group; null entries are skipped by
            // updateViewGroupMargins.
            updateViewGroupMargins(padding, horizontalMarginStart, horizontalMarginEnd);
        }
    }

    /**
     * Fold expanded screen margin values set List view
     *
     * @param context application context
     * @param paddingList List<ViewGroup> container
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> paddingList) {
        updateViewListMargins(context, paddingList,
            MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * Set the ViewGroup margin values
     *
     * @param padding View container
     * @param horizontalMarginStart start margin values
     * @param horizontalMarginEnd end margin values
     */
    private static void updateViewGroupMargins(ViewGroup padding, int horizontalMarginStart, int horizontalMarginEnd) {
        if (padding == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = padding.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            // Non-margin params are converted so margins can be applied; width and height are
            // carried over.
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        if (marginLayoutParams != null) {
            marginLayoutParams.setMarginStart(horizontalMarginStart);
            marginLayoutParams.setMarginEnd(horizontalMarginEnd);
            padding.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Dynamic set multiple Button width
     *
     * @param rootView root view
     * @param verticalButtons list of vertical buttons
     */
    public static void updateButtonListViewWidth(View rootView, List<Button> verticalButtons) {
        if (rootView == null || rootView.getViewTreeObserver() == null) {
            return;
        }
        // Runs once, after the first layout pass, when the buttons have measured widths; the
        // listener then removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Dynamic set multiple Button width
     *
     * @param rootView root view
     * @param verticalButtons list of vertical buttons
     * @param horizontalButtons list of horizontal buttons
     */
    public static void updateButtonListViewWidth(View rootView, List<Button> verticalButtons,
        List<Button> horizontalButtons) {
        if (rootView == null || rootView.getViewTreeObserver() == null) {
            return;
        }
        // Each list is adjusted separately, so vertical and horizontal buttons get independent
        // minimum widths.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                if (horizontalButtons != null && horizontalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(horizontalButtons);
                }
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Check whether the device is a foldable screen device; ROMs without the
     * fold screen APIs are treated as not foldable.
     *
     * @return Foldable screen device: true or no true
     */
    public static boolean isFoldable() {
        // Unlike the direct HwFoldScreenManagerEx calls elsewhere in this class, this one
        // tolerates the API being absent.
        boolean isFoldable = false;
        try {
            isFoldable = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError noClassDef) {
            Log.e(TAG, "get screen state error");
        }
        return isFoldable;
    }

    public enum MarginsType {
        MAX_PADDING_START, MAX_PADDING_END, DEFAULT_PADDING_START, DEFAULT_PADDING_END
    }
}
