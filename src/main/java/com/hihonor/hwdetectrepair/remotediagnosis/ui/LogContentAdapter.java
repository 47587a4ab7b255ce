/*
 * Shows a list of text lines, one line per row, and reuses recycled rows through a view holder.
 * The layout of each newly inflated row is also collected, so the activity can update row padding
 * when the configuration changes.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.remotediagnosis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Target: Log File Content Layout Adapter
 */
public class LogContentAdapter extends BaseAdapter {
    private static final int LIST_SIZE = 10;
    private Context mContext;
    private ArrayList<String> mLogContentLists;
    /**
     * Grows by one for every row inflated in getView and is never cleared, so it covers all row
     * layouts created so far. The capacity of 10 is only a starting size.
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<>(10);

    /**
     * LogContentAdapter constructor
     *
     * @param context         context of the log file
     * @param logContentLists list of log content
     */
    public LogContentAdapter(@NonNull Context context, @NonNull ArrayList<String> logContentLists) {
        mContext = context;
        mLogContentLists = logContentLists;
    }

    @Override
    public int getCount() {
        // The list must not be null, as the constructor's annotations require; an empty list gives
        // zero rows.
        return mLogContentLists.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mLogContentLists.size()) {
            return mLogContentLists.get(position);
        } else {
            // return null when there is no data index found in the file list
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_text_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_data_text);
            // Reached only on first inflation, so each row layout is added once even though rows
            // are recycled.
            mPaddingUpdateViewList.add(convertView.findViewById(R.id.data_text_layout));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An out-of-range position leaves the row's text unchanged, including any text left from
        // the row's earlier use.
        if (position >= 0 && position < mLogContentLists.size()) {
            viewHolder.textView.setText(mLogContentLists.get(position));
        }
        return convertView;
    }

    public List<View> getPaddingUpdateViewList() {
        return mPaddingUpdateViewList;
    }

    public static class ViewHolder {
        TextView textView;
    }
}
