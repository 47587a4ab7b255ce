/*
 * Turns a move on the picker's hour, minute, AM/PM or day spinner into a new date-time. It copies
 * currentCalendar into tempCalendar, applies the change to the matching field there, writes the
 * result back through setDateTime, then refreshes the spinners and notifies. A picker that matches
 * none of these is logged and ignored, with no state changed.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.util.Log;

import com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker;

import java.util.Calendar;

/**
 * Value change listener of the pickers.
 */
class PickerValueChangeListener implements HwAdvancedNumberPicker.OnValueChangeListener {
    final HwDateAndTimePicker dateAndTimePicker;

    PickerValueChangeListener(HwDateAndTimePicker dateAndTimePicker) {
        this.dateAndTimePicker = dateAndTimePicker;
    }

    @Override
    public void onValueChange(HwAdvancedNumberPicker picker, int oldVal, int newVal) {
        // Working on a copy lets field changes carry into larger fields without touching
        // currentCalendar before setDateTime.
        dateAndTimePicker.tempCalendar.setTimeInMillis(dateAndTimePicker.currentCalendar.getTimeInMillis());
        if (picker == dateAndTimePicker.hourPicker) {
            // Only the limit passed differs between formats, 23 or 11; both cases adjust
            // HOUR_OF_DAY with a step of 1.
            if (dateAndTimePicker.is24HourFormat) {
                // 24-hour format.
                dateAndTimePicker.adjustTimeField(oldVal, newVal, 23, 1, Calendar.HOUR_OF_DAY);
            } else {
                // 12-hour format.
                dateAndTimePicker.adjustTimeField(oldVal, newVal, 11, 1, Calendar.HOUR_OF_DAY);
            }
        } else if (picker == dateAndTimePicker.minutePicker) {
            // In 5-minute mode the limit 11 and step 5 replace the usual 59 and 1.
            if (dateAndTimePicker.isFiveMinuteInterval) {
                // 5-minute interval mode.
                dateAndTimePicker.adjustTimeField(oldVal, newVal, 11, 5, Calendar.MINUTE);
            } else {
                dateAndTimePicker.adjustTimeField(oldVal, newVal, 59, 1, Calendar.MINUTE);
            }
        } else if (picker == dateAndTimePicker.amPmPicker) {
            // newVal is used directly as the Calendar.AM_PM value, so the spinner's values must
            // match Calendar's AM and PM constants.
            dateAndTimePicker.tempCalendar.set(Calendar.AM_PM, newVal);
        } else if (picker == dateAndTimePicker.dayPicker) {
            final int maxDay = dateAndTimePicker.tempCalendar.getActualMaximum(Calendar.DATE);
            // A wrap counts as crossing a month edge: in a 31-day month, moving from 31 to 1 adds
            // one day, so 31 January becomes 1 February, and moving from 1 to 31 steps back one
            // day into the previous month.
            if (oldVal == maxDay && newVal == 1) {
                dateAndTimePicker.tempCalendar.add(Calendar.DATE, 1);
            } else if (oldVal == 1 && newVal == maxDay) {
                dateAndTimePicker.tempCalendar.add(Calendar.DATE, -1);
            } else {
                // Any other move adds the difference, for example 10 to 13 adds 3 days within the
                // month.
                dateAndTimePicker.tempCalendar.add(Calendar.DATE, newVal - oldVal);
            }
        } else {
            Log.e("HwDateAndTimePicker", "onValueChange: Invalid picker.");
            return;
        }
        // All five fields come from tempCalendar, so a month or year change carried by the day
        // step reaches the picker too.
        dateAndTimePicker.setDateTime(
                dateAndTimePicker.tempCalendar.get(Calendar.YEAR),
                dateAndTimePicker.tempCalendar.get(Calendar.MONTH),
                dateAndTimePicker.tempCalendar.get(Calendar.DATE),
                dateAndTimePicker.tempCalendar.get(Calendar.HOUR_OF_DAY),
                dateAndTimePicker.tempCalendar.get(Calendar.MINUTE));
        dateAndTimePicker.updateSpinners();
        dateAndTimePicker.notifyDateTimeChanged();
    }
}
