/*
 * Draws a selection card as a band centred vertically in a picker row layout and sets the layout's
 * horizontal padding from a scene type and a column grid. Construction wraps the context in the
 * picker theme, reads the card drawable and an item count from XML, derives columnCount from the
 * item count and device state, then creates the HwColumnSystem and applies the scene's card and
 * padding. setSceneType repeats those two scene steps, onConfigurationChanged recomputes
 * columnCount and padding, and onDraw turns columnCount into the card's vertical bounds.
 * setHorizonPadding overrides scene padding for the rest of the view's life.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.hihonor.uikit.hwadvancednumberpicker.R;
import com.hihonor.uikit.hwadvancednumberpicker.utils.HwDisplayModeUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HwCardLinearLayout
 *
 *
 * @hide hide HwCardLinearLayout
 */
public class HwCardLinearLayout extends LinearLayout {
    /**
     * 定制的场景
     */
    public static final int CUSTOM_SCENE = 0;
    /**
     * 显示在大屏幕的窗口中的场景
     */
    public static final int APP_SCENE_BIG = 1;
    /**
     * 显示在小屏幕或小窗口的场景
     */
    public static final int APP_SCENE_SMALL = 2;
    /**
     * 对话框中的场景
     */
    public static final int DIALOG_SCENE = 3;

    private static final String LOG_TAG = "HwCardLinearLayout";
    private static final int FOUR_COLUMNS = 4;
    private static final float UNSET_PADDING = -1f;
    private static final int SCENE_BIG_VALUE = 1;
    private static final int SCENE_SMALL_VALUE = 2;
    private static final float PADDING_SCALE = 2.0f;
    private static final int SCENE_CUSTOM_VALUE = 0;
    private static final int DEFAULT_COLUMN_TYPE = 2;
    /**
     * Number of rows the card geometry assumes; it only ever holds 5, 7 or itemCount + 2 (at least
     * 5), so drawSelectionCard never divides by zero.
     */
    private int columnCount = 7;
    private int sceneType = CUSTOM_SCENE;
    /**
     * Last padding applied or computed; UNSET_PADDING (-1) marks the custom scene, where the
     * existing padding is left alone.
     */
    private float horizonPadding;
    private Drawable selectionCard;
    /**
     * Field initializers run after the super constructor returns, so getResources() here already
     * sees the theme-wrapped context.
     */
    private final float dialogPadding = getResources().getDimension(R.dimen.
            hwcardlinearlayout_dialog_padding_horizon);
    private HwColumnSystem columnSystem;
    /**
     * Set by setHorizonPadding and never cleared; after that updatePadding returns at once, so
     * neither scene changes nor configuration changes touch the padding.
     */
    private boolean paddingOverridden = false;
    /**
     * Both device flags are read once in updateColumnCount and are not refreshed on configuration
     * changes.
     */
    private boolean isTablet;
    private boolean isFoldDevice;
    /**
     * Item count from the hnItemCount attribute, default 0; an odd value of 3 or more fixes
     * columnCount to itemCount + 2.
     */
    private int itemCount = 0;
    private Context context;

