/*
 * Stand-in for the vendor's UI kit's theme helper: applies a widget's default theme over the context
 * when the context's theme does not set the widget's style attribute itself.
 */
package com.hihonor.uikit.hwresources.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class HwWidgetCompat {
    private HwWidgetCompat() {
    }

    /**
     * wrapContext
     *
     * @param context context
     * @param defStyleAttr the widget's style attribute
     * @param themeRes the widget's default theme
     * @return the context, or the context wrapped with themeRes
     */
    public static Context wrapContext(Context context, int defStyleAttr, int themeRes) {
        TypedValue value = new TypedValue();
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeRes);
    }
}
