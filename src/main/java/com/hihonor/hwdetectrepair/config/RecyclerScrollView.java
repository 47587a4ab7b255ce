/*
 * Lets a ScrollView take a vertical drag away from its children once the finger has moved further
 * than the touch slop. The raw Y of each touch-down is stored in touch, and later move events
 * compare against it in onInterceptTouchEvent. Every constructor reads the slop from
 * ViewConfiguration.
 */
package com.hihonor.hwdetectrepair.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Scroll view that intercepts vertical drags beyond the touch slop.
 *
 */
public class RecyclerScrollView extends ScrollView {
    /**
     * Scaled touch slop in pixels, set by setSlop in every constructor.
     */
    private int slop;
    /**
     * Screen Y of the latest touch-down.
     */
    private int touch;

    /**
     * RecyclerScrollView
     *
     * @param context context
     */
    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    /**
     * RecyclerScrollView
     *
     * @param context context
     * @param attrs   attrs
     */
    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    /**
     * RecyclerScrollView
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSlop(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is in screen coordinates, so it does not shift as this view scrolls.
                touch = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at 500 and a move to 510 give dis 10; with a slop of 8 that is
                // above it, so the gesture is intercepted.
                int dis = Math.abs((int) ev.getRawY() - touch);
                if (dis > slop) {
                    // Taking the gesture here sends the rest of it to this view's own onTouchEvent
                    // rather than its children.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setSlop(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        slop = conf.getScaledTouchSlop();
    }
}
