/*
 * A floating action button that keeps a title for a label view and can paint a gradient blurred
 * shadow behind itself. Shadow colors come from style attributes in the constructor or from
 * setShadowColors, and either path builds a GradientRoundBlurDrawable sized from the button.
 * onDraw renders that drawable to a bitmap before the button paints. setEnabled swaps between
 * normal and disabled colors, and updateShadowRotation turns the shadow. On attach, the parent's
 * clipping is turned off so the shadow can show past the view's bounds.
 */
package huawei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.huawei.uikit.widget.effect.engine.GradientRoundBlurDrawable;

import huawei.widget.hwfloatingactionbutton.R;

import java.util.Arrays;

/**
 * HwFloatingActionButton is a specialization of FloatingActionButton which
 * adds a title and a custom gradient shadow.
 *
 * @see FloatingActionButton
 */
public class HwFloatingActionButton extends FloatingActionButton {

    // Auto text size min unit
    private static final int AUTO_MIN_TEXT_SIZE = 9;

    // Auto text size step granality
    private static final int AUTO_SIZE_STEP_GRANULARITY = 1;

    // Used to calculate actual size offset due to fab drawable blur
    private static final int OFFSET_SHADOW = 19;

    // Used to calculate actual blur radius
    private static final int OFFSET_RADIUS = 4;

    // Used to calculate the padding of the actual area of fab gradient round blur drawable
    private static final int SHADOW_PADDING = 38;

    // To draw fabButton shadow
    private GradientRoundBlurDrawable mGradientRoundBlurDrawable;

    private String mFabTitle;

    private boolean mIsCustomShadow = false;

    /**
     * Start and end gradient colors; setShadowColors only accepts an array of this same length,
     * two.
     */
    private int[] mShadowColors = {0, 0};

    /**
     * Read from attributes only when both normal colors are nonzero, so a shadow set only through
     * setShadowColors leaves these at zero for the disabled state.
     */
    private int[] mDisabledShadowColors = {0, 0};

    /**
     * Degrees; drawCustomShadow rotates by the negative of this value.
     */
    private float mRotation = 0;

    public HwFloatingActionButton(Context context) {
        this(context, null);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwFloatingActionButtonStyle);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styled values fall back on defStyle, and the array is recycled once both title and
        // colors have been read.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.HwFloatingActionButton, defStyle, 0);
        mFabTitle = array.getString(R.styleable.HwFloatingActionButton_fab_title);
        resetShadowColor(array);
        array.recycle();
    }

    private void resetShadowColor(TypedArray array) {
        mShadowColors[0] = array.getColor(R.styleable.HwFloatingActionButton_emui_fab_shadow_start, 0);
        mShadowColors[1] = array.getColor(R.styleable.HwFloatingActionButton_emui_fab_shadow_end, 0);
        // Both colors must be nonzero to turn on the custom shadow; a zero in either leaves the
        // default look and skips the disabled colors.
        if (mShadowColors[0] != 0 && mShadowColors[1] != 0) {
            mIsCustomShadow = true;
            initView(mShadowColors);
            mDisabledShadowColors[0] = array.getColor(R.styleable.HwFloatingActionButton_emui_fab_disabled_shadow_start, 0);
            mDisabledShadowColors[1] = array.getColor(R.styleable.HwFloatingActionButton_emui_fab_disabled_shadow_end, 0);
        }
    }

    private void initView(int[] colors) {
        Context context = getContext();
        mGradientRoundBlurDrawable = new GradientRoundBlurDrawable(context, colors,
                OFFSET_RADIUS, OFFSET_SHADOW);
        // The drawable is padded beyond the button size, e.g. a custom size of 56 gives a 94 by 94
        // square.
        int size = getCustomSize() + SHADOW_PADDING;
        mGradientRoundBlurDrawable.setBounds(new Rect(0, 0, size, size));
    }

    /**
     * Set fab title.
     *
     * @param title the fab title
     */
    public void setTitle(String title) {
        mFabTitle = title;
        HwTextView view = getLabelView();
        if (view != null) {
            view.setText(mFabTitle);
            // The label shrinks its text down to the minimum size in steps of the granularity.
            view.setAutoTextInfo(AUTO_MIN_TEXT_SIZE, AUTO_SIZE_STEP_GRANULARITY, 2);
        }
    }

    /**
     * Get fab's label view.
     *
     * @return the fab's label view
     */
    private HwTextView getLabelView() {
        // The label is whatever view was stored under this tag, so it is null until some code sets
        // it, and setTitle then only stores the text.
        return (HwTextView) getTag(R.id.fab_emui_label);
    }

    /**
     * To get fab title.
     *
     * @return the fab title
     */
    public String getTitle() {
        return mFabTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow goes first so the button paints over it.
        drawCustomShadow(canvas);
        super.onDraw(canvas);
    }

    private void drawCustomShadow(Canvas canvas) {
        if (!mIsCustomShadow) {
            return;
        }
        int size = getCustomSize() + SHADOW_PADDING;
        // A new bitmap is made on every draw from the current drawable.
        Bitmap bitmap = drawableToBitmap(mGradientRoundBlurDrawable, size, size);
        int centerX = getWidth() >> 1;
        int centerY = getHeight() >> 1;
        int transX = 0;
        int transY = 0;
        // The canvas is moved to the view center and rotated, and the center is subtracted from
        // the draw offsets, so the bitmap is shifted left by 19 and turned about the center.
        if (mRotation != 0) {
            canvas.translate(centerX, centerY);
            canvas.rotate(-mRotation);
            transX = centerX;
            transY = centerY;
        }
        canvas.drawBitmap(bitmap, -OFFSET_SHADOW - transX, 0 - transY, null);
        // The steps are undone in reverse order so that super.onDraw draws on an unrotated canvas.
        if (mRotation != 0) {
            canvas.rotate(mRotation);
            canvas.translate(-centerX, -centerY);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable, int height, int width) {
        // An opaque drawable needs no alpha, so it gets the smaller RGB_565 format.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                (drawable.getOpacity() != PixelFormat.OPAQUE)
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This overrides the bounds set in initView with the bitmap size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the direct parent is changed; its clipping would otherwise cut off the shadow,
        // which is drawn at a negative x offset.
        disableViewClipChildren(getParent());
    }

    private void disableViewClipChildren(ViewParent parent) {
        if (parent == null) return;

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
        }
    }

    /**
     * To set shadow color of the highlight area and the model is gradient.
     *
     * @param colors To set the colors arrays.
     */
    public void setShadowColors(int[] colors) {
        if (colors == null || colors.length != mShadowColors.length) {
            return;
        }
        // Copying keeps later changes to the caller's array out of the shadow.
        mShadowColors = Arrays.copyOf(colors, colors.length);
        mIsCustomShadow = true;
        initView(mShadowColors);
    }

    /**
     * update rotation of shadow
     *
     * @param rotation the angle of rotation
     */
    public void updateShadowRotation(float rotation) {
        // Nothing happens until a shadow drawable exists.
        if (mGradientRoundBlurDrawable == null) {
            return;
        }

        if (mRotation != rotation) {
            mRotation = rotation;
        }
        // A redraw is requested even when the angle is unchanged.
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The drawable is rebuilt with the colors for the new state, and only when a custom shadow
        // is on.
        resetShadowState(enabled);
    }

    private void resetShadowState(boolean enabled) {
        if (!mIsCustomShadow) {
            return;
        }
        if (enabled) {
            initView(mShadowColors);
        } else {
            initView(mDisabledShadowColors);
        }
    }
}
