/*
 * Keeps the dialog's negative and positive buttons at one common text size. Once attached to a
 * window, it finds both buttons among its children and reads the configured size. Each measure
 * pass then sets both buttons to that size, lets the layout measure, and lowers both to whichever
 * size is smaller afterwards. Until attach, or when either button is missing, the size steps do
 * nothing.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwdateandtimepicker.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Button bar of the date and time picker dialog.
 */
public class HwDateAndTimePickerDialogBottomBar extends LinearLayout {
    /**
     * Configured button text size in pixels, read in initViews; it stays zero until the view is
     * attached.
     */
    private float buttonTextSize;
    private HwTextView positiveButton;
    private HwTextView negativeButton;

    /**
     * HwDateAndTimePickerDialogBottomBar
     *
     * @param context context
     */
    public HwDateAndTimePickerDialogBottomBar(@NonNull Context context) {
        super(context);
    }

    /**
     * HwDateAndTimePickerDialogBottomBar
     *
     * @param context context
     * @param attrs    attrs
     */
    public HwDateAndTimePickerDialogBottomBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HwDateAndTimePickerDialogBottomBar
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwDateAndTimePickerDialogBottomBar(@NonNull Context context,
                                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from onAttachedToWindow, so the buttons are looked up only once the bar is attached; a
     * measure pass before that sees null buttons and skips both size steps.
     */
    private void initViews() {
        negativeButton = findViewById(R.id.hwdateandtimepicker_dialog_negative_btn);
        positiveButton = findViewById(R.id.hwdateandtimepicker_dialog_positive_btn);
        // getDimension returns pixels, so the buttons take the size in pixels.
        buttonTextSize = getResources().getDimension(
                R.dimen.hwdateandtimepicker_alert_dialog_button_text_size);
    }

    /**
     * Resetting both buttons before each measure means every pass starts from the configured size,
     * rather than from the smaller size a previous pass left behind.
     */
    private void applyTextSize() {
        if (negativeButton != null && positiveButton != null) {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }
    }

    // Both buttons take the smaller of their text sizes.
    private void unifyTextSize() {
        if (negativeButton != null && positiveButton != null) {
            float targetSize;
            // For example, sizes of 14px and 12px give 12px on both buttons; with equal sizes the
            // positive button's value is taken, which is the same number.
            if (negativeButton.getTextSize() < positiveButton.getTextSize()) {
                targetSize = negativeButton.getTextSize();
            } else {
                targetSize = positiveButton.getTextSize();
            }
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyTextSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so it compares the sizes the buttons hold once measuring is
        // done.
        unifyTextSize();
    }
}