    /**
     * HwCardLinearLayout
     *
     * @param context 上下文参数
     */
    public HwCardLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * HwCardLinearLayout
     *
     * @param context 上下文参数
     * @param attrs   特征字段数组
     */
    public HwCardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwAdvancedNumberPickerStyle);
    }

    /**
     * HwCardLinearLayout
     *
     * @param context      上下文参数
     * @param attrs        特征字段数组
     * @param defStyleAttr 默认样式
     */
    public HwCardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContextWithTheme(context, defStyleAttr), attrs, defStyleAttr);
        // Keeps the theme-wrapped context from super, so attributes, drawables and HwColumnSystem
        // are resolved against that theme rather than the caller's context.
        this.context = super.getContext();
        initAttributes(attrs);
    }

    private static Context wrapContextWithTheme(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr,
                R.style.Theme_Magic_HwAdvancedNumberPicker);
    }

    private void initAttributes(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; clearing this flag is what lets onDraw paint the
        // selection card.
        setWillNotDraw(false);
        // Attributes must be read first: updateColumnCount needs itemCount, and in the custom
        // scene updateSelectionCard keeps the drawable read here.
        readStyledAttributes(attrs);
        updateColumnCount();
        initColumnSystem();
    }

    private void updateColumnCount() {
        int deviceType = getResources().getInteger(R.integer.magic_device_type);
        isTablet = (deviceType == 2);
        isFoldDevice = getResources().getInteger(R.integer.magic_device_type) == 8;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE;
        final boolean isInMultiWindow = HwDisplayModeUtils.isAppInMultiWindow(context);
        // For example itemCount 3 gives columnCount 5 and itemCount 5 gives 7 in any orientation;
        // an even count such as 4, or the default 0, falls through to the device rules: non-tablet
        // landscape, multi-window or foldable give 5, anything else 7.
        if (isOddItemCount()) {
            columnCount = itemCount + 2;
        } else if ((!isTablet && isLandscape) || isInMultiWindow || isFoldDevice) {
            columnCount = 5;
        } else {
            columnCount = 7;
        }
    }

    private boolean isOddItemCount() {
        return itemCount >= 3 && itemCount % 2 != 0;
    }

    private void initColumnSystem() {
        columnSystem = new HwColumnSystem(context);
        updateSelectionCard();
        updatePadding();
    }

    /**
     * Custom or unrecognized scene values keep whatever drawable is already set, from XML or from
     * a previous scene, and only log when none exists.
     */
    private void updateSelectionCard() {
        switch (sceneType) {
            case APP_SCENE_BIG:
            case APP_SCENE_SMALL:
                selectionCard = context.getResources().getDrawable(R.drawable.hwcardlinearlayout_card);
                break;
            case DIALOG_SCENE:
                selectionCard = context.getResources().getDrawable(
                        R.drawable.hwcardlinearlayout_card_dialog);
                break;
            default:
                if (selectionCard == null) {
                    Log.i(LOG_TAG, "Use custom scene, and selection card is not set!");
                }
                break;
        }
    }

    private void updatePadding() {
        if (paddingOverridden) {
            return;
        }
        // A big scene pads by the grid margin when the grid has four columns in total, else by one
        // column width plus a gutter; a small scene uses getColumnWidth(2) in place of that sum.
        switch (sceneType) {
            case APP_SCENE_BIG:
                columnSystem.setColumnType(0);
                horizonPadding = columnSystem.getTotalColumnCount() == FOUR_COLUMNS
                        ? columnSystem.getMargin() : columnSystem.getSingleColumnWidth()
                        + columnSystem.getGutter();
                break;
            case APP_SCENE_SMALL:
                columnSystem.setColumnType(0);
                horizonPadding = columnSystem.getTotalColumnCount() == FOUR_COLUMNS
                        ? columnSystem.getMargin() : columnSystem.getColumnWidth(DEFAULT_COLUMN_TYPE);
                break;
            case DIALOG_SCENE:
                horizonPadding = dialogPadding;
                break;
            default:
                horizonPadding = UNSET_PADDING;
                break;
        }
        // Custom and unrecognized scenes stop here, leaving the current padding untouched; the int
        // cast below truncates fractional pixel values.
        if (horizonPadding == UNSET_PADDING) {
            return;
        }
        setPadding((int) horizonPadding, getPaddingTop(), (int) horizonPadding, getPaddingBottom());
        requestLayout();
    }

    /**
     * 获取SceneType属性
     *
     * @return SceneType属性
     */
    public int getSceneType() {
        return sceneType;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is taken from the new configuration.
        updateColumnCountForOrientation(!isTablet
                && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Tablets always pass false for landscape, so they get 5 columns only in multi-window or
        // when flagged foldable; padding is then recomputed from the column system unless
        // overridden.
        updatePadding();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectionCard != null) {
            drawSelectionCard(canvas);
        } else {
            Log.w(LOG_TAG, "Card drawable is null!");
        }
    }

    /**
     * Recomputes columnCount for a new orientation with the same rules as updateColumnCount,
     * foldable devices included.
     */
    private void updateColumnCountForOrientation(boolean isLandscape) {
        boolean isInMultiWindow = HwDisplayModeUtils.isAppInMultiWindow(getContext());
        if (isOddItemCount()) {
            columnCount = itemCount + 2;
        } else if (isLandscape || isInMultiWindow || isFoldDevice) {
            columnCount = 5;
        } else {
            columnCount = 7;
        }
        requestLayout();
    }

    private void readStyledAttributes(AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HwCardLinearLayout);
        selectionCard = attributes.getDrawable(R.styleable.HwCardLinearLayout_hwNumberPickerSelectionCard);
        itemCount = attributes.getInteger(R.styleable.HwCardLinearLayout_hnItemCount, 0);
        // Recycling hands the TypedArray back to the framework, so values must be copied out
        // before this point.
        attributes.recycle();
    }

    private void drawSelectionCard(Canvas canvas) {
        int measuredHeight = getHeight();
        int cardTop;
        int cardBottom;

        // The card extends half-height times sin(π / (2(columnCount − 1))) above and below the
        // middle, since cos(π/2 ∓ d) = ±sin d. With height 400 and 5 columns, d = π/8 and sin ≈
        // 0.3827, so top = (int)(200 − 76.5) = 123 and bottom = (int)(200 + 76.5) = 276; with 7
        // columns, d = π/12 gives 148 and 251.
        double divisor = Math.PI / (2 * (columnCount - 1));
        int middleHeight = measuredHeight / 2;
        double cosineTop = Math.cos((float) (Math.PI / PADDING_SCALE - divisor));
        cardTop = (int) (middleHeight - middleHeight * cosineTop);
        double cosineBottom = Math.cos((float) (Math.PI / PADDING_SCALE + divisor));
        cardBottom = (int) (middleHeight - middleHeight * cosineBottom);

        // The card spans the full view width, from 0 to getWidth(), so the horizontal padding set
        // by updatePadding does not inset it.
        selectionCard.setBounds(0, cardTop, getWidth(), cardBottom);
        selectionCard.draw(canvas);
    }

    /**
     * 设置SceneType属性
     *
     * @param sceneType SceneType属性
     */
    public void setSceneType(int sceneType) {
        // Any int is accepted; values other than 1, 2 and 3 act like CUSTOM_SCENE and keep the
        // current card and padding.
        this.sceneType = sceneType;
        updateSelectionCard();
        updatePadding();
        Log.i(LOG_TAG, "mSceneType: " + this.sceneType + " - mPaddingHorizon: " + horizonPadding
                + " - mSelectionCard: " + selectionCard);
    }

    /**
     * 设置HorizonPadding属性
     *
     * @param horizonPadding HorizonPadding属性
     */
    public void setHorizonPadding(int horizonPadding) {
        // The stored value keeps horizonPadding consistent, and the flag makes later updatePadding
        // calls return without changing it.
        paddingOverridden = true;
        this.horizonPadding = horizonPadding;
        setPadding(horizonPadding, getPaddingTop(), horizonPadding,
                getPaddingBottom());
        requestLayout();
    }
}
