/*
 * Builds the rows of the detection list on top of CommonAdapter by overriding its newView and
 * bindView hooks. newView inflates a row, stores a holder for the title, progress bar and finish
 * image in the view's tag, and records the row's item_info_container for callers that later adjust
 * margins. bindView reads the record at that position and shows either the spinner or the finish
 * image through setStatus. mIsProgressStatus acts as a switch across all rows that can hide the
 * spinner even for items still in progress.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.records.DetectionRecord;

import java.util.ArrayList;
import java.util.List;

public class DetectionAdapter extends CommonAdapter<DetectionRecord> {
    private static final int LIST_SIZE = 10;

    /**
     * One container is added for every inflated row and nothing here ever removes them; 10 is only
     * the starting capacity.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * Starts as true, so in-progress rows show the spinner until setIsProgressBarStatus(false) is
     * called.
     */
    private boolean mIsProgressStatus = true;

    public DetectionAdapter(Context context, LayoutInflater mInflater) {
        super(context, mInflater);
    }

    @Override
    protected View newView(int position, ViewGroup viewGroup, DetectionRecord item) {
        View convertView = mInflater.inflate(R.layout.detection_item_layout, viewGroup, false);
        DetectionItemHolder detectionItemHolder = new DetectionItemHolder();
        detectionItemHolder.mTitle = convertView.findViewById(R.id.self_detect_item_title);
        detectionItemHolder.mIndicator = convertView.findViewById(R.id.self_detect_item_progress_Inverse);
        detectionItemHolder.mFinishImg = convertView.findViewById(R.id.self_detect_img_finish);
        // The divider is set only when the row is inflated, and only the first row hides it;
        // bindView does not change it.
        if (position == 0) {
            convertView.findViewById(R.id.group_divider).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.group_divider).setVisibility(View.VISIBLE);
        }
        convertView.setTag(detectionItemHolder);
        mMarginsUpdateGroupViewList.add(convertView.findViewById(R.id.item_info_container));
        return convertView;
    }

    @Override
    protected void bindView(int position, View view, DetectionRecord item) {
        // The range check skips negative positions before mList is read.
        if (0 > position || position > mList.size()) {
            return;
        }
        // The holder comes from the view's tag; if the tag is not a DetectionItemHolder, the row
        // is left as it is.
        DetectionItemHolder detectionItemHolder = Utils
            .safeTypeConvert(view.getTag(), DetectionItemHolder.class).orElse(null);
        if (NullUtil.isNull(detectionItemHolder)) {
            return;
        }
        detectionItemHolder.mTitle.setText(mList.get(position).getDisplayTitle());
        int status = mList.get(position).getStatus();
        setStatus(detectionItemHolder.mIndicator, detectionItemHolder.mTitle, status, detectionItemHolder.mFinishImg);
    }

    /**
     * set progressBar status or image display
     *
     * @param indicator     indicator
     * @param title         title
     * @param status        status
     * @param finishImg     finishImg
     */
    private void setStatus(ProgressBar indicator, TextView title, int status, ImageView finishImg) {
        // status 1: item is still being detected
        if (status == 1) {
            finishImg.setVisibility(View.GONE);
            if (!mIsProgressStatus) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        } else {
            // Any status other than 1 counts as finished: for example status 2 shows the finish
            // image and hides the spinner, while status 1 with the switch off hides both.
            finishImg.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * get mIsProgressStatus
     *
     * @return mIsProgressStatus
     */
    public boolean getProgressBarStatus() {
        return mIsProgressStatus;
    }

    /**
     * set mIsProgressStatus
     *
     * @param tag tag
     */
    public void setIsProgressBarStatus(boolean tag) {
        // notifyDataSetChanged makes the visible rows bind again, so the new spinner setting takes
        // effect at once.
        mIsProgressStatus = tag;
        notifyDataSetChanged();
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    private static class DetectionItemHolder {
        ProgressBar mIndicator;
        TextView mTitle;
        ImageView mFinishImg;
    }
}
