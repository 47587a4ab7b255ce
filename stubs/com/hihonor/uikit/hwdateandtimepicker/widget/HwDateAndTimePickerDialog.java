/*
 * Stand-in for the vendor's UI kit's date and time picker dialog: a plain AlertDialog holding the
 * picker and the kit's button bar (layout hwdateandtimepicker_dialog_uikit); the buttons run the
 * kit's click listeners in this package, which dismiss the dialog and call back.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hihonor.uikit.hwdateandtimepicker.R;

public class HwDateAndTimePickerDialog extends AlertDialog {
    HwDateAndTimePicker picker;

    OnButtonClickCallback buttonClickListener;

    private final TextView positiveButton;

    private final TextView negativeButton;

    /**
     * HwDateAndTimePickerDialog
     *
     * @param context context
     * @param callback told which button was pressed, with the picker
     */
    public HwDateAndTimePickerDialog(Context context, OnButtonClickCallback callback) {
        super(context);
        buttonClickListener = callback;
        View content = LayoutInflater.from(getContext()).inflate(R.layout.hwdateandtimepicker_dialog_uikit, null);
        picker = content.findViewById(R.id.hwdateandtimepicker_picker);
        positiveButton = content.findViewById(R.id.hwdateandtimepicker_dialog_positive_btn);
        negativeButton = content.findViewById(R.id.hwdateandtimepicker_dialog_negative_btn);
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        setView(content);
    }

    /**
     * Sets the text colour of both buttons.
     *
     * @param color colour
     */
    public void setButtonColor(int color) {
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
    }

    /**
     * Sets the text colour of the picker's columns.
     *
     * @param color colour
     */
    public void setSpinnersSelectorPaintColor(int color) {
        picker.setSpinnersSelectorPaintColor(color);
    }

    /**
     * Sets whether only now and later can be picked.
     *
     * @param isFromToday true to allow now and later only
     */
    public void setIsFromToday(boolean isFromToday) {
        picker.setIsFromToday(isFromToday);
    }

    /**
     * The kit can offer a lunar calendar; the plain picker has the Gregorian calendar only, so
     * this changes nothing.
     *
     * @param isLunarEnabled whether the lunar calendar may be offered
     */
    public void setIsLunarEnabled(boolean isLunarEnabled) {
    }

    /**
     * Told when a button of the dialog is pressed.
     */
    public interface OnButtonClickCallback {
        /**
         * onPositiveButtonClick
         *
         * @param dateAndTimePicker the dialog's picker
         */
        void onPositiveButtonClick(HwDateAndTimePicker dateAndTimePicker);

        /**
         * onNegativeButtonClick
         *
         * @param dateAndTimePicker the dialog's picker
         */
        void onNegativeButtonClick(HwDateAndTimePicker dateAndTimePicker);
    }
}
