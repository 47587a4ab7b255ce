/*
 * Dismisses the dialog on a negative-button click, then hands the dialog's picker to its button
 * listener's negative callback.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final HwDateAndTimePickerDialog dialog;

    NegativeClickListener(HwDateAndTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The dialog is dismissed regardless; the callback is skipped when either the picker or
        // the listener is null.
        if (dialog.picker != null && dialog.buttonClickListener != null) {
            dialog.picker.clearFocus();
            dialog.buttonClickListener.onNegativeButtonClick(dialog.picker);
        }
    }
}
