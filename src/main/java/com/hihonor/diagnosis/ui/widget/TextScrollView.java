/*
 * A scroll view that scrolls only when its single child is taller than its own measured height.
 */
package com.hihonor.diagnosis.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TextScrollView extends ScrollView {
    private static final String TAG = "TextScrollView";

    public TextScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // move the ScrollView only when the contentView's height exceed the ScrollView's height
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The child at index 0 must exist. Returning false lets parent views handle the touch
        // instead.
        if (getMeasuredHeight() < getChildAt(0).getHeight()) {
            super.onTouchEvent(event);
            return true;
        }
        return false;
    }
}
