package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Fold screen utils
 */
public class FoldScreenUtils {
    public static final double DIVIDEND = 1136;
    public static final double DIVISOR = 2480;
    public static final int SCALE = 2;
    /**
     * Fixed ratio 1136 / 2480, rounded by BigDecimalUtils to two decimal places, which gives about
     * 0.46 if rounding is half-up.
     */
    public static final double WIDTH_HEIGHT_RADIO_TAHITI = BigDecimalUtils
            .divideBigDecimal(DIVIDEND, DIVISOR, SCALE);
    /**
     * The tahiti no need to scan qr code item, but need manual detect
     */
    public static final String FINGER_TOUCH_MODULE = "finger_touch";
    public static final String FRONT_CAMERA_MODULE = "front_camera";

    /**
     * Tahiti manual detect exception items
     */
    public static final List<String> MANUAL_DETECT_TAHITI_EXCEPTIONS = Arrays
            .asList(FINGER_TOUCH_MODULE, FRONT_CAMERA_MODULE);

    /**
     * Display mode value from HwFoldScreenManagerEx that isSupportLandscape treats as the unfolded
     * full screen state.
     */
    private static final int FULL_SCREEN_MODE = 1;

    /**
     * A resolved dimension of 0 is treated as "no value", so callers leave the existing padding or
     * margins untouched.
     */
    private static final int INVALID_MARGIN = 0;

    private static final String TAG = "FoldScreenUtils";

    /**
     * margins enum
     */
    public enum MarginsType {
        /**
         * max start padding
         */
        MAX_PADDING_START,
        /**
         * max end padding
         */
        MAX_PADDING_END,
        /**
         * default start padding
         */
        DEFAULT_PADDING_START,
        /**
         * default end padding
         */
        DEFAULT_PADDING_END
    }

    private FoldScreenUtils() {
    }

    /**
     * Get the display metrics of this application
     *
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        // The system service is type-checked before the cast, so an unexpected service object
        // yields an empty Optional instead of a ClassCastException.
        Optional<?> oWindowManager = Utils
                .safeTypeConvert(ApplicationUtils.getApplication().getSystemService(
                        Context.WINDOW_SERVICE), WindowManager.class);
        WindowManager windowManager = (WindowManager) oWindowManager.orElse(null);
        DisplayMetrics metric = new DisplayMetrics();
        // With no WindowManager the metrics come back freshly constructed, so their width, height
        // and density are not read from the display.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metric);
        }
        return metric;
    }

    /**
     * Whether this application support landscape
     * The unfolding state of the foldable screen device supports displaying in landscape mode
     *
     * @return boolean
     */
    public static boolean isSupportLandscape() {
        // Both conditions must hold: a foldable device that is currently in FULL_SCREEN_MODE (1).
        return HwFoldScreenManagerEx.isFoldable()
            && HwFoldScreenManagerEx.getDisplayMode() == FULL_SCREEN_MODE;
    }

    /**
     * Get the padding number of specified type
     *
     * @param context  Context
     * @param type MarginsType
     * @return int
     */
    public static int getPaddingByMarginsType(Context context, MarginsType type) {
        // No margin for a null context or an EMUI SDK level below LOLLIPOP.
        if (context == null || BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return INVALID_MARGIN;
        }

        // theme attribute for the margins type, MAX_PADDING_START keeps the initial one
        int resId = 33620168;
        // Any type not listed below, including MAX_PADDING_START, keeps the initial attribute id.
        switch (type) {
            case MAX_PADDING_END:
                resId = 33620170;
                break;
            case DEFAULT_PADDING_START:
                resId = 33620167;
                break;
            case DEFAULT_PADDING_END:
                resId = 33620169;
                break;
            default:
                break;
        }

        TypedValue typedValue = new TypedValue();
        // The last argument resolves references, so typedValue.resourceId names the dimension
        // resource itself and not the attribute.
        context.getTheme().resolveAttribute(resId, typedValue, true);
        // An attribute that does not resolve leaves resourceId 0.
        if (typedValue.resourceId == 0) {
            return INVALID_MARGIN;
        }

        // Result is in pixels, rounded by getDimensionPixelSize.
        return context.getResources().getDimensionPixelSize(typedValue.resourceId);
    }

