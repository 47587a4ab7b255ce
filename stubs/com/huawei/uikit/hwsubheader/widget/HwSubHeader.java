/*
 * Stand-in for the vendor UI kit's sub-header list: a plain FrameLayout, and an adapter base whose
 * row types come from getItemType. The kit pins the header of the current section above the
 * list; a plain list has no such header, so section headers here are ordinary rows.
 */
package com.huawei.uikit.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class HwSubHeader extends FrameLayout {
    public HwSubHeader(Context context) {
        super(context);
    }

    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adapter for a list with section headers.
     */
    public abstract static class SubHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row type of the item at a position; this is the view type passed to onCreateViewHolder.
         *
         * @param position adapter position
         * @return row type
         */
        public abstract int getItemType(int position);

        /**
         * Header view to pin for a position, or null when the adapter has none.
         *
         * @param position adapter position
         * @param context context
         * @return header view, or null
         */
        public abstract View getHeaderViewAsPos(int position, Context context);

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }
    }
}
