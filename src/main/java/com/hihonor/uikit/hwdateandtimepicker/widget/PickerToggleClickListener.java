/*
 * Flips the picker's switch on each click and does nothing else, so any update follows from the
 * switch's own checked-change listener firing on the new state.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.view.View;

/**
 * Click listener that toggles the picker's switch.
 */
class PickerToggleClickListener implements View.OnClickListener {
    final HwDateAndTimePicker dateAndTimePicker;

    PickerToggleClickListener(HwDateAndTimePicker dateAndTimePicker) {
        this.dateAndTimePicker = dateAndTimePicker;
    }

    @Override
    public void onClick(View view) {
        dateAndTimePicker.switchButton.setChecked(!dateAndTimePicker.switchButton.isChecked());
    }
}
