/*
 * Turns clicks on the picker's decrement and increment views into stepDown and stepUp, first
 * copying mClickStepMode into mStepMode so that a click step uses the click step mode rather than
 * whatever mode was set last. Null views and any other id are only logged.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.util.Log;
import android.view.View;

import com.hihonor.uikit.hwadvancednumberpicker.R;

class ClickListener implements View.OnClickListener {
    private final HwAdvancedNumberPicker picker;

    ClickListener(HwAdvancedNumberPicker numberPicker) {
        picker = numberPicker;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Log.w(HwAdvancedNumberPicker.TAG, "null view.");
            return;
        }
        if (view.getId() == R.id.hwadvancednumberpicker_decrement) {
            picker.mStepMode = picker.mClickStepMode;
            picker.stepDown();
        } else if (view.getId() == R.id.hwadvancednumberpicker_increment) {
            picker.mStepMode = picker.mClickStepMode;
            picker.stepUp();
        } else {
            Log.w(HwAdvancedNumberPicker.TAG, "nothing to do.");
        }
    }
}
