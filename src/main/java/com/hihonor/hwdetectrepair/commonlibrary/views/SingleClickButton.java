/*
 * Filters rapid repeat taps by dropping any touch-down that comes within TOUCH_TIME_DIFF
 * milliseconds of the last accepted one, so onTouchEvent never passes it to the Button.
 */
package com.hihonor.hwdetectrepair.commonlibrary.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that ignores a touch-down arriving too soon after the previous one.
 *
 */
@SuppressLint("AppCompatCustomView")
class SingleClickButton extends Button {
    /**
     * Minimum gap in milliseconds between two accepted touch-downs.
     */
    private static final int TOUCH_TIME_DIFF = 300;
    /**
     * Time of the last accepted touch-down; starting at 0 lets the first tap through.
     */
    private long lastTouchDownTime = 0;

    public SingleClickButton(Context context) {
        super(context);
    }

    public SingleClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleClickButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Measured from the last accepted down, since a dropped one does not update the time:
            // downs at 1000, 1200 and 1350 ms give gaps of 200 and 350, so only 1200 is dropped.
            if (System.currentTimeMillis() - lastTouchDownTime < TOUCH_TIME_DIFF) {
                return true;
            } else {
                lastTouchDownTime = System.currentTimeMillis();
            }
        }
        // Every non-down event, and each accepted down, goes to the normal Button handling.
        return super.onTouchEvent(event);
    }
}
