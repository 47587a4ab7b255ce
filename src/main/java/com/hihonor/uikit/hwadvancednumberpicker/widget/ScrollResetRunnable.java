/*
 * When run, moves mAnimationOffset back by 1.5, clears mIsAnimating and invalidates the picker so
 * the next draw uses the reset state.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

class ScrollResetRunnable implements Runnable {
    private final HwAdvancedNumberPicker picker;

    ScrollResetRunnable(HwAdvancedNumberPicker numberPicker) {
        picker = numberPicker;
    }

    @Override
    public void run() {
        picker.mAnimationOffset -= 1.5f;
        picker.mIsAnimating = false;
        picker.invalidate();
    }
}
