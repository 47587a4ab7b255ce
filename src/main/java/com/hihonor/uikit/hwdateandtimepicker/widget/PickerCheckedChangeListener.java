/*
 * Reacts to the picker's switch by storing whether it is unchecked, then refreshing the spinners
 * and notifying, in that order so the spinners already reflect the new flag when notification
 * happens.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.widget.CompoundButton;

/**
 * Checked change listener of the picker's switch.
 */
class PickerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final HwDateAndTimePicker dateAndTimePicker;

    PickerCheckedChangeListener(HwDateAndTimePicker dateAndTimePicker) {
        this.dateAndTimePicker = dateAndTimePicker;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        dateAndTimePicker.isSwitchUnchecked = !isChecked;
        dateAndTimePicker.updateSpinners();
        dateAndTimePicker.notifyDateTimeChanged();
    }
}
