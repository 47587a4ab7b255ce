/*
 * Shows FieldDetectionItem rows in a list. newView inflates a row, caches its title, status icon,
 * progress spinner and divider in a DetectionItemHolder stored as the view tag, and records the
 * row's container group. bindView later reads that holder back and fills it from the item at the
 * position. onRefresh swaps in a new list. Each item's detection status chooses between a failed
 * or finished icon, a spinner, or nothing. The title color is a theme color resolved once in the
 * constructor, or gray for items marked as not detected.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.ui.adapter.CommonAdapter;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * FieldDetectionAdapter
 *
 */
public class FieldDetectionAdapter extends CommonAdapter<FieldDetectionItem> {

    private static final String TAG = "FieldDetectionAdapter";

    /**
     * Initial capacity only; the list grows past ten entries as more rows are inflated.
     */
    private static final int LIST_SIZE = 10;

    private int mTextColor;

    /**
     * Container groups of inflated rows, appended in newView and handed out by
     * getMarginsUpdateGroupViewList; nothing here removes entries.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * constructor
     * @param context context
     * @param inflater LayoutInflater
     */
    public FieldDetectionAdapter(@NonNull Context context, LayoutInflater inflater) {
        super(context, inflater);
        Resources resources = getResources();
        // The primary text color is read from a drawable resolved against the context theme; if
        // that drawable is not a ColorDrawable, mTextColor keeps its default value of 0.
        Drawable drawColor = resources.getDrawable(R.drawable.attr_text_color_primary,context.getTheme());
        if(drawColor instanceof ColorDrawable){
            ColorDrawable colorDrawable = (ColorDrawable)drawColor;
            mTextColor = colorDrawable.getColor();
        }
    }

    /**
     * on Refresh
     * @param list List
     */
    public void onRefresh(@NonNull List<FieldDetectionItem> list) {
        swapData(list);
    }

    @Override
    protected View newView(int position, ViewGroup root, FieldDetectionItem data) {
        View item = mInflater.inflate(R.layout.field_detect_item_layout, root, false);
        DetectionItemHolder holder = new DetectionItemHolder();
        holder.mStatus = item.findViewById(R.id.field_detect_status);
        holder.mTitle = item.findViewById(R.id.field_detect_item_title);
        holder.mProcessBar = item.findViewById(R.id.progress_small_Inverse);
        holder.mView = item.findViewById(R.id.field_list_divider);
        // Every call appends, so the list holds one container per row view ever created, not per
        // item currently shown.
        mMarginsUpdateGroupViewList.add(item.findViewById(R.id.field_detect_item_container));
        item.setTag(holder);
        return item;
    }

    @Override
    protected void bindView(int position, View convertView, FieldDetectionItem data) {
        // A view whose tag is not a DetectionItemHolder is returned without being bound.
        Object object = convertView.getTag();
        if (!(object instanceof DetectionItemHolder)) {
            return;
        }
        DetectionItemHolder holder = (DetectionItemHolder)object;
        // Title and status come from the adapter's own list at this position, not from the data
        // argument.
        holder.mTitle.setText(mList.get(position).getTitleName());
        int status = mList.get(position).getDetectStatus();
        setDetectionStatus(holder.mStatus, holder.mProcessBar, status);
        // Items that will not be detected get a gray title; all other statuses use the theme color
        // read in the constructor.
        if(status == FieldDetectionItem.STAT_DETECT_NA) {
            holder.mTitle.setTextColor(Color.GRAY);
        } else {
            holder.mTitle.setTextColor(mTextColor);
        }
        // The divider under the last row is hidden; with five items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        holder.mView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    private void handleDetecting(ImageView imageView, ProgressBar progressBar) {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * FAILED and SUCCEED show their icon and hide the spinner, DETECTING shows only the spinner,
     * and IDLE and DETECT_NA hide both. Any other value leaves the views as they were. A null icon
     * view is logged and nothing changes.
     */
    private void setDetectionStatus(ImageView imageView, ProgressBar progressBar, int status) {
        if (imageView == null) {
            Log.e(TAG, "imageView is null");
            return;
        }
        switch (status) {
            case FieldDetectionItem.STAT_FAILED:
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.field_status_failed);
                break;
            case FieldDetectionItem.STAT_DETECTING:
                handleDetecting(imageView, progressBar);
                break;
            case FieldDetectionItem.STAT_SUCCEED:
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.field_check_finish);
                break;
            case FieldDetectionItem.STAT_IDLE:
            case FieldDetectionItem.STAT_DETECT_NA:
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    /**
     * Per-row view cache stored as the row's tag, so bindView avoids repeated findViewById
     * lookups.
     */
    private static class DetectionItemHolder {
        TextView mTitle; //field_detect_item_title

        ProgressBar mProcessBar;

        ImageView mStatus; // field_detect_status

        View mView;
    }
}