    /**
     * Update the paddingStart and paddingEnd of each item in the view list
     *
     * @param context Context
     * @param pViewList List of View
     * @param typeStart MarginsType
     * @param typeEnd MarginsType
     */
    public static void updateViewListPadding(Context context, List<View> pViewList,
        MarginsType typeStart, MarginsType typeEnd) {
        // Does nothing on a non-foldable device, for an empty list, or on an old EMUI SDK level.
        if (context == null || pViewList == null || pViewList.isEmpty()
                || !HwFoldScreenManagerEx.isFoldable()
                || BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int paddingStart = getPaddingByMarginsType(context, typeStart);
        int paddingEnd = getPaddingByMarginsType(context, typeEnd);
        // If either side resolves to 0, neither side is changed, so start and end stay consistent
        // with each other.
        if (paddingStart == INVALID_MARGIN || paddingEnd == INVALID_MARGIN) {
            return;
        }

        for (View view : pViewList) {
            // Relative padding follows layout direction, so in right-to-left layouts start maps to
            // the right side; top and bottom stay as they are.
            view.setPaddingRelative(
                paddingStart,
                view.getPaddingTop(),
                paddingEnd,
                view.getPaddingBottom()
            );
        }
    }

    /**
     * Update the paddingStart and paddingEnd of each item in the view list to the max padding type
     *
     * @param context Context
     * @param pViewList List of View
     */
    public static void updateViewListPadding(Context context, List<View> pViewList) {
        // Convenience overload that always applies the MAX padding pair.
        updateViewListPadding(context, pViewList,
                MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * Update the paddingStart and paddingEnd of each view
     *
     * @param context Context
     * @param pView View
     */
    public static void updateViewPadding(Context context, View pView) {
        if (context == null || pView == null || !HwFoldScreenManagerEx.isFoldable()
                || BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // A single view always gets the MAX pair; there is no overload for other types.
        int paddingStart = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_START);
        int paddingEnd = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_END);
        if (paddingStart == INVALID_MARGIN || paddingEnd == INVALID_MARGIN) {
            return;
        }
        pView.setPaddingRelative(
            paddingStart,
            pView.getPaddingTop(),
            paddingEnd,
            pView.getPaddingBottom()
        );
    }

    /**
     * Update the marginStart and marginEnd of each item in the view list
     *
     * @param context Context
     * @param pListViewRoot list of ViewGroup
     * @param typeStart MarginsType
     * @param typeEnd MarginsType
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> pListViewRoot,
        MarginsType typeStart, MarginsType typeEnd) {
        if (context == null || pListViewRoot == null || pListViewRoot.isEmpty()
                || !HwFoldScreenManagerEx.isFoldable()
                || BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Margins reuse the padding theme attributes, so a margin equals the padding of the same
        // MarginsType.
        int marginStart = getPaddingByMarginsType(context, typeStart);
        int marginEnd = getPaddingByMarginsType(context, typeEnd);
        if (marginStart == INVALID_MARGIN || marginEnd == INVALID_MARGIN) {
            return;
        }

        for (ViewGroup viewGroup : pListViewRoot) {
            updateViewGroupMargins(viewGroup, marginStart, marginEnd);
        }
    }

    /**
     * Update the marginStart and marginEnd of each item in the view list to the max padding type
     *
     * @param context Context
     * @param pListViewRoot list of ViewGroup
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> pListViewRoot) {
        updateViewListMargins(context, pListViewRoot,
                MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * Null entries in the list are skipped silently.
     */
    private static void updateViewGroupMargins(ViewGroup viewGroup, int marginStart, int marginEnd) {
        if (viewGroup == null) {
            return;
        }

        ViewGroup.MarginLayoutParams mlp;
        ViewGroup.LayoutParams layoutParameter = viewGroup.getLayoutParams();
        // Existing MarginLayoutParams are modified in place; any other params are wrapped in a new
        // MarginLayoutParams and then set on the view.
        if (layoutParameter instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) layoutParameter;
        } else {
            mlp = new ViewGroup.MarginLayoutParams(layoutParameter);
        }

        if (mlp != null) {
            mlp.setMarginStart(marginStart);
            mlp.setMarginEnd(marginEnd);
            // setLayoutParams is needed so the view requests a new layout with the changed
            // margins.
            viewGroup.setLayoutParams(mlp);
        }
    }

    /**
     * Update the minimum width of the vertical buttons
     *
     * @param linearLayout the layout which contains this button list
     * @param pButtonList the button list
     */
    public static void updateButtonListViewWidth(View linearLayout,
        final List<Button> pButtonList) {
        if (linearLayout == null || linearLayout.getViewTreeObserver() == null) {
            return;
        }

        // Widths are adjusted only after the first layout pass, when button sizes are known.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pButtonList != null && pButtonList.size() > 0) {
                    ViewUtils.setButtonMinWidth(pButtonList);
                }
                // The listener removes itself, so the adjustment runs only once per call.
                linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Update the minimum width of two horizontal buttons
     *
     * @param linearLayout the layout which contains this button list
     * @param pButtonList the vertical button list
     * @param pHorizontalButtonList the horizontal button list
     */
    public static void updateButtonListViewWidth(View linearLayout, final List<Button> pButtonList,
        final List<Button> pHorizontalButtonList) {
        if (linearLayout == null || linearLayout.getViewTreeObserver() == null) {
            return;
        }

        // Same one-shot approach; the two lists are sized separately, so vertical and horizontal
        // buttons each get their own minimum width.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pButtonList != null && pButtonList.size() > 0) {
                    ViewUtils.setButtonMinWidth(pButtonList);
                }

                if (pHorizontalButtonList != null && pHorizontalButtonList.size() > 0) {
                    ViewUtils.setButtonMinWidth(pHorizontalButtonList);
                }

                linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Whether the current device is a foldable screen device
     *
     * @return true foldable screen device
     */
    public static boolean isFoldable() {
        boolean isfold = false;
        try {
            // Calling the vendor API can fail on devices without it; that case reports false
            // instead of crashing.
            isfold = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get screen state error");
        }
        return isfold;
    }
}
