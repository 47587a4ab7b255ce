/*
 * A ScrollView that handles touches only when its first child is taller than the view itself;
 * otherwise it leaves them unconsumed.
 */
package com.hihonor.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 仅在内容高度超过自身高度时才处理滑动的滚动视图
 */
public class TextScrollView extends ScrollView {
    private static final String TAG = "TextScrollView";

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The content fits, so returning false leaves the touch for other views. A child at index
        // 0 is required.
        if (getMeasuredHeight() >= getChildAt(0).getHeight()) {
            return false;
        } else {
            // The event is reported as consumed whatever ScrollView returns.
            super.onTouchEvent(ev);
            return true;
        }
    }
}
