/*
 * Supplies rows for a dialog list. The row count follows the contents array; row 0 is a header
 * showing R.string.rd_dialog_native_content_description formatted with RIGHT_COUNT, and each later
 * row shows the title and content at its own index. Rows are inflated once and reused through a
 * ViewHolder kept in the view tag, so every bind resets visibility. titles must have at least as
 * many entries as contents, and index 0 of either array is never displayed.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.remotediagnosis.R;

/**
 * 跳转弹窗 适配器
 *
 */
public class DialogNativeAdapter extends BaseAdapter {
    /**
     * Number formatted into the header description string.
     */
    private static final int RIGHT_COUNT = 5;

    /**
     * Offset from the contents length that marks the last row, whose divider is hidden.
     */
    private static final int LAST_ITEM = 1;

    private Context mContext;

    private String[] mTitles;

    private String[] mContents;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param titles  String[]
     * @param contents  String[]
     */
    public DialogNativeAdapter(@NonNull Context context, @NonNull String[] titles, String[] contents) {
        this.mContext = context;
        this.mTitles = titles;
        this.mContents = contents;
    }

    @Override
    public int getCount() {
        // The count comes from contents only, while getView indexes titles by the same positions.
        return mContents.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the content string even for the header row at position 0.
        return mContents[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.rd_privacy_dialog_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextViewSubTitle = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder.mTextViewContent = (TextView) convertView.findViewById(R.id.content);
            viewHolder.mTextViewContentTitle = (TextView) convertView.findViewById(R.id.content_title);
            viewHolder.mDivider = convertView.findViewById(R.id.divider);
            viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_content);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view whose tag is not a ViewHolder is returned without binding.
            Object vHolder = convertView.getTag();
            if (vHolder instanceof ViewHolder) {
                viewHolder = (ViewHolder) vHolder;
            }
        }

        if (viewHolder != null) {
            // Visibility is reset on every bind because a reused row may still carry header or
            // last-row state.
            viewHolder.mTextViewSubTitle.setVisibility(View.GONE);
            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                viewHolder.mLinearLayout.setVisibility(View.GONE);
                viewHolder.mDivider.setVisibility(View.GONE);
                viewHolder.mTextViewSubTitle.setVisibility(View.VISIBLE);
                String description = mContext.getString(R.string.rd_dialog_native_content_description,
                        RIGHT_COUNT);
                viewHolder.mTextViewSubTitle.setText(description);
            } else {
                viewHolder.mTextViewContent.setText(mContents[position]);
                viewHolder.mTextViewContentTitle.setText(mTitles[position]);
                // With 4 contents, rows 1 and 2 keep the divider and row 3 hides it.
                if (position == mContents.length - LAST_ITEM) {
                    viewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * 列表项视图缓存
     *
     */
    public static class ViewHolder {
        /**
         * Views looked up once when a row is inflated and reused on later binds.
         */
        private LinearLayout mLinearLayout;
        private TextView mTextViewSubTitle;
        private TextView mTextViewContent;
        private TextView mTextViewContentTitle;
        private View mDivider;
    }
}
