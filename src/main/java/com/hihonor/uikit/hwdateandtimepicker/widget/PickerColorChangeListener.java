/*
 * Satisfies the number picker's color-change callback with an empty body, so a color change on any
 * picker leaves the date, time and spinners untouched.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker;

/**
 * Color change listener of the pickers; does nothing.
 */
class PickerColorChangeListener implements HwAdvancedNumberPicker.OnColorChangeListener {
    final HwDateAndTimePicker dateAndTimePicker;

    PickerColorChangeListener(HwDateAndTimePicker dateAndTimePicker) {
        this.dateAndTimePicker = dateAndTimePicker;
    }

    @Override
    public void onColorChange(HwAdvancedNumberPicker picker) {
    }
}
