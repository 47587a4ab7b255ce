/*
 * Stand-in for the vendor's curved-edge display side region. AOSP has no side display region, so
 * its safe insets are empty.
 */
package com.huawei.android.view;

import android.graphics.Rect;

public class DisplaySideRegionEx {
    public Rect getSafeInsets() {
        return new Rect();
    }
}
