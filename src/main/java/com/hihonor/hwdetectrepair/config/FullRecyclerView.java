package com.hihonor.hwdetectrepair.config;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * full recycler view
 */
public class FullRecyclerView extends RecyclerView {
    private static final int NUM = 2;

    /**
     * FullRecyclerView
     *
     * @param context context
     */
    public FullRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * FullRecyclerView
     *
     * @param context context
     * @param attrs   attrs
     */
    public FullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * FullRecyclerView
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public FullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the parent's height limit with AT_MOST a huge size, so the list measures all
        // its items and can sit inside a scroll view. Shifting by 2 keeps the value within the
        // bits a MeasureSpec can hold for its size.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> NUM, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
