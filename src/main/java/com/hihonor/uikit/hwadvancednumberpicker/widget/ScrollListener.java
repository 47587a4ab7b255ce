/*
 * Maps generic-motion vertical scroll events onto picker scrolling, one selector row per whole
 * scroll step, then redraws and returns true to consume the event.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

class ScrollListener implements HwGenericEventDetector.OnScrollListener {
    private final HwAdvancedNumberPicker picker;

    ScrollListener(HwAdvancedNumberPicker numberPicker) {
        picker = numberPicker;
    }

    @Override
    public boolean onScrollBy(float distanceX, float distanceY, @NonNull MotionEvent ev) {
        // The int cast truncates toward zero, so 1.0 scrolls one row height while 0.5 scrolls
        // nothing.
        int rotationSteps = (int) ev.getAxisValue(MotionEvent.AXIS_VSCROLL);
        picker.scrollBy(0, picker.mSelectorElementHeight * rotationSteps);
        picker.invalidate();
        return true;
    }
}
