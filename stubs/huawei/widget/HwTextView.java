/*
 * Stand-in for the vendor's widget library's text view: a plain TextView whose auto-size setting maps
 * to TextView's own uniform auto-size.
 */
package huawei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets the text shrink to fit, from the current text size down to minTextSize.
     *
     * @param minTextSize smallest text size, in the given unit
     * @param stepGranularity step between sizes, in the given unit
     * @param unit a TypedValue.COMPLEX_UNIT_* unit
     */
    public void setAutoTextInfo(int minTextSize, int stepGranularity, int unit) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int minPx = Math.round(TypedValue.applyDimension(unit, minTextSize, metrics));
        int stepPx = Math.max(1, Math.round(TypedValue.applyDimension(unit, stepGranularity, metrics)));
        int maxPx = Math.round(getTextSize());
        if (minPx <= 0 || maxPx <= minPx) {
            // Nothing to shrink: the text is already at or below the smallest size.
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
            return;
        }
        setAutoSizeTextTypeUniformWithConfiguration(minPx, maxPx, stepPx, TypedValue.COMPLEX_UNIT_PX);
    }
}
