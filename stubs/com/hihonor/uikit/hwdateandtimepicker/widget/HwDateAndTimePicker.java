/*
 * Stand-in for the vendor's UI kit's date and time picker: a row of plain number pickers for the
 * day, the hour, the minute and (on a 12-hour clock) AM/PM, driven by the kit's value listener in
 * this package. Scrolling a column past its end carries into the next field, so the day column
 * crosses months and years. The kit can also show a lunar calendar behind a switch; the stand-in
 * has the Gregorian calendar only, so that switch is never shown.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HwDateAndTimePicker extends LinearLayout {
    private static final int HOURS_PER_DAY = 24;
    private static final int HOURS_PER_HALF_DAY = 12;
    private static final int MINUTES_PER_HOUR = 60;

    final Calendar currentCalendar = Calendar.getInstance();

    final Calendar tempCalendar = Calendar.getInstance();

    final HwAdvancedNumberPicker dayPicker;

    final HwAdvancedNumberPicker hourPicker;

    final HwAdvancedNumberPicker minutePicker;

    final HwAdvancedNumberPicker amPmPicker;

    /**
     * The kit's lunar calendar switch; never shown here.
     */
    final Switch switchButton;

    final boolean is24HourFormat;

    /**
     * The kit can step minutes by five; nothing turns that on, so the minute column steps by one.
     */
    final boolean isFiveMinuteInterval = false;

    /**
     * Written by the kit's switch listener; nothing reads it, as there is no lunar calendar.
     */
    boolean isSwitchUnchecked = true;

    /**
     * When set, times before now cannot be picked.
     */
    boolean isFromToday;

    public HwDateAndTimePicker(Context context) {
        this(context, null);
    }

    public HwDateAndTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        is24HourFormat = DateFormat.is24HourFormat(context);
        Locale locale = Locale.getDefault();

        dayPicker = newPicker(context);
        hourPicker = newPicker(context);
        minutePicker = newPicker(context);
        amPmPicker = newPicker(context);
        switchButton = new Switch(context);

        if (is24HourFormat) {
            setRange(hourPicker, 0, HOURS_PER_DAY - 1, numbers(0, HOURS_PER_DAY - 1, "%02d", locale));
        } else {
            String[] hours = numbers(0, HOURS_PER_HALF_DAY - 1, "%d", locale);
            hours[0] = String.format(locale, "%d", HOURS_PER_HALF_DAY);
            setRange(hourPicker, 0, HOURS_PER_HALF_DAY - 1, hours);
            setRange(amPmPicker, Calendar.AM, Calendar.PM, DateFormatSymbols.getInstance(locale).getAmPmStrings());
        }
        setRange(minutePicker, 0, MINUTES_PER_HOUR - 1, numbers(0, MINUTES_PER_HOUR - 1, "%02d", locale));

        boolean isAmPmFirst = DateFormat.getBestDateTimePattern(locale, "hm").startsWith("a");
        addView(dayPicker);
        if (!is24HourFormat && isAmPmFirst) {
            addView(amPmPicker);
        }
        addView(hourPicker);
        addView(minutePicker);
        if (!is24HourFormat && !isAmPmFirst) {
            addView(amPmPicker);
        }
        updateSpinners();
    }

    private HwAdvancedNumberPicker newPicker(Context context) {
        HwAdvancedNumberPicker picker = new HwAdvancedNumberPicker(context);
        picker.setOnValueChangedListener(new PickerValueChangeListener(this));
        return picker;
    }

    private static void setRange(HwAdvancedNumberPicker picker, int min, int max, String[] labels) {
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
    }

    private static String[] numbers(int from, int to, String format, Locale locale) {
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(locale, format, from + i);
        }
        return labels;
    }

    public int getYear() {
        return currentCalendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return currentCalendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return currentCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return currentCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return currentCalendar.get(Calendar.MINUTE);
    }

    /**
     * Sets the picked date and time; with isFromToday, a time before now becomes now.
     */
    void setDateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        currentCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
        long now = System.currentTimeMillis();
        if (isFromToday && currentCalendar.getTimeInMillis() < now) {
            currentCalendar.setTimeInMillis(now);
        }
    }

    /**
     * Adds to tempCalendar the change of one column: a step from maxVal to 0 or back is a wrap
     * by one step, anything else moves by the difference.
     *
     * @param oldVal old column value
     * @param newVal new column value
     * @param maxVal largest column value
     * @param step amount of the field that one column value stands for
     * @param field Calendar field to change
     */
    void adjustTimeField(int oldVal, int newVal, int maxVal, int step, int field) {
        int steps;
        if (oldVal == maxVal && newVal == 0) {
            steps = 1;
        } else if (oldVal == 0 && newVal == maxVal) {
            steps = -1;
        } else {
            steps = newVal - oldVal;
        }
        tempCalendar.add(field, steps * step);
    }

    /**
     * Shows currentCalendar in the columns.
     */
    void updateSpinners() {
        int maxDay = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayPicker, 1, maxDay, dayLabels(maxDay));
        dayPicker.setValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
        if (is24HourFormat) {
            hourPicker.setValue(currentCalendar.get(Calendar.HOUR_OF_DAY));
        } else {
            hourPicker.setValue(currentCalendar.get(Calendar.HOUR));
            amPmPicker.setValue(currentCalendar.get(Calendar.AM_PM));
        }
        minutePicker.setValue(currentCalendar.get(Calendar.MINUTE));
    }

    private String[] dayLabels(int maxDay) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "yMMMdEEE"), locale);
        Calendar day = (Calendar) currentCalendar.clone();
        String[] labels = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            labels[i] = format.format(day.getTime());
        }
        return labels;
    }

    /**
     * Announces the new date and time, as the plain DatePicker does.
     */
    void notifyDateTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Colours the text of all columns.
     *
     * @param color colour
     */
    void setSpinnersSelectorPaintColor(int color) {
        dayPicker.setTextColor(color);
        hourPicker.setTextColor(color);
        minutePicker.setTextColor(color);
        amPmPicker.setTextColor(color);
    }

    /**
     * Sets whether times before now can be picked, moving the picked time to now if needed.
     *
     * @param fromToday true to allow now and later only
     */
    void setIsFromToday(boolean fromToday) {
        isFromToday = fromToday;
        setDateTime(getYear(), getMonth(), getDayOfMonth(), getHour(), getMinute());
        updateSpinners();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), currentCalendar.getTimeInMillis());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentCalendar.setTimeInMillis(savedState.timeInMillis);
        updateSpinners();
    }

    /**
     * The picked date and time, kept across re-creation.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        final long timeInMillis;

        SavedState(Parcelable superState, long timeInMillis) {
            super(superState);
            this.timeInMillis = timeInMillis;
        }

        SavedState(Parcel source) {
            super(source);
            timeInMillis = source.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(timeInMillis);
        }
    }
}
