/*
 * Stand-in for the vendor UI kit's column layout: a plain LinearLayout.
 */
package com.huawei.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HwColumnLinearLayout extends LinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
