/*
 * Turns a flat list of detection records into a sectioned result screen: a summary head, a faulty
 * section with a repair row, a normal section, and a feedback footer when nothing failed. The
 * constructor sorts records by status into three buckets and rebuilds the caller's list with
 * marker records around them. getItemViewType maps each record's name to one of five layouts, and
 * onBindViewHolder dispatches on holder class to a display method. Clicks go to listeners that can
 * be set after construction and are checked for null at click time. Created views are kept so
 * updateAdapterView can later reset their widths and paddings.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.hihonor.hwdetectrepair.utils.ResourceUtils;
import com.huawei.uikit.widget.HwColumnLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The adapter of result detection.
 */
public class ResultDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ResultDetectionAdapter";

    /**
     * Names of the marker rows that adjustmentData inserts; getItemViewType matches record names
     * against these, and any other name is drawn as a detection item.
     */
    private static final String TITLE_TYPE_ERROR = "title_error";
    private static final String HEAD_TYPE = "head";
    private static final String TITLE_TYPE_OK = "title_ok";
    private static final String ITEM_TYPE = "item";
    private static final String REPAIR_TYPE = "repair";
    private static final String FEEDBACK_TYPE = "feedback";

    /**
     * If any self-detect result has this handle type, the head switches to the faulty icon.
     */
    private static final String CUSTOMER_REPAIR = "CustomerRepair";
    private static final int LIST_SIZE = 10;
    /**
     * Returned by ResourceUtils.findStringRes when no string resource matches a title, and by
     * getItemViewType for positions past the end.
     */
    private static final int INVALID_ID = -1;

    private final Context mContext;
    private final Map<String, DetectionResultFragment.DetectionResultItem> mIconMap;
    private final boolean mIsPhoneAssistant;
    /**
     * The sectioned display list, which is the caller's own list object after adjustmentData has
     * rebuilt it.
     */
    private List<DetectionRecord> mDatas;
    private List<SelfDetectResult> mSelfDetectResults;
    private OnItemRepairClickListener mRepairClickListener;
    private OnSkipReCheckClickListener mReCheckClickListener;
    private MyClickEvent mMyClickEvent;
    /**
     * These buckets are filled only in adjustmentData. They must be initialized here because field
     * initializers run before the constructor body, which calls adjustmentData.
     */
    private List<DetectionRecord> mErrorList = new ArrayList<>(LIST_SIZE);
    private List<DetectionRecord> mOkList = new ArrayList<>(LIST_SIZE);
    private List<DetectionRecord> mUncheckList = new ArrayList<>(LIST_SIZE);
    /**
     * Views whose padding FoldScreenUtils adjusts in updateAdapterView; bound item rows and three
     * footer sections are added here.
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Every view created in onCreateViewHolder, so updateAdapterView can reset each one to the
     * screen width.
     */
    private List<View> mItemViewList = new ArrayList<>(LIST_SIZE);

    /**
     * 构造方法
     *
     * @param context           Context对象
     * @param detectionRecords  ArrayList<DetectionRecord>对象
     * @param selfDetectResults ArrayList<SelfDetectResult>对象
     * @param iconMap           Map<String, DetectionResultFragment.DetectionResultItem>对象
     * @param isPhone           是否为手机管家
     */
    public ResultDetectionAdapter(Context context, ArrayList<DetectionRecord> detectionRecords,
                                  ArrayList<SelfDetectResult> selfDetectResults,
                                  Map<String, DetectionResultFragment.DetectionResultItem> iconMap, boolean isPhone) {
        this.mContext = context;
        // Rebuilds the passed list in place, so after construction the caller's list holds the
        // sectioned rows and no longer the raw records in their old order.
        this.mDatas = adjustmentData(detectionRecords);
        this.mSelfDetectResults = selfDetectResults;
        this.mIconMap = iconMap;
        this.mIsPhoneAssistant = isPhone;
    }

    /**
     * Status 3 goes to the error bucket, 2 to the ok bucket, and any other status to the unchecked
     * bucket, each in input order. The list is then refilled as head, error title, errors, repair,
     * ok title, ok records, unchecked records, feedback. For example, statuses 3, 2, 3, 0 give
     * head, title_error, both faulty records, repair, title_ok, the ok record and the unchecked
     * record, with no feedback row because an error exists. An empty input gives just head and
     * feedback.
     */
    private ArrayList<DetectionRecord> adjustmentData(ArrayList<DetectionRecord> detectionRecords) {
        for (DetectionRecord record : detectionRecords) {
            if (record.getStatus() == 3) {
                mErrorList.add(record);
            } else if (record.getStatus() == 2) {
                mOkList.add(record);
            } else {
                mUncheckList.add(record);
            }
        }
        // Clearing is done only after bucketing, because the buckets still hold the record
        // references that are added back below.
        detectionRecords.clear();
        // 1 class head
        detectionRecords.add(new DetectionRecord(HEAD_TYPE));
        // 2 class title
        if (mErrorList.size() > 0) {
            detectionRecords.add(new DetectionRecord(TITLE_TYPE_ERROR));
        }
        // 3 class item error
        detectionRecords.addAll(mErrorList);
        // 4 class repair
        if (mErrorList.size() > 0) {
            detectionRecords.add(new DetectionRecord(REPAIR_TYPE));
        }
        // DetectionRecord detection OK title
        if (mOkList.size() > 0 || mUncheckList.size() > 0) {
            // One normal-section title covers both ok and unchecked records, so it appears if
            // either bucket is non-empty.
            detectionRecords.add(new DetectionRecord(TITLE_TYPE_OK));
        }
        // 5 class item
        if (mOkList.size() > 0) {
            detectionRecords.addAll(mOkList);
        }
        if (mUncheckList.size() > 0) {
            detectionRecords.addAll(mUncheckList);
        }
        // 6 class feedback
        if (mErrorList.size() == 0) {
            // The feedback footer appears only when no record failed; when records fail, the
            // repair row is shown instead.
            detectionRecords.add(new DetectionRecord(FEEDBACK_TYPE));
        }
        return detectionRecords;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch also adds the new view to mItemViewList so later width updates reach it.
        // viewType values are the ItemType ordinals that getItemViewType returns.
        if (viewType == ItemType.RECYCLE_HEAD.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_detection_item_head, parent, false);
            mItemViewList.add(view);
            return new ViewHolderHead(view);
        } else if (viewType == ItemType.RECYCLE_TITLE.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_detection_item_title, parent, false);
            mItemViewList.add(view);
            return new ViewHolderTitle(view);
        } else if (viewType == ItemType.RECYCLE_ITEM.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_detection_item_content, parent, false);
            mItemViewList.add(view);
            return new ViewHolderItem(view);
        } else if (viewType == ItemType.RECYCLE_REPAIR.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_detection_need_repair, parent, false);
            mItemViewList.add(view);
            return new ViewHolderRepair(view);
        } else if (viewType == ItemType.FEED_BACK.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_bottom, parent, false);
            mItemViewList.add(view);
            return new ViewHolderFeedBack(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Negative positions are skipped; the display methods that read mDatas repeat their own
        // upper-bound check.
        if ((position < 0) || (mDatas.size() < position)) {
            return;
        }
        // Dispatch goes by holder class rather than by viewType, so each display method gets the
        // holder built for its layout.
        if (holder instanceof ViewHolderHead) {
            displayHeadView((ViewHolderHead) holder);
        } else if (holder instanceof ViewHolderTitle) {
            displayTitleView((ViewHolderTitle) holder, position);
        } else if (holder instanceof ViewHolderItem) {
            displayItemView((ViewHolderItem) holder, position);
        } else if (holder instanceof ViewHolderRepair) {
            displayRepairView((ViewHolderRepair) holder);
        } else if (holder instanceof ViewHolderFeedBack) {
            displayFeedbackView((ViewHolderFeedBack) holder);
        } else {
            Log.i(TAG, "unKnow view type");
        }
    }

    /**
     * Only wires the click, since the repair row has no record data to draw. The listener field is
     * read at click time, so a listener set after binding still receives clicks.
     */
    private void displayRepairView(ViewHolderRepair holder) {
        holder.tvNeedRepair.setOnClickListener(v -> {
            if (mRepairClickListener != null) {
                mRepairClickListener.onItemRepair();
            }
        });
    }

    /**
     * Either answer hides both answer layouts and swaps the prompt for the thanks text before
     * notifying. This state lives only in the holder's views, not in the adapter.
     */
    private void displayFeedbackView(ViewHolderFeedBack holder) {
        holder.mResolveLayout.setOnClickListener(v -> {
            setFeedBackViewState(holder, View.GONE, R.string.self_finish_thunks);
            if (mMyClickEvent != null) {
                mMyClickEvent.clickResolveItem();
            }
        });
        holder.mUnResolveLayout.setOnClickListener(v -> {
            setFeedBackViewState(holder, View.GONE, R.string.self_finish_thunks);
            if (mMyClickEvent != null) {
                mMyClickEvent.clickUnResolveItem();
            }
        });
    }

    private void setFeedBackViewState(ViewHolderFeedBack holder, int viewState, int feedbackResourceId) {
        holder.mUnResolveLayout.setVisibility(viewState);
        holder.mResolveLayout.setVisibility(viewState);
        holder.mFeedbackView.setText(feedbackResourceId);
    }

    /**
     * Draws one detection record: its localized title, an optional content line, a status marker
     * and a category icon. Each bound row view is also added to the padding list.
     */
    private void displayItemView(ViewHolderItem holder, int position) {
        if (position >= mDatas.size()) {
            return;
        }
        mPaddingUpdateViewList.add(holder.itemView);
        DetectionRecord detectionRecord = mDatas.get(position);
        String originTitle = detectionRecord.getOriginTitle();
        // The stored title is used as a resource key; when no resource matches, the raw title is
        // shown unchanged.
        int resId = ResourceUtils.findStringRes(originTitle);

        String title = originTitle;
        if (resId != INVALID_ID) {
            title = mContext.getString(resId);
        }
        int status = detectionRecord.getStatus();
        holder.mTitleTv.setText(title);
        String content = detectionRecord.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.mContentTv.setVisibility(View.GONE);
        } else {
            holder.mContentTv.setText(content);
            holder.mContentTv.setVisibility(View.VISIBLE);
        }
        // Status -1 shows a text marker instead of the end icon. Status 3 gets the bad icon, and
        // any other status, unchecked ones included, gets the good icon.
        if (status == -1) {
            holder.iconEnd.setVisibility(View.GONE);
            holder.mTvStatus.setVisibility(View.VISIBLE);
            holder.mTvStatus.setText(R.string.manual_initial_no);
        } else {
            holder.mTvStatus.setVisibility(View.GONE);
            holder.iconEnd.setVisibility(View.VISIBLE);
            int iconId = status == 3 ?
                    R.drawable.icon_bad_list_test : R.drawable.icon_good_list_test;
            holder.iconEnd.setImageResource(iconId);
        }
        String name = detectionRecord.getName();
        // The start icon comes from the icon map, keyed by record name. When the name is not in
        // the map, the ImageView is left as it was.
        if (mIconMap.containsKey(name)) {
            int drawableId = mIconMap.get(name).getmDrawableRes();
            holder.iconStart.setImageResource(drawableId);
        }
    }

    /**
     * Both title markers share one layout, and the marker name picks the text. Uppercasing with
     * Locale.ROOT keeps the result the same whatever the device locale's casing rules are.
     */
    private void displayTitleView(ViewHolderTitle holder, int position) {
        if (position >= mDatas.size()) {
            return;
        }
        String type = mDatas.get(position).getName();
        String okTitle = mContext.getResources().getString(R.string.manual_initial_normal).toUpperCase(Locale.ROOT);
        String errTitle = mContext.getResources().getString(R.string.manual_initial_faulty).toUpperCase(Locale.ROOT);
        // Any name other than title_ok, which here means title_error, gets the faulty heading.
        String title = TextUtils.equals(type, TITLE_TYPE_OK) ? okTitle : errTitle;
        holder.tvTitle.setText(title);
    }

    /**
     * Counts the self-detect results whose handle type is CustomerRepair. One or more selects the
     * faulty icon; zero selects the good icon and the normal-finish text. The count itself is
     * never shown.
     */
    private void displayHeadView(ViewHolderHead holder) {
        int count = 0;
        for (SelfDetectResult result : mSelfDetectResults) {
            if (result.getHandleType().equals(CUSTOMER_REPAIR)) {
                count += 1;
            }
        }
        if (count > 0) {
            holder.iconImage.setImageResource(R.drawable.icon_bad_result_test);

        } else {
            holder.iconImage.setImageResource(R.drawable.icon_good_result_test);
            holder.tvCount.setText(mContext.getResources().getString(R.string.dt_mmi_manual_finish_normal));
        }
        // In phone-assistant mode the restart button is hidden; otherwise it forwards clicks to
        // the skip-recheck listener.
        if (mIsPhoneAssistant) {
            holder.tvRestart.setVisibility(View.GONE);
        } else {
            holder.tvRestart.setOnClickListener(v -> {
                if (mReCheckClickListener != null) {
                    mReCheckClickListener.onSkipReCheck();
                }
            });
        }
    }

    /**
     * Maps a row in two steps: its name to a code from 0 to 5, then the code to an ItemType
     * ordinal. Title codes 1 and 2 both map to RECYCLE_TITLE. An unknown name falls through to
     * RECYCLE_ITEM, so any record whose name is not a marker gets the item layout. Positions past
     * the end return -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= mDatas.size()) {
            return INVALID_ID;
        }
        int type;
        switch (mDatas.get(position).getName()) {
            case HEAD_TYPE:
                type = 0;
                break;
            case TITLE_TYPE_ERROR:
                type = 1;
                break;
            case TITLE_TYPE_OK:
                type = 2;
                break;
            case ITEM_TYPE:
                type = 3;
                break;
            case REPAIR_TYPE:
                type = 4;
                break;
            case FEEDBACK_TYPE:
                type = 5;
                break;
            default:
                type = -1;
        }
        switch (type) {
            case 0:
                return ItemType.RECYCLE_HEAD.ordinal();
            case 1:
            case 2:
                return ItemType.RECYCLE_TITLE.ordinal();
            case 3:
                return ItemType.RECYCLE_ITEM.ordinal();
            case 4:
                return ItemType.RECYCLE_REPAIR.ordinal();
            case 5:
                return ItemType.FEED_BACK.ordinal();
            default:
                return ItemType.RECYCLE_ITEM.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置修复点击监听器
     *
     * @param listener OnItemRepairClickListener对象
     */
    public void setOnItemRepairClickListener(OnItemRepairClickListener listener) {
        mRepairClickListener = listener;
    }

    /**
     * 设置跳过重检监听事件
     *
     * @param reCheckClickListener OnSkipReCheckClickListener对象
     */
    public void setOnSkipReCheckClickListener(OnSkipReCheckClickListener reCheckClickListener) {
        mReCheckClickListener = reCheckClickListener;
    }

    /**
     * 动态更新View大小
     */
    public void updateAdapterView() {
        if (mItemViewList != null && mItemViewList.size() > 0) {
            for (View view : mItemViewList) {
                updateItemViewWidth(view);
            }
        }
        // Runs after the width pass, so FoldScreenUtils recomputes paddings for every collected
        // row and footer section.
        FoldScreenUtils.updateViewListPadding(mContext, mPaddingUpdateViewList);
    }

    /**
     * Changes only the width in the view's existing layout params, then reassigns them so the new
     * width is used on the next layout pass.
     */
    private void updateItemViewWidth(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = Utils.getScreenWidth(mContext);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 描述类型
     */
    public enum ItemType {
        /**
         * The ordinals double as RecyclerView view types, and both getItemViewType and
         * onCreateViewHolder use them, so reordering the constants keeps the two consistent.
         */
        RECYCLE_HEAD,
        RECYCLE_TITLE,
        RECYCLE_ITEM,
        RECYCLE_REPAIR,
        FEED_BACK
    }

    private class ViewHolderHead extends RecyclerView.ViewHolder {
        private final ImageView iconImage;
        private final TextView tvCount;
        private final Button tvRestart;

        private ViewHolderHead(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.id_icon);
            tvCount = itemView.findViewById(R.id.count_problem);
            tvRestart = itemView.findViewById(R.id.btn_restart);
        }
    }

    private class ViewHolderTitle extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        private ViewHolderTitle(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {
        private final ImageView iconStart;
        private final ImageView iconEnd;
        private final TextView mTitleTv;
        private final TextView mContentTv;
        private final TextView mTvStatus;

        private ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            iconStart = itemView.findViewById(R.id.icon_start);
            iconEnd = itemView.findViewById(R.id.icon_end);
            mTitleTv = itemView.findViewById(R.id.tv_item_title);
            mContentTv = itemView.findViewById(R.id.tv_item_content);
            mTvStatus = itemView.findViewById(R.id.tv_item_status);
        }
    }

    private class ViewHolderRepair extends RecyclerView.ViewHolder {
        private final TextView tvNeedRepair;

        private ViewHolderRepair(@NonNull View itemView) {
            super(itemView);
            tvNeedRepair = itemView.findViewById(R.id.tv_need_repair);
        }
    }

    /**
     * An inner class, not a static one, because its constructor uses the adapter's context and
     * padding list.
     */
    private class ViewHolderFeedBack extends RecyclerView.ViewHolder {
        private TextView mFeedbackView;
        private HwColumnLinearLayout mResolveLayout;
        private HwColumnLinearLayout mUnResolveLayout;
        private TextView mTvUserExperience;
        private HwColumnLinearLayout mLyUserExperience;

        /**
         * Sets the uppercase yes and no labels once when the holder is created, since binding
         * never touches them.
         */
        private ViewHolderFeedBack(@NonNull View itemView) {
            super(itemView);
            TextView tvEndNo = itemView.findViewById(R.id.tv_end_no);
            TextView tvEndYes = itemView.findViewById(R.id.tv_end_yes);
            String endNo = mContext.getString(R.string.self_end_no).toUpperCase(Locale.ROOT);
            String endYes = mContext.getString(R.string.self_end_yes).toUpperCase(Locale.ROOT);
            tvEndNo.setText(endNo);
            tvEndYes.setText(endYes);
            mResolveLayout = itemView.findViewById(R.id.resolvelayout);
            mUnResolveLayout = itemView.findViewById(R.id.unresolvelayout);
            mFeedbackView = itemView.findViewById(R.id.bottom_feedback);
            mTvUserExperience = itemView.findViewById(R.id.tv_user_experience);
            mLyUserExperience = itemView.findViewById(R.id.ly_user_experience);

            // These three footer sections join the padding list so updateAdapterView also adjusts
            // them; setRingBorder gives them their initial border padding.
            mPaddingUpdateViewList.add(itemView.findViewById(R.id.ly_user_experience));
            mPaddingUpdateViewList.add(itemView.findViewById(R.id.bottom_feedback));
            mPaddingUpdateViewList.add(itemView.findViewById(R.id.bottom_end));
            setRingBorder(itemView);
        }

        private void setRingBorder(View view) {
            BorderUiUtils.setViewPadding(view.findViewById(R.id.ly_user_experience));
            BorderUiUtils.setViewPadding(view.findViewById(R.id.bottom_feedback));
            BorderUiUtils.setViewPadding(view.findViewById(R.id.bottom_end));
        }
    }

    /**
     * 修复点击监听器
     */
    public interface OnItemRepairClickListener {
        /**
         * 修复事件
         */
        void onItemRepair();
    }

    /**
     * 跳过重检监听器
     */
    public interface OnSkipReCheckClickListener {
        /**
         * 跳过重检事件
         */
        void onSkipReCheck();
    }

    /**
     * 设置点击事件
     *
     * @param myClickEvent MyClickEvent对象
     */
    public void setMyClickEvent(MyClickEvent myClickEvent) {
        mMyClickEvent = myClickEvent;
    }

    /**
     * MyClickEvent接口
     */
    public interface MyClickEvent {
        /**
         * 已解决事件
         */
        void clickResolveItem();

        /**
         * 未解决事件
         */
        void clickUnResolveItem();
    }
}
