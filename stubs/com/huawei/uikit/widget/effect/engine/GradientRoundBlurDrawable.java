/*
 * Stand-in for the vendor UI kit's blurred round gradient (a button's coloured shadow): a plain
 * oval GradientDrawable of the given colours, top to bottom. GradientDrawable has no blur, so the
 * blur radius and shadow offsets are not used and the oval fills its bounds.
 */
package com.huawei.uikit.widget.effect.engine;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class GradientRoundBlurDrawable extends GradientDrawable {
    /**
     * GradientRoundBlurDrawable
     *
     * @param context context
     * @param colors gradient colours, from top to bottom
     * @param radiusOffset blur radius in the kit; not used
     * @param shadowOffset shadow offset in the kit; not used
     */
    public GradientRoundBlurDrawable(Context context, int[] colors, int radiusOffset, int shadowOffset) {
        super(Orientation.TOP_BOTTOM, colors);
        setShape(OVAL);
    }
}
