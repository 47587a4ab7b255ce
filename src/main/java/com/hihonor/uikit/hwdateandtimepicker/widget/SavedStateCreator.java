/*
 * Rebuilds HwDateAndTimePicker.SavedState objects for the Parcelable framework by passing the
 * parcel to the SavedState constructor, and allocates typed SavedState arrays of the requested
 * size.
 */
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<HwDateAndTimePicker.SavedState> {
    @Override
    public HwDateAndTimePicker.SavedState createFromParcel(Parcel parcel) {
        return new HwDateAndTimePicker.SavedState(parcel);
    }

    @Override
    public HwDateAndTimePicker.SavedState[] newArray(int size) {
        return new HwDateAndTimePicker.SavedState[size];
    }
}
