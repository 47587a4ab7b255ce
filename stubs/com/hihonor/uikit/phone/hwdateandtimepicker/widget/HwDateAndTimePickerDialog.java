/*
 * Stand-in for the vendor's UI kit's date and time picker dialog for phones: the same dialog as the
 * kit's base one, which is a plain AlertDialog.
 */
package com.hihonor.uikit.phone.hwdateandtimepicker.widget;

import android.content.Context;

public class HwDateAndTimePickerDialog
        extends com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog {
    /**
     * HwDateAndTimePickerDialog
     *
     * @param context context
     * @param callback told which button was pressed, with the picker
     */
    public HwDateAndTimePickerDialog(Context context, OnButtonClickCallback callback) {
        super(context, callback);
    }
}
