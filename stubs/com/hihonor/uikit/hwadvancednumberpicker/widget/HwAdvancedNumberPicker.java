/*
 * Stand-in for the vendor's UI kit's number picker: a plain android.widget.NumberPicker. The kit's
 * picker also steps by button, wheel and sound with helpers of its own (ClickListener,
 * ScrollListener, SoundLoadListener, ScrollResetRunnable, AccessibilityListener in this package);
 * the plain picker does all that itself, so it installs none of them and their fields here are
 * only what those helpers read and write.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;

public class HwAdvancedNumberPicker extends NumberPicker {
    static final String TAG = "HwAdvancedNumberPicker";

    int mStepMode;

    int mClickStepMode;

    int mSelectorElementHeight;

    float mAnimationOffset;

    boolean mIsAnimating;

    boolean mIsSoundLoaded;

    private OnValueChangeListener valueChangeListener;

    public HwAdvancedNumberPicker(Context context) {
        super(context);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener told when the user changes the value.
     *
     * @param listener listener, or null for none
     */
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
        if (listener == null) {
            super.setOnValueChangedListener((NumberPicker.OnValueChangeListener) null);
        } else {
            super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
        }
    }

    /**
     * Moves to the next value, wrapping round if the wheel wraps.
     */
    void stepUp() {
        step(1);
    }

    /**
     * Moves to the previous value, wrapping round if the wheel wraps.
     */
    void stepDown() {
        step(-1);
    }

    private void step(int delta) {
        int oldVal = getValue();
        int newVal = oldVal + delta;
        if (newVal > getMaxValue()) {
            newVal = getWrapSelectorWheel() ? getMinValue() : getMaxValue();
        } else if (newVal < getMinValue()) {
            newVal = getWrapSelectorWheel() ? getMaxValue() : getMinValue();
        }
        if (newVal == oldVal) {
            return;
        }
        setValue(newVal);
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(this, oldVal, newVal);
        }
    }

    /**
     * The kit adapts the picker when accessibility services come and go; the plain picker
     * handles accessibility itself, so nothing is done here.
     *
     * @param picker the picker
     * @param isEnabled whether accessibility is on
     * @param manager the accessibility manager
     */
    static void handleAccessibilityStateChanged(HwAdvancedNumberPicker picker, boolean isEnabled,
            AccessibilityManager manager) {
    }

    /**
     * Told when the user changes the value.
     */
    public interface OnValueChangeListener {
        /**
         * onValueChange
         *
         * @param picker the picker
         * @param oldVal the old value
         * @param newVal the new value
         */
        void onValueChange(HwAdvancedNumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Told when the kit's picker changes its text colours; the plain picker never does.
     */
    public interface OnColorChangeListener {
        /**
         * onColorChange
         *
         * @param picker the picker
         */
        void onColorChange(HwAdvancedNumberPicker picker);
    }
}
