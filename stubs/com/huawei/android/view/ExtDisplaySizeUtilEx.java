/*
 * Stand-in for the vendor's display size helper. A display without curved edges has no side safe
 * insets, so the answer is an empty Rect.
 */
package com.huawei.android.view;

import android.graphics.Rect;

public final class ExtDisplaySizeUtilEx {
    private ExtDisplaySizeUtilEx() {
    }

    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
