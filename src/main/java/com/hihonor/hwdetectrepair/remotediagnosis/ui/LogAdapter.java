/*
 * Backs a list of files, one row per entry of a File array: each row shows the file name, an icon
 * picked from the name and the file type, and either a checkbox or an arrow, chosen by one shared
 * flag. Checked rows are kept as row positions in a map. Callers fill it through setCheckPosition
 * and read it through getSelectMap and isSelectAll, and getView reads the same map to set each
 * checkbox. The layout of every newly inflated row is also collected, so a caller can adjust
 * margins on all rows later.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.remotediagnosis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Target: Log file adapter
 */
public class LogAdapter extends BaseAdapter {
    /**
     * Compared with endsWith and no leading dot, so any name whose last two characters are these
     * gets the compressed-file icon. This test runs before the directory test.
     */
    private static final String FILE_ZIP = "gz"; // compressed file suffix
    private static final int INIT_NUM = 16;
    private static final int LIST_SIZE = 10;
    private Context mContext;
    private File[] mCurrentFiles;
    private boolean mIsShowArrow = false;
    /**
     * Keys are row positions, and the shown code stores only true, so the presence of a key is
     * what marks a row as checked. Putting the same position twice leaves the size unchanged.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>(INIT_NUM);
    /**
     * Grows by one for each row inflated in getView and is never cleared here, so it holds every
     * row layout the list has created.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * constructor
     *
     * @param context     context
     * @param currentFile the current file
     */
    LogAdapter(Context context, File[] currentFile) {
        mContext = context;
        mCurrentFiles = currentFile;
    }

    /**
     * if the list items show arrow or not
     *
     * @param isShowArrow true to show, false to not
     */
    public void setShowArrow(boolean isShowArrow) {
        mIsShowArrow = isShowArrow;
    }

    /**
     * record checked position
     *
     * @param location the checked position
     */
    public void setCheckPosition(int location) {
        selectMap.put(location, true);
    }

    /**
     * Clear all checked position info
     */
    public void clearCheckPosition() {
        // Clearing leaves every checkbox unchecked on the next getView, because getView tests only
        // for presence in the map.
        if (selectMap != null && selectMap.size() > 0) {
            selectMap.clear();
        }
    }

    /**
     * if all the file checked
     *
     * @return true checked all the files, false otherwise
     */
    public boolean isSelectAll() {
        // Compares only counts, not which positions are present: with three files and positions 0,
        // 1 and 2 recorded, the result is true.
        return mCurrentFiles.length == selectMap.size();
    }

    public Map<Integer, Boolean> getSelectMap() {
        // Returns the live map rather than a copy, so changes a caller makes show up in the next
        // getView.
        return selectMap;
    }

    public boolean getIsShowArrow() {
        return mIsShowArrow;
    }

    public void setIsShowArrow(boolean isShowArrow) {
        // Writes the same flag as setShowArrow.
        mIsShowArrow = isShowArrow;
    }

    public void setCurrentFile(File[] currentFile) {
        // Replaces only the array. Positions already in the select map are kept and will mark the
        // same row numbers in the new array.
        mCurrentFiles = currentFile;
    }

    public File[] getCurrentFile() {
        return mCurrentFiles;
    }

    @Override
    public int getCount() {
        // The array must be set before the list asks for rows; an empty array gives zero rows.
        return mCurrentFiles.length;
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mCurrentFiles.length) {
            return mCurrentFiles[position];
        } else {
            // return null when there is no data found in the file list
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_data_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_data_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_log_icon);
            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            viewHolder.mDivider = convertView.findViewById(R.id.list_divider);
            // Only first inflations reach this line, so recycled rows are not added twice.
            mMarginsUpdateGroupViewList.add(convertView.findViewById(R.id.data_list_item_layout));
            convertView.setTag(viewHolder);
        } else {
            viewHolder =(ViewHolder)convertView.getTag();
        }
        // A true flag shows the checkbox and hides the arrow, and false does the opposite, so each
        // row shows exactly one of the two.
        if (mIsShowArrow) {
            viewHolder.ivArrow.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Both branches set the state explicitly, because a recycled row still carries the checked
        // state of the position it showed before.
        if (selectMap.containsKey(position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        if (position >= 0 && position < mCurrentFiles.length) {
            viewHolder.textView.setText(mCurrentFiles[position].getName());
            // A name ending in the suffix gets the compressed icon even if it is a directory.
            // Otherwise directories get the folder icon and all other files get the text icon.
            if (mCurrentFiles[position].getName().endsWith(FILE_ZIP)) {
                viewHolder.ivIcon.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.feedback_compress_file));
            } else {
                if (mCurrentFiles[position].isDirectory()) {
                    viewHolder.ivIcon.setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.feedback_file_dir));
                } else {
                    viewHolder.ivIcon.setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.feedback_file_txt));
                }
            }
        }
        // add divider line in list except at last item
        viewHolder.mDivider.setVisibility(position != (getCount() - 1) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    public static class ViewHolder {
        TextView textView;
        CheckBox checkBox;
        ImageView ivIcon;
        ImageView ivArrow;
        View mDivider;
    }
}
