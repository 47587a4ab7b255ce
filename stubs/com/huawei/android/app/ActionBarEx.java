/*
 * Stand-in for the vendor's action bar extension; hands on to AOSP ActionBar.
 */
package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public final class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setAppbarBackground(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }
}
