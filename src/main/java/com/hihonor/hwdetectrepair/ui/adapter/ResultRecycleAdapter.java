/*
 * Drives a RecyclerView that shows detection results as typed cards: a header, a grouped repair
 * card, major and minor tips, auto-repair rows under a one-key optimize button, manual-repair
 * rows, an introduction row and a feedback footer. The constructor rewrites the caller's list in
 * place, inserting synthetic rows and folding CustomerRepair items into one group row, then takes
 * the checked AutoRepair rows as the starting optimize selection. Each row's handle type string
 * picks an ItemType ordinal, which picks the layout and holder, and binding is dispatched on the
 * holder's class. Optimize results arrive through updateViewAfterOptimized, which changes the
 * matching row's state string and redraws it with a payload so only its status views change.
 * Clicks go to a MyClickEvent supplied by the owner, and updateAdapterView re-applies widths and
 * fold-screen padding to views collected as holders were created.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.SharedPreferencesUtil;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.TextLinkMovementMethod;
import com.hihonor.hwdetectrepair.utils.FaultDesFormatUtils;
import com.hihonor.hwdetectrepair.utils.UserExperienceUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.huawei.uikit.widget.HwColumnLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * the ResultRecycleAdapter of test result
 *
 */
public class ResultRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * RECYCLE_VIEW_ITEM_TYPE
     */
    public enum ItemType {
        // Head
        RECYCLE_VIEW_ITEM_TYPE_HEAD,

        // CustomerRepair
        RECYCLE_VIEW_ITEM_TYPE_CUSTOMER_REPAIR,

        // Major Tip
        RECYCLE_VIEW_ITEM_TYPE_MAJOR_TIP,

        // minor tip
        RECYCLE_VIEW_ITEM_TYPE_MINOR_TIP,

        // auto repair
        RECYCLE_VIEW_ITEM_TYPE_AUTO_REPAIR,

        // manual repair
        RECYCLE_VIEW_ITEM_TYPE_MANUAL_REPAIR,

        // last item
        RECYCLE_VIEW_ITEM_TYPE_BOTTOM,

        // OneKey Optimize item
        RECYCLE_VIEW_ITEM_TYPE_ONE_KEY_OPTIMIZE,

        // introduction item
        RECYCLE_VIEW_ITEM_TYPE_INTRODUCTION
    }

    /**
     * Sentinel for "no matching index", returned by getIndexByDatas and getListIndex; judgeTvClick
     * also starts from it, so unknown click codes reach the log-only branch.
     */
    private static final int DEFAULT_INDEX = -1;

    /**
     * Offset used by isLastItemOnBottom: adjustmentData always appends the Bottom row last, so
     * size minus 2 is the last content row just above the footer.
     */
    private static final int IS_LAST_ITEM_ON_BOTTOM2 = 2;

    private static final String TAG = "ResultRecycleAdapter";

    /**
     * Handle type strings stored in each CheckResultItem; the switch in getItemViewType compares
     * them exactly, while adjustmentData and the update methods compare some of them ignoring
     * case.
     */
    private static final String FIRST_TYPE = "CustomerRepair";

    private static final String SECOND_TYPE = "MajorTip";

    private static final String THREE_TYPE = "MinorTip";

    private static final String FOUR_TYPE = "AutoRepair";

    private static final String FIVE_TYPE = "ManualRepair";

    // 末尾项
    private static final String SIX_TYPE = "Bottom";

    private static final String SEVEN_TYPE = "Optimize";

    private static final String EIGHT_TYPE = "Introduction";

    // 优化状态
    public static final String OPTIMIZED_ING = "optimized_ing";

    /**
     * Finished state: changeStatusUi hides the checkbox and progress bar and shows the done icon
     * and text.
     */
    public static final String OPTIMIZED_SUCCESS = "optimized_success";

    /**
     * Not-yet-optimized state: the checkbox shows again. Failure, unsupported and unknown results
     * all return a row here, and any checkbox toggle resets a row to it.
     */
    public static final String OPTIMIZED_NO = "optimized_no";

    /**
     * Codes held in a row's clickMore field: 1 opens settings, 2 dials, 3 shows suggestions. Code
     * 0 or an empty value hides the action button. judgeClickMore and judgeTvClick both read these
     * codes.
     */
    private static final String QUICK_SETTING = "1";

    private static final String GO_TO_CALL = "2";

    private static final String VIEW_SUGGESTION = "3";

    private static final String NO_CLICK_BUTTON = "0";

    // 修复结果类型
    private static final String REPAIR_RESULT_SUCCESS = "succ";

    /**
     * Together with the strings true and false, these result codes choose the success or failure
     * branch in updateViewAfterOptimized.
     */
    private static final String REPAIR_RESULT_FAILURE = "fail";

    /**
     * Shared-preferences file and key that generateFaultsUri reads the check id from; when no
     * value is stored the read falls back to an empty string.
     */
    private static final String COUNT_FAULT = "count_fault";

    /**
     * Marker passed to notifyItemChanged for partial rebinds. Only its presence matters: the
     * payload overload of onBindViewHolder checks that the list is non-empty and never reads the
     * value.
     */
    private static final String OPTIMIZE_PAYLOADS = "optimze_payloads";

    private static final String TRANSACTION_ID = "transaction_id";

    /**
     * Start of the repair link. generateFaultsUri appends the comma-joined fault ids, then
     * SPLICE_CHECK_ID_STRING, then the stored check id.
     */
    private static final String HW_PHONE_SERVICE = "honorphoneservice://dispatchapp/repair?checkitem=";

    private static final String SPLICE_CHECK_ID_STRING = "&checkId=";

    /**
     * Handle type of the synthetic header row. getItemViewType also returns the header ordinal, 0,
     * for any handle type it does not list.
     */
    private static final String ZERO_TYPE = "Head";

    /**
     * Initial capacity for the lists built here; the lists still grow past it.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Initial capacity for the builders in generateFaultsId and generateFaultsUri.
     */
    private static final int STRING_BUILDER_SIZE = 16;

    private static final double EMUI_VERSION_P = 9.1;

    /**
     * A row whose getCheckedState() equals this value starts out ticked for one-key optimize.
     */
    private static final int STATE_OPTIMIZATION_CHECKED = 0;

    private Context mContext;

    /**
     * Rows after adjustmentData. This is the very list the caller passed in, so every position
     * used here refers to that mutated list.
     */
    private List<CheckResultItem> mDataList;

    /**
     * Rows currently ticked for one-key optimize. It is seeded from the preselected AutoRepair
     * rows and edited by each row's checkbox listener.
     */
    private List<SelfDetectResult> mSelectedItemLists;

    // 自动修复条目
    private List<SelfDetectResult> mAutoRepairItemLists;

    /**
     * Holder of the most recently created one-key optimize row. updatAutoFinished reaches the
     * button through it, so that row must have been created before the call.
     */
    private ViewHolderOneKeyOptimize mOptimizeViewHolder;

    private TextView mProblemView;

    /**
     * Whether the header shows its restart text. It is read each time updateHeadTitleUi runs,
     * which happens on header bind and on each first-time success.
     */
    private boolean mIsCanRestart = false;

    private TextView mRestartTv;

    /**
     * Gate for the one-key optimize button. It is cleared once a batch is handed to the callback,
     * and updatAutoFinished sets it again while some preselected auto-repair rows still lack a
     * counted success.
     */
    private boolean mIsBtnCanClick = true;

    /**
     * When true and a header is shown, the repair card's button opens the service page instead of
     * starting a repair with the fault list.
     */
    private boolean mIsStartFromSupportService;

    /**
     * Set on the first repair-card bind so fault children are added to its container only once;
     * without it, each rebind would append another copy of every fault view.
     */
    private boolean mIsViewHolderBind = false;

    /**
     * Faults grouped under the CustomerRepair card. They are captured on first bind and later
     * turned into the repair link.
     */
    private List<CheckResultItem> mNeedCustomFaults;

    /**
     * Repair ids whose success has already been counted. A repeated success report for the same id
     * therefore decrements mFaultCount only once.
     */
    private List<String> mOptimizedRepairIds = new ArrayList<String>(LIST_SIZE);

    /**
     * Root views of every created holder; updateAdapterView resets each one's width to the screen
     * width.
     */
    private List<View> mItemViewList = new ArrayList<View>(LIST_SIZE);

    /**
     * Views that get the default fold-screen padding. Holder constructors add to it, and so does
     * displayRepairView for titled fault rows.
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<View>(LIST_SIZE);

    /**
     * Views that get maximum start padding with default end padding; only the auto-repair row
     * layout is added here.
     */
    private List<View> mPaddingUpdateUncommonViewList = new ArrayList<View> (LIST_SIZE);

    /**
     * Fault count taken from the caller's list before any synthetic rows are added. Each counted
     * success lowers it by one, and zero switches the header to the good icon.
     */
    private int mFaultCount;

    private boolean mIsShowHeader;

    /**
     * Header icon, set by the ViewHolderHead constructor; updateHeadTitleUi dereferences it, so a
     * header holder must exist before that method runs.
     */
    private ImageView mFaceImage;

    // 点击事件
    private MyClickEvent mMyClickEvent;

    /**
     *接口回调
     * 列表项点击事件
     *
     */
    public interface MyClickEvent {
        /**
         * Fired when a row's action button carries code 1.
         */
        void clickSettingItem(SelfDetectResult data);

        /**
         * Fired when a row's action button carries code 2.
         */
        void clickToDial(SelfDetectResult data);

        /**
         * Fired when a row's action button carries code 3.
         */
        void clickViewSuggestion(SelfDetectResult data);

        /**
         * Receives the ticked rows that were still not optimized. Those rows have already been
         * switched to the optimizing state in the UI.
         */
        void clickOptimizeItem(List<SelfDetectResult> data);

        /**
         * Receives the footer text view after it has switched to the thanks text.
         */
        void clickResolveItem(TextView feedBackView);

        /**
         * Fired after the footer hides its buttons and shows the thanks text.
         */
        void clickUnResolveItem();

        void clickRepairItem();

        /**
         * Fired when the header's restart text is tapped, if a callback is set.
         */
        void restartDetect();
    }

    /**
     * set click callback
     * @param myClickEvent
     */
    public void setMyClickEvent(MyClickEvent myClickEvent) {
        mMyClickEvent = myClickEvent;
    }

    /**
     * set the whether is can restart
     * @param isCanRestart
     */
    public void setCanRestart(boolean isCanRestart) {
        mIsCanRestart = isCanRestart;
    }

    /**
     * ResultRecycleAdapter constructed method
     * @param context
     * @param data
     * @param isShowHeader
     * @param isStartFromSupportService
     */
    public ResultRecycleAdapter(Context context, List<CheckResultItem> data,
        boolean isShowHeader, boolean isStartFromSupportService) {
        // The count is taken before adjustmentData runs, because that call adds header,
        // introduction, optimize and bottom rows to this same list.
        mFaultCount = data.size();
        mIsShowHeader = isShowHeader;
        // Mutates the caller's list in place and keeps that list as the adapter data.
        mDataList = adjustmentData(data);
        mContext = context;
        // Must come after mDataList is assigned, because the selection is built by scanning it;
        // the same call also fills mAutoRepairItemLists.
        mSelectedItemLists = getSelectOptimizationItem();
        mIsStartFromSupportService = isStartFromSupportService;
    }

    /**
     * viewholder for ViewHolderRepair layout
     *
     */
    private static class ViewHolderRepair extends RecyclerView.ViewHolder {
        private Button mRepairView;

        private LinearLayout mFaults;

        private LinearLayout mCardLayout;

        private View mSpace;

        /**
         * Declared static. Unlike the other holders it adds nothing to the adapter's padding lists
         * and only pads its card layout.
         */
        private ViewHolderRepair(View view) {
            super(view);
            mRepairView = view.findViewById(R.id.sim_button);
            mFaults = view.findViewById(R.id.lly_faults);
            mCardLayout = view.findViewById(R.id.card_layout);
            // Spacer under the card; displayRepairView hides it when this card is the last content
            // row.
            mSpace = view.findViewById(R.id.space_bottom_repair_item);
            // 设置边距
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.card_layout);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    private class ViewHolderHead extends RecyclerView.ViewHolder {
        /**
         * Stores the header views in adapter fields, where updateHeadTitleUi reads them; each new
         * header holder overwrites the earlier references.
         */
        private ViewHolderHead(View view) {
            super(view);
            mProblemView = view.findViewById(R.id.count_problem);
            mFaceImage = view.findViewById(R.id.id_icon_testing_bad);
            mRestartTv = view.findViewById(R.id.tv_restart);
            // Border padding is applied only when headers are shown. This holder can also be
            // created for rows with an unlisted handle type, since those map to view type 0.
            if (mIsShowHeader) {
                setRingBorder(view);
            }
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.top_layout);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    /**
     * viewholder for ViewHolderMajorTip layout
     *
     */
    private class ViewHolderMajorTip extends RecyclerView.ViewHolder {
        private View mTopBlankView;

        private View mTopMarginView;

        private TextView mTitleTextView;

        private TextView mContentTextView;

        private Button mMajorTipTextView;

        private ImageView mWarningImage;

        private View mBottomBlankView;

        private ViewHolderMajorTip(View view) {
            super(view);
            mTopBlankView = view.findViewById(R.id.top_bank_space);
            mTopMarginView = view.findViewById(R.id.top_margin_space);
            mTitleTextView = view.findViewById(R.id.sim_title);
            mContentTextView = view.findViewById(R.id.sim_content);
            mMajorTipTextView = view.findViewById(R.id.button_major_tip);
            mWarningImage = view.findViewById(R.id.imageView);
            mBottomBlankView = view.findViewById(R.id.bottom_bank_space);
            // Registering the suggestion layout here lets later updateAdapterView calls pad it for
            // fold screens.
            mPaddingUpdateViewList.add(view.findViewById(R.id.lly_major_sgt));
            // 设置边距
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.top_margin_space);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    /**
     * viewholder for ViewHolderOptimize layout
     *
     */
    private class ViewHolderOptimize extends RecyclerView.ViewHolder {
        private TextView mTipView;

        private TextView mDescTextView;

        private TextView mContentTextView;

        private CheckBox mCheckBox;

        private ImageView mImageView;

        private ProgressBar mProgressBar;

        private View mBottomLine;

        private ViewHolderOptimize(View view) {
            super(view);
            mTipView = view.findViewById(R.id.optimized_tv);
            mDescTextView = view.findViewById(R.id.title_tv);
            mContentTextView = view.findViewById(R.id.content_tv);
            mCheckBox = view.findViewById(R.id.checkbox);
            mImageView = view.findViewById(R.id.checkbox_img);
            mProgressBar = view.findViewById(R.id.optimizing_progress_bar);
            mBottomLine = view.findViewById(R.id.line_optimized_item);
            // Goes to the uncommon list, so fold-screen updates give this layout maximum start
            // padding instead of the default.
            mPaddingUpdateUncommonViewList.add(view.findViewById(R.id.result_item_second_layout));
            // 设置边距
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.result_item_second_layout);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    /**
     * viewholder for ViewHolderOneKeyOptimize layout
     *
     */
    private class ViewHolderOneKeyOptimize extends RecyclerView.ViewHolder {
        private Button mOptimizingView;

        private ViewHolderOneKeyOptimize(View view) {
            super(view);
            mOptimizingView = view.findViewById(R.id.youhua_button);
            // Its first-item layout joins the default padding list; the button is enabled and
            // disabled by the optimize flow.
            mPaddingUpdateViewList.add(view.findViewById(R.id.layout_first_item));
            // 设置边距
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.layout_first_item);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    /**
     * viewholder for ViewHolderMinorTip layout
     *
     */
    private class ViewHolderMinorTip extends RecyclerView.ViewHolder {
        private Button mSetTextView;

        private TextView mSetTitleTextView;

        private TextView mSetContentView;

        private View mBottomLine;

        private ViewHolderMinorTip(View view) {
            super(view);
            mSetTextView = view.findViewById(R.id.start_set_button);
            mSetTitleTextView = view.findViewById(R.id.setting_title);
            mSetContentView = view.findViewById(R.id.setting_content);
            mBottomLine = view.findViewById(R.id.line_minor_tip);
            // Registered so updateAdapterView pads it for fold screens; ViewHolderManualRepair
            // registers a view with the same id from its own layout.
            mPaddingUpdateViewList.add(view.findViewById(R.id.third_catgory));
            // 设置边距
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.third_catgory);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    /**
     * viewholder for ViewHolderManualRepair layout
     *
     */
    private class ViewHolderManualRepair extends RecyclerView.ViewHolder {
        private Button mSetTextView;

        private TextView mSetTitleTextView;

        private TextView mSetContentView;

        private View mLineBottom;

        private ViewHolderManualRepair(View view) {
            super(view);
            mSetTextView = view.findViewById(R.id.start_set_button);
            mSetTitleTextView = view.findViewById(R.id.setting_title);
            mSetContentView = view.findViewById(R.id.setting_content);
            mLineBottom = view.findViewById(R.id.line_manual_repair_item);
            mPaddingUpdateViewList.add(view.findViewById(R.id.third_catgory));
            // 设置边框
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.third_catgory);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    private class ViewHolderIntroduction extends RecyclerView.ViewHolder {
        private TextView mIntroduction;

        private ViewHolderIntroduction(View view) {
            super(view);
            mIntroduction = view.findViewById(R.id.tv_introduction);
            // The padding list receives the outer introduction layout, while the border padding
            // goes on the text view inside it.
            mPaddingUpdateViewList.add(view.findViewById(R.id.introduction_layout));
            // 设置边框
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView = view.findViewById(R.id.tv_introduction);
            BorderUiUtils.setViewPadding(borderView);
        }
    }

    private class ViewHolderBottom extends RecyclerView.ViewHolder {
        private HwColumnLinearLayout mResolveLayout;

        private HwColumnLinearLayout mUnResolveLayout;

        private TextView mFeedbackView;

        private TextView mTvUserExperience;

        private HwColumnLinearLayout mLyUserExperience;

        private ViewHolderBottom(View view) {
            super(view);
            TextView endNoView = view.findViewById(R.id.tv_end_no);
            TextView endYesView = view.findViewById(R.id.tv_end_yes);
            // Yes and No captions are upper-cased with the root locale, so the result does not
            // depend on the device locale's case rules.
            String endNoStr = mContext.getString(R.string.self_end_no).toUpperCase(Locale.ROOT);
            String endYesStr = mContext.getString(R.string.self_end_yes).toUpperCase(Locale.ROOT);
            endNoView.setText(endNoStr);
            endYesView.setText(endYesStr);
            mResolveLayout = view.findViewById(R.id.resolvelayout);
            mUnResolveLayout = view.findViewById(R.id.unresolvelayout);
            // A Button that is never attached supplies its default background drawable, which both
            // feedback layouts then use as their own background.
            Button bt = new Button(mContext);
            bt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable background = bt.getBackground();
            mResolveLayout.setBackground(background);
            mUnResolveLayout.setBackground(background);
            mFeedbackView = view.findViewById(R.id.bottom_feedback);
            mTvUserExperience = view.findViewById(R.id.tv_user_experience);
            mLyUserExperience = view.findViewById(R.id.ly_user_experience);
            // All three footer sections are registered for fold-screen padding and also receive
            // border padding below.
            mPaddingUpdateViewList.add(view.findViewById(R.id.ly_user_experience));
            mPaddingUpdateViewList.add(view.findViewById(R.id.bottom_feedback));
            mPaddingUpdateViewList.add(view.findViewById(R.id.bottom_end));
            // 设置边框
            setRingBorder(view);
        }

        /**
         * setRingBorder
         * @param view
         */
        private void setRingBorder(View view) {
            View borderView1 = view.findViewById(R.id.ly_user_experience);
            BorderUiUtils.setViewPadding(borderView1);
            View borderView2 = view.findViewById(R.id.bottom_feedback);
            BorderUiUtils.setViewPadding(borderView2);
            View borderView3 = view.findViewById(R.id.bottom_end);
            BorderUiUtils.setViewPadding(borderView3);
        }
    }

    /**
     * Maps each ItemType ordinal to a layout and a holder, and records each root view for width
     * updates. Every layout except the header is inflated without a parent. An unlisted view type
     * is only logged and yields no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder");
        if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_HEAD.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_top, parent, false);
            mItemViewList.add(view);
            return new ViewHolderHead(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_CUSTOMER_REPAIR.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_repairing, null, true);
            mItemViewList.add(view);
            return new ViewHolderRepair(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_MAJOR_TIP.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_sim_type, null, true);
            mItemViewList.add(view);
            return new ViewHolderMajorTip(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_MINOR_TIP.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_minor_tip, null, true);
            mItemViewList.add(view);
            return new ViewHolderMinorTip(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_AUTO_REPAIR.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_second, null, true);
            mItemViewList.add(view);
            return new ViewHolderOptimize(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_MANUAL_REPAIR.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_three, null, true);
            mItemViewList.add(view);
            return new ViewHolderManualRepair(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_BOTTOM.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_bottom, null, true);
            mItemViewList.add(view);
            return new ViewHolderBottom(view);
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_ONE_KEY_OPTIMIZE.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_first, null, true);
            mItemViewList.add(view);
            // Kept so updatAutoFinished can re-enable this button after results come back.
            mOptimizeViewHolder = new ViewHolderOneKeyOptimize(view);
            return mOptimizeViewHolder;
        } else if (viewType == ItemType.RECYCLE_VIEW_ITEM_TYPE_INTRODUCTION.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.result_item_introduction, null, true);
            mItemViewList.add(view);
            return new ViewHolderIntroduction(view);
        } else {
            Log.i(TAG, "unKnow view type");
            return null;
        }
    }

    /**
     * Full bind. Only positions inside mDataList are drawn. The holder's class, fixed by
     * onCreateViewHolder from the row's type, decides which display method runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= 0 && position < mDataList.size()) {
            Log.i(TAG, "onBindViewHolder position:" + position + " Data:" + mDataList.get(position).toString());
            if (holder instanceof ViewHolderHead) {
                displayHeadView((ViewHolderHead) holder);
            } else if (holder instanceof ViewHolderRepair) {
                displayRepairView((ViewHolderRepair) holder, position);
            } else if (holder instanceof ViewHolderMajorTip) {
                displayMajorTipView((ViewHolderMajorTip) holder, position);
            } else if (holder instanceof ViewHolderOneKeyOptimize) {
                displayOneKeyOptimizeView((ViewHolderOneKeyOptimize) holder);
            } else if (holder instanceof ViewHolderOptimize) {
                displayOptimizedItemView((ViewHolderOptimize) holder, position);
            } else if (holder instanceof ViewHolderMinorTip) {
                displayMinorTipView((ViewHolderMinorTip) holder, position);
            } else if (holder instanceof ViewHolderManualRepair) {
                displayManualRepairView((ViewHolderManualRepair) holder, position);
            } else if (holder instanceof ViewHolderBottom) {
                displayBottomView((ViewHolderBottom) holder);
            } else if (holder instanceof ViewHolderIntroduction) {
                TextView tvIntroduction = ((ViewHolderIntroduction) holder).mIntroduction;
                // The introduction row always shows the same fixed string resource.
                tvIntroduction.setText(R.string.self_result_optimize_seting);
            } else {
                Log.i(TAG, "unKonw holder type");
            }
        }
    }

    /**
     * Partial bind. Any non-empty payload list refreshes only the optimize status views. An empty
     * list goes to the RecyclerView default, which calls the full two-argument bind above.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            changeUiByOptimze(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Returns 0, the header ordinal, when the position is out of range or the handle type is not
     * listed. Example: a row of type AutoRepair gives ordinal 4, which onCreateViewHolder turns
     * into a ViewHolderOptimize.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        if (position >= 0 && position < mDataList.size()) {
            switch (mDataList.get(position).getHandleType()) {
                case ZERO_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_HEAD.ordinal();
                    break;
                case FIRST_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_CUSTOMER_REPAIR.ordinal();
                    break;
                case SECOND_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_MAJOR_TIP.ordinal();
                    break;
                case THREE_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_MINOR_TIP.ordinal();
                    break;
                case FOUR_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_AUTO_REPAIR.ordinal();
                    break;
                case FIVE_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_MANUAL_REPAIR.ordinal();
                    break;
                case SIX_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_BOTTOM.ordinal();
                    break;
                case SEVEN_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_ONE_KEY_OPTIMIZE.ordinal();
                    break;
                case EIGHT_TYPE:
                    result = ItemType.RECYCLE_VIEW_ITEM_TYPE_INTRODUCTION.ordinal();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * update the view of adapter
     */
    public void updateAdapterView() {
        // Acts only on views collected so far. It widens every holder root to the current screen
        // width, then applies fold-screen padding to both padding lists.
        if (mItemViewList != null && mItemViewList.size() > 0) {
            for (View itemView : mItemViewList) {
                updateItemViewWidth(itemView);
            }
        }
        // 适配折叠屏左右边距
        FoldScreenUtils.updateViewListPadding(mContext, mPaddingUpdateViewList);
        // Uncommon views get the larger start padding together with the default end padding.
        FoldScreenUtils.updateViewListPadding(mContext, mPaddingUpdateUncommonViewList, FoldScreenUtils.MarginsType.MAX_PADDING_START,
            FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
    }

    /**
     * Sets the view's layout width to the screen width reported by Utils; null entries are
     * skipped.
     */
    private void updateItemViewWidth(View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Utils.getScreenWidth(mContext);
            view.setLayoutParams(params);
        }
    }

    /**
     * Builds the display order in place. Example: with a header and input [MajorTip A, AutoRepair
     * B, AutoRepair C, MinorTip D], the header goes to index 0, Introduction goes before B (index
     * 2), Optimize goes before B (index 3), and Bottom is appended. The result is [Head, A,
     * Introduction, Optimize, B, C, D, Bottom].
     */
    private List<CheckResultItem> adjustmentData(List<CheckResultItem> resultDatas) {
        if (mIsShowHeader) {
            // add Head item
            CheckResultItem checkResultItem = new CheckResultItem();
            checkResultItem.setHandleType(ZERO_TYPE);
            // The header goes first, which shifts every later index by one.
            resultDatas.add(0, checkResultItem);
        }
        // 添加Introduction布局
        for (CheckResultItem checkResultItemFlag : resultDatas) {
            // Stops at the first auto, minor or manual row. The break ends the loop right after
            // the insert, before the for-each iterator can touch the modified list.
            if (FOUR_TYPE.equalsIgnoreCase(checkResultItemFlag.getHandleType()) || THREE_TYPE.equalsIgnoreCase(checkResultItemFlag.getHandleType())
                || FIVE_TYPE.equalsIgnoreCase(checkResultItemFlag.getHandleType())) {
                int addIndex = resultDatas.indexOf(checkResultItemFlag);
                CheckResultItem checkResultItemWithType = new CheckResultItem();
                checkResultItemWithType.setHandleType(EIGHT_TYPE);
                resultDatas.add(addIndex, checkResultItemWithType);
                break;
            }
        }

        // 添加优化布局
        for (CheckResultItem checkResultItem : resultDatas) {
            // The one-key optimize row goes directly above the first AutoRepair row, below the
            // introduction inserted just before it.
            if (FOUR_TYPE.equalsIgnoreCase(checkResultItem.getHandleType())) {
                int addIndex = resultDatas.indexOf(checkResultItem);
                CheckResultItem checkResultItemWithType = new CheckResultItem();
                checkResultItemWithType.setHandleType(SEVEN_TYPE);
                resultDatas.add(addIndex, checkResultItemWithType);
                break;
            }
        }
        // Both arguments are the same list, so the grouping below edits resultDatas directly.
        List<CheckResultItem> addRemoveDatas = resultDatas;
        addRemoveDatas(resultDatas, addRemoveDatas);
        CheckResultItem checkResultItemBottom = new CheckResultItem();
        checkResultItemBottom.setHandleType(SIX_TYPE);
        // Bottom is appended last; isLastItemOnBottom relies on this position.
        resultDatas.add(checkResultItemBottom);
        return resultDatas;
    }

    /**
     * Folds every CustomerRepair row into one new group row. Example: [Head, CustomerRepair x,
     * MajorTip A, CustomerRepair y] gets a group holding x and y at index 1, then x and y are
     * removed, giving [Head, group, A]. An empty list, or one with no CustomerRepair rows, is left
     * unchanged.
     */
    private void addRemoveDatas(List<CheckResultItem> resultDatas, List<CheckResultItem> addRemoveDatas) {
        if (resultDatas.isEmpty() || addRemoveDatas.isEmpty()) {
            return;
        }
        CheckResultItem checkResultFirstType = new CheckResultItem();
        checkResultFirstType.setHandleType(FIRST_TYPE);
        boolean addRepairFlag = false;
        List<CheckResultItem> removedDatas = new ArrayList<CheckResultItem>(LIST_SIZE);
        for (CheckResultItem checkResultItem : resultDatas) {
            if (FIRST_TYPE.equalsIgnoreCase(checkResultItem.getHandleType())) {
                addRepairFlag = true;
                checkResultFirstType.getNeedRepairFaults().add(checkResultItem);
                removedDatas.add(checkResultItem);
            }
        }
        if (addRepairFlag) {
            if (mIsShowHeader) {
                // The group card sits directly below the header, or first when there is none,
                // ahead of any introduction or optimize row.
                addRemoveDatas.add(1, checkResultFirstType);
            } else {
                addRemoveDatas.add(0, checkResultFirstType);
            }
            // Removes the original CustomerRepair rows, which are now held inside the group's
            // fault list.
            addRemoveDatas.removeAll(removedDatas);
        }
    }

    /**
     * Sets the action button's caption and visibility from clickMore. Settings and dial keep the
     * optional warning image visible, suggestions hide it, and an empty value or code 0 hides the
     * button but shows the image.
     */
    private void judgeClickMore(final TextView textView, final int position, ImageView imageView) {
        if (position < 0 || position > mDataList.size()) {
            return;
        }
        // The listener is attached whatever the code; a button hidden with GONE receives no
        // clicks.
        judgeTvClick(textView, position);
        String clickMore = mDataList.get(position).getClickMore();
        if (!TextUtils.isEmpty(clickMore) && !NO_CLICK_BUTTON.equals(clickMore)) {
            textView.setVisibility(View.VISIBLE);
            if (QUICK_SETTING.equals(clickMore)) {
                textView.setText(R.string.self_invalidated_setting);
                if (null != imageView) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else if (GO_TO_CALL.equals(clickMore)) {
                textView.setText(R.string.self_to_dial);
                if (null != imageView) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else if (VIEW_SUGGESTION.equals(clickMore)) {
                textView.setText(R.string.self_fix_advices);
                if (null != imageView) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                Log.i(TAG, "clickMore: " + clickMore);
            }
        } else {
            textView.setVisibility(View.GONE);
            if (null != imageView) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void judgeTvClick(TextView tvDetect, final int position) {
        // Reads clickMore at click time rather than bind time. It maps code 1, 2 or 3 to the
        // matching callback; any other code leaves the index at -1 and is only logged.
        tvDetect.setOnClickListener(view -> {
            // Ignores positions that fall outside the list by the time of the click.
            if (position >= mDataList.size()) {
                return;
            }
            String clickMore = mDataList.get(position).getClickMore();
            int index = DEFAULT_INDEX;
            switch (clickMore) {
                case QUICK_SETTING:
                    index = 0;
                    break;
                case GO_TO_CALL:
                    index = 1;
                    break;
                case VIEW_SUGGESTION:
                    index = 2;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    mMyClickEvent.clickSettingItem(mDataList.get(position));
                    break;
                case 1:
                    mMyClickEvent.clickToDial(mDataList.get(position));
                    break;
                case 2:
                    mMyClickEvent.clickViewSuggestion(mDataList.get(position));
                    break;
                default:
                    Log.i(TAG, "Button should not show");
                    break;
            }
        });
    }

    /**
     * Builds two lists from the same scan: the editable selection, and a fixed record of which
     * auto-repair rows were preselected, which updatAutoFinished uses as its total.
     */
    private List<SelfDetectResult> getSelectOptimizationItem() {
        mSelectedItemLists = new ArrayList<SelfDetectResult>(LIST_SIZE);
        mAutoRepairItemLists = new ArrayList<SelfDetectResult>(LIST_SIZE);
        for (CheckResultItem checkResultItem : mDataList) {
            // Only AutoRepair rows whose checked state is 0 are preselected.
            if (FOUR_TYPE.equalsIgnoreCase(checkResultItem.getHandleType()) && checkResultItem.getCheckedState() == STATE_OPTIMIZATION_CHECKED) {
                mSelectedItemLists.add(checkResultItem);
                mAutoRepairItemLists.add(checkResultItem);
            }
        }
        return mSelectedItemLists;
    }

    /**
     * Returns true whenever the position holds a MajorTip row, as located by indexOf.
     * displayMajorTipView then shows the top spacing for that row.
     */
    private boolean isFirstItem(List<CheckResultItem> resultDatas, int position) {
        for (CheckResultItem checkResultItem : resultDatas) {
            if (SECOND_TYPE.equals(checkResultItem.getHandleType())) {
                int topBlankPosition = resultDatas.indexOf(checkResultItem);
                if (position == topBlankPosition) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans from the end and returns true when any MajorTip row sits at the given position; the
     * scan does not stop at the first MajorTip it meets.
     */
    private boolean isLastItem(List<CheckResultItem> resultDatas, int position) {
        for (int i = resultDatas.size() - 1; i >= 0; i--) {
            if (SECOND_TYPE.equalsIgnoreCase(resultDatas.get(i).getHandleType())) {
                int lastIndex = i;
                if (position == lastIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the header icon and restart text. Example: with 3 faults, two first-time successes
     * bring the count to 1, so the bad icon stays; a third success brings it to 0 and shows the
     * good icon.
     */
    private void updateHeadTitleUi(boolean isOptimized) {
        if (isOptimized) {
            mFaultCount--;
        }
        if (mFaultCount == 0) {
            mFaceImage.setImageResource(R.drawable.icon_good_result_test);
        } else {
            mFaceImage.setImageResource(R.drawable.icon_bad_result_test);
        }
        mRestartTv.setVisibility(mIsCanRestart ? View.VISIBLE : View.INVISIBLE);
        // The listener is set again on every call; it only fires restartDetect when a callback is
        // present.
        mRestartTv.setOnClickListener(view -> {
            if (mMyClickEvent != null) {
                mMyClickEvent.restartDetect();
            }
        });
    }

    /**
     * repairResultSucc : whether success
     * @param repairId
     */
    private void repairResultSucc(String repairId) {
        // Finds the first AutoRepair row whose first repair id matches, marks it finished, and
        // redraws only its status views through the payload path.
        for (SelfDetectResult selfDetectResult : mDataList) {
            List<String> repairIdList = selfDetectResult.getRepairId();
            if (FOUR_TYPE.equalsIgnoreCase(selfDetectResult.getHandleType()) && repairIdList != null && repairId.equals(repairIdList.get((0)))) {
                selfDetectResult.setState(OPTIMIZED_SUCCESS);
                notifyItemChanged(getIndexByDatas(selfDetectResult), OPTIMIZE_PAYLOADS);
                // Counted once per repair id, so duplicate success reports leave mFaultCount and
                // the header alone. The header update runs only when a header exists, because it
                // needs the header views.
                if (!mOptimizedRepairIds.contains(selfDetectResult.getRepairId().get((0)))) {
                    if (mIsShowHeader) {
                        updateHeadTitleUi(true);
                    }
                    mOptimizedRepairIds.add(selfDetectResult.getRepairId().get(0));
                }
                break;
            }
        }
    }

    /**
     * repairResultFailed : whether failed
     * @param repairId
     */
    private void repairResultFailed(String repairId) {
        // Same lookup as the success path. The row returns to not-optimized so it can be ticked
        // and sent again, and a toast names the fault.
        for (SelfDetectResult selfDetectResult : mDataList) {
            List<String> repairIdList = selfDetectResult.getRepairId();
            if (FOUR_TYPE.equalsIgnoreCase(selfDetectResult.getHandleType()) && repairIdList != null && repairId.equals(repairIdList.get(0))) {
                selfDetectResult.setState(OPTIMIZED_NO);
                // The toast text is the formatted fault title in square brackets, followed by the
                // optimize-failure string.
                String toastText = "[" + FaultDesFormatUtils.formatFaultDes(selfDetectResult, mContext) + "]" + mContext.getResources().getString(
                    R.string.self_result_optimize_failure);
                Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
                notifyItemChanged(getIndexByDatas(selfDetectResult), OPTIMIZE_PAYLOADS);
                break;
            }
        }
    }

    /**
     * repairResultUnsupported to deal with the result
     * @param repairId
     */
    private void repairResultUnsupported(String repairId) {
        // Unsupported result: the row returns to not-optimized with no toast and no change to the
        // fault count.
        for (SelfDetectResult selfDetectResult : mDataList) {
            List<String> repairIdList = selfDetectResult.getRepairId();
            if (FOUR_TYPE.equalsIgnoreCase(selfDetectResult.getHandleType()) && repairIdList != null && repairId.equals(repairIdList.get((0)))) {
                selfDetectResult.setState(OPTIMIZED_NO);
                notifyItemChanged(getIndexByDatas(selfDetectResult), OPTIMIZE_PAYLOADS);
                break;
            }
        }
    }

    /**
     * repairResult to deal with any other result
     * @param repairId
     */
    private void repairResult(String repairId) {
        // Handles any other result string. This lookup also requires a non-empty repair-id list
        // before reading its first entry.
        for (SelfDetectResult selfDetectResult : mDataList) {
            List<String> repairIdList = selfDetectResult.getRepairId();
            if (FOUR_TYPE.equalsIgnoreCase(selfDetectResult.getHandleType()) && repairIdList != null && repairIdList.size() > 0 && repairId
                .equals(repairIdList.get((0)))) {
                selfDetectResult.setState(OPTIMIZED_NO);
                notifyItemChanged(getIndexByDatas(selfDetectResult), OPTIMIZE_PAYLOADS);
                break;
            }
        }
    }

    /**
     * update the view of optimized
     * @param remoteRepairData
     */
    public void updateViewAfterOptimized(RemoteRepairData remoteRepairData) {
        // Dispatches one repair report to the matching row. A report without a repair id is
        // dropped before anything is logged or changed.
        String repairResult = remoteRepairData.getRepairResultStr();
        String repairId = remoteRepairData.getRepairId();
        if (repairId == null) {
            return;
        }
        Log.i(TAG, "RepairResult and repair id:" + repairResult + "/" + repairId);
        // The strings true and false are accepted alongside succ and fail. A null result string
        // matches none of the constants and falls through to the last branch.
        if (String.valueOf(true).equals(repairResult) || REPAIR_RESULT_SUCCESS.equals(repairResult)) {
            repairResultSucc(repairId);
        } else if (String.valueOf(false).equals(repairResult) || REPAIR_RESULT_FAILURE.equals(repairResult)) {
            repairResultFailed(repairId);
        } else if ("unsupport".equals(repairResult)) {
            repairResultUnsupported(repairId);
        } else {
            repairResult(repairId);
        }
    }

    /**
     * updat the view of update
     */
    public void updatAutoFinished() {
        // Preselected auto-repair rows minus counted successes. Example: 3 preselected and 2
        // successes gives 1, so the button is re-enabled; with 3 of 3 the gate stays as the last
        // click left it.
        int size = mAutoRepairItemLists.size() - mOptimizedRepairIds.size();
        if (size != 0) {
            mIsBtnCanClick = true;
        }
        // Requires that the one-key optimize holder has been created.
        mOptimizeViewHolder.mOptimizingView.setEnabled(mIsBtnCanClick);
    }

    private void displayHeadView(final ViewHolderHead viewHolder) {
        // Passes false so that binding the header never changes the fault count.
        updateHeadTitleUi(false);
    }

    /**
     * Builds the grouped repair card. Fault children are inflated only on the first bind, and the
     * button's action depends on the header and entry-point flags.
     */
    private void displayRepairView(final ViewHolderRepair viewHolder, final int position) {
        if (position < 0 || position > mDataList.size()) {
            return;
        }
        if (!mIsViewHolderBind) {
            mIsViewHolderBind = true;
            // The group row built by addRemoveDatas carries the faults; a group with no faults
            // leaves the card empty and its button without a listener.
            mNeedCustomFaults = mDataList.get(position).getNeedRepairFaults();
            if (mNeedCustomFaults == null || mNeedCustomFaults.size() <= 0) {
                return;
            }
            for (CheckResultItem checkResultFirstType : mNeedCustomFaults) {
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.fault_layout, null, true);
                TextView faultTitle = inflate.findViewById(R.id.fault_title_tv);
                if (checkResultFirstType.getFaultDes() != 0) {
                    faultTitle.setText(FaultDesFormatUtils.formatFaultDes(checkResultFirstType, mContext));
                    // Only faults with a title resource get fold-screen padding.
                    mPaddingUpdateViewList.add(inflate);
                }
                TextView faultDes = inflate.findViewById(R.id.fault_desc_tv);
                // A zero advice id hides the description line.
                if (checkResultFirstType.getAdviseDes() != 0) {
                    faultDes.setVisibility(View.VISIBLE);
                    faultDes.setText(FaultDesFormatUtils.formatAdvicesDes(checkResultFirstType, mContext));
                } else {
                    faultDes.setVisibility(View.GONE);
                }
                viewHolder.mFaults.addView(inflate);
            }
        }
        // With no rows below this card, the bottom spacer is removed.
        if (isLastItemOnBottom(position)) {
            viewHolder.mSpace.setVisibility(View.GONE);
        }
        viewHolder.mRepairView.setOnClickListener((view) -> {
            // With a header: the support-service entry opens the service page, otherwise a repair
            // starts with the grouped faults. Without a header the service page always opens.
            if (mIsShowHeader) {
                // 从服务入口启动时跳转服务页面，否则携带故障项启动修复
                if (mIsStartFromSupportService) {
                    gotoMoreServiceAct();
                } else {
                    startRepair(generateFaultsUri(mNeedCustomFaults));
                }
            } else {
                gotoMoreServiceAct();
            }
        });
    }

    private void gotoMoreServiceAct() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A VIEW intent for a fixed service link, tagged with a source extra.
            Uri uri = Uri.parse("honorphoneservice://externalapp/malfunctionrepair");
            intent.setData(uri);
            // 添加来源
            intent.putExtra("from", "check_phone_detect_repair");
            // Starts only when Utils.hasSystemActivity reports a match; otherwise the tap does
            // nothing.
            boolean hasActivity = Utils.hasSystemActivity(mContext, intent);
            if (hasActivity) {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    /**
     * Joins the fault description ids with commas, with no leading comma. Example: ids a, b and c
     * give "a,b,c"; an empty list gives an empty string.
     */
    private String generateFaultsId(List<CheckResultItem> items) {
        StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        int count = 0;
        for (CheckResultItem faultId : items) {
            String faultDesId = faultId.getFaultDescriptionId();
            if (count == 0) {
                stringBuilder.append(faultDesId);
            } else {
                stringBuilder.append(",").append(faultDesId);
            }
            count++;
        }
        return stringBuilder.toString();
    }

    /**
     * Concatenates the prefix, the joined fault ids, the check-id separator and the stored check
     * id. Example: ids a and b with stored id x give the prefix followed by "a,b&checkId=x".
     */
    private String generateFaultsUri(List<CheckResultItem> items) {
        StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        String faultsId = generateFaultsId(items);
        String checkId = mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE).getString(TRANSACTION_ID, "");
        stringBuilder.append(HW_PHONE_SERVICE).append(faultsId).append(SPLICE_CHECK_ID_STRING).append(checkId);
        return stringBuilder.toString();
    }

    /**
     * Starts the repair link directly, without the resolve check used by gotoMoreServiceAct; if no
     * activity handles it, the failure is only logged.
     */
    private void startRepair(String itemFaults) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(itemFaults);
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    private void displayMajorTipView(final ViewHolderMajorTip viewHolder, final int position) {
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        // Title comes from the row's fault description resource.
        viewHolder.mTitleTextView.setText(FaultDesFormatUtils.formatFaultDes(mDataList.get(position), mContext));
        // getAdviseDes文案是否为空，对viewHolder.mContentTextView进行显示或隐藏,
        if (mDataList.get(position).getAdviseDes() != 0) {
            viewHolder.mContentTextView.setText(FaultDesFormatUtils.formatAdvicesDes(mDataList.get(position), mContext));
            viewHolder.mContentTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mContentTextView.setText("");
        }

        // Hides the advice view whenever it ends up empty, whether it was cleared above or the
        // advice formatted to empty text.
        if (TextUtils.isEmpty(viewHolder.mContentTextView.getText())) {
            viewHolder.mContentTextView.setVisibility(View.GONE);
        }
        // The tip card passes its warning image so the action code also controls that icon.
        judgeClickMore(viewHolder.mMajorTipTextView, position, viewHolder.mWarningImage);

        // Top spacing and margin are shown for rows that isFirstItem accepts.
        if (isFirstItem(mDataList, position)) {
            viewHolder.mTopBlankView.setVisibility(View.VISIBLE);
            viewHolder.mTopMarginView.setVisibility(View.VISIBLE);
        }
        // The bottom blank is shown first and then hidden again below if this is the last content
        // row, so the order of these two checks matters.
        if (isLastItem(mDataList, position)) {
            viewHolder.mBottomBlankView.setVisibility(View.VISIBLE);
        }
        // 最底部的小卡片底部不能出现白色行
        if (isLastItemOnBottom(position)) {
            viewHolder.mBottomBlankView.setVisibility(View.GONE);
        }
    }

    /**
     * One-key optimize click. It picks the ticked rows still not optimized, marks them optimizing,
     * hands them to the callback, then closes the gate and disables the button until
     * updatAutoFinished reopens it.
     */
    private void displayOneKeyOptimizeView(final ViewHolderOneKeyOptimize viewHolder) {
        viewHolder.mOptimizingView.setOnClickListener(view -> {
            // Nothing happens if no rows are ticked.
            if (mSelectedItemLists == null || mSelectedItemLists.size() == 0) {
                return;
            }
            List<SelfDetectResult> checkResultItems = new ArrayList<SelfDetectResult>(LIST_SIZE);
            for (SelfDetectResult optimizationResultData : mSelectedItemLists) {
                // Rows already optimizing or finished are skipped, so each click sends only rows
                // that still need work.
                if (optimizationResultData.getState().equals(OPTIMIZED_NO)) {
                    checkResultItems.add(optimizationResultData);
                }
            }
            if (checkResultItems.size() == 0) {
                return;
            }
            // 将列表项状态改为正在优化
            changeOneOptimizedStatusUi(checkResultItems);
            // 将正在修复的项传到后台
            if (mMyClickEvent != null && mIsBtnCanClick) {
                mMyClickEvent.clickOptimizeItem(checkResultItems);
                mIsBtnCanClick = false;
                view.setEnabled(mIsBtnCanClick);
            }
        });
    }

    /**
     * For each item, finds the AutoRepair row with the same fault description id, marks it
     * optimizing, and asks for a payload redraw of that row.
     */
    private void changeOneOptimizedStatusUi(List<SelfDetectResult> checkItems) {
        for (SelfDetectResult selfDetectResult : checkItems) {
            for (CheckResultItem checkResultItem : mDataList) {
                if (FOUR_TYPE.equalsIgnoreCase(checkResultItem.getHandleType()) && selfDetectResult.getFaultDescriptionId()
                    .equals(checkResultItem.getFaultDescriptionId())) {
                    checkResultItem.setState(OPTIMIZED_ING);
                    break;
                }
            }

            // The payload redraw updates only the status views, leaving the checkbox listener and
            // texts as they are.
            notifyItemChanged(getIndexByDatas(selfDetectResult), OPTIMIZE_PAYLOADS);
        }
    }

    /**
     * Returns the position of the first AutoRepair row with the same fault description id, or -1
     * when the list is empty or nothing matches.
     */
    private int getIndexByDatas(SelfDetectResult optimizationViewData) {
        if (mDataList != null && mDataList.size() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                CheckResultItem data = mDataList.get(i);
                if (FOUR_TYPE.equalsIgnoreCase(data.getHandleType()) && data.getFaultDescriptionId()
                    .equals(optimizationViewData.getFaultDescriptionId())) {
                    return i;
                }
            }
        }
        return DEFAULT_INDEX;
    }

    /**
     * Shows one of three status layouts from the row's state string: done icon with text,
     * checkbox, or progress bar with text. Any other state leaves the views as they were last set.
     */
    private void changeStatusUi(ViewHolderOptimize viewHolder, CheckResultItem data) {
        String curState = data.getState();
        switch (curState) {
            case OPTIMIZED_SUCCESS:
                viewHolder.mCheckBox.setVisibility(View.GONE);
                viewHolder.mProgressBar.setVisibility(View.GONE);
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setImageResource(R.drawable.icon_checking_fine);
                viewHolder.mTipView.setVisibility(View.VISIBLE);
                viewHolder.mTipView.setText(mContext.getResources().getString(R.string.self_finish_optimized));
                break;
            case OPTIMIZED_NO:
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                viewHolder.mProgressBar.setVisibility(View.GONE);
                viewHolder.mImageView.setVisibility(View.GONE);
                viewHolder.mTipView.setVisibility(View.GONE);
                break;
            case OPTIMIZED_ING:
                viewHolder.mImageView.setVisibility(View.GONE);
                viewHolder.mCheckBox.setVisibility(View.GONE);
                viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                viewHolder.mTipView.setVisibility(View.VISIBLE);
                viewHolder.mTipView.setText(mContext.getResources().getString(R.string.self_result_optimizing));
                break;
            default:
                break;
        }
    }

    private void changeUiByOptimze(RecyclerView.ViewHolder viewHolder, int position) {
        // Payload redraws apply only to auto-repair holders; other holders are left as drawn.
        if (!(viewHolder instanceof ViewHolderOptimize)) {
            return;
        }
        ViewHolderOptimize viewHolderOptimize = (ViewHolderOptimize) viewHolder;
        // A position past the end of the list is ignored.
        if (position >= mDataList.size()) {
            return;
        }
        CheckResultItem data = mDataList.get(position);
        changeStatusUi(viewHolderOptimize, data);
    }

    /**
     * Full bind of an auto-repair row: texts, checkbox state, bottom divider and status views,
     * then a fresh checkbox listener bound to this row's data.
     */
    private void displayOptimizedItemView(final ViewHolderOptimize viewHolder, final int position) {
        if (position >= mDataList.size()) {
            return;
        }
        CheckResultItem data = mDataList.get(position);
        viewHolder.mDescTextView.setText(FaultDesFormatUtils.formatFaultDes(data, mContext));
        // getAdviseDes文案是否为空，对viewHolder.mContentTextView进行显示或隐藏
        if (data.getAdviseDes() != 0) {
            viewHolder.mContentTextView.setText(FaultDesFormatUtils.formatAdvicesDes(data, mContext));
            viewHolder.mContentTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mContentTextView.setVisibility(View.GONE);
        }
        // The listener is removed before setChecked because it resets the row state and edits the
        // selection. A programmatic check on a recycled holder would otherwise fire the previous
        // row's listener.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        // The checkbox mirrors whether the row is still in the selection list.
        viewHolder.mCheckBox.setChecked(mSelectedItemLists.contains(data));
        if (isLastItemOnBottom(position)) {
            viewHolder.mBottomLine.setVisibility(View.GONE);
        }
        // 设置优化按钮初始状态
        changeStatusUi(viewHolder, data);
        // Adds the row to the selection when ticked and absent, and removes it when unticked and
        // present, matching by fault description id so duplicates are not added.
        viewHolder.mCheckBox.setOnCheckedChangeListener((button, flag) -> {
            int index = getListIndex(mSelectedItemLists, data);
            // Any toggle puts the row back to not-optimized, making it eligible for the next
            // one-key batch if it stays ticked.
            data.setState(OPTIMIZED_NO);
            if (flag) {
                if (index == DEFAULT_INDEX) {
                    mSelectedItemLists.add(data);
                }
            } else {
                if (index != DEFAULT_INDEX) {
                    mSelectedItemLists.remove(index);
                }
            }
        });
    }

    /**
     * Linear search by fault description id; returns -1 when no selected item matches.
     */
    private int getListIndex(List<SelfDetectResult> selectedItems, SelfDetectResult viewData) {
        for (int i = 0; i < selectedItems.size(); i++) {
            SelfDetectResult selectedItem = selectedItems.get(i);
            if (selectedItem.getFaultDescriptionId().equals(viewData.getFaultDescriptionId())) {
                return i;
            }
        }
        return DEFAULT_INDEX;
    }

    /**
     * Same text handling as the major tip card, but without a warning image and with no top or
     * bottom blank spacing.
     */
    private void displayMinorTipView(final ViewHolderMinorTip viewHolder, final int position) {
        if (position < 0 || position > mDataList.size()) {
            return;
        }
        viewHolder.mSetTitleTextView.setText(FaultDesFormatUtils.formatFaultDes(mDataList.get(position), mContext));
        // getAdviseDes文案是否为空，对viewHolder.mContentTextView进行显示或隐藏
        if (mDataList.get(position).getAdviseDes() != 0) {
            viewHolder.mSetContentView.setText(FaultDesFormatUtils.formatAdvicesDes(mDataList.get(position), mContext));
            viewHolder.mSetContentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSetContentView.setText("");
        }

        // Hides the advice view if its text is empty after the step above.
        if (TextUtils.isEmpty(viewHolder.mSetContentView.getText())) {
            viewHolder.mSetContentView.setVisibility(View.GONE);
        }

        // 最底部小卡片的底部有空白
        if (isLastItemOnBottom(position)) {
            viewHolder.mBottomLine.setVisibility(View.GONE);
        }
        // This card has no warning image, so null is passed and judgeClickMore skips the icon.
        judgeClickMore(viewHolder.mSetTextView, position, null);
    }

    /**
     * Binds a manual-repair card: title, optional advice, bottom line, and the action button
     * driven by the row's click code.
     */
    private void displayManualRepairView(final ViewHolderManualRepair viewHolder, final int position) {
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        CheckResultItem data = mDataList.get(position);
        Log.i(TAG, "data:" + data.toString());
        viewHolder.mSetTitleTextView.setText(FaultDesFormatUtils.formatFaultDes(data, mContext));
        // getAdviseDes 文案是否为空，对viewHolder.mContentTextView进行显示或隐藏
        if (data.getAdviseDes() != 0) {
            viewHolder.mSetContentView.setText(FaultDesFormatUtils.formatAdvicesDes(data, mContext));
            viewHolder.mSetContentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSetContentView.setText("");
        }
        // Hides the advice view when its text is empty, covering both the cleared case and empty
        // formatted advice.
        if (TextUtils.isEmpty(viewHolder.mSetContentView.getText())) {
            viewHolder.mSetContentView.setVisibility(View.GONE);
        }
        // 最底部小卡片的底部有空白
        if (isLastItemOnBottom(position)) {
            viewHolder.mLineBottom.setVisibility(View.GONE);
        }
        judgeClickMore(viewHolder.mSetTextView, position, null);
    }

    private void displayBottomView(final ViewHolderBottom viewHolder) {
        // The user-experience row is only made visible here, when the detect-result flag is true.
        boolean getResult = UserExperienceUtils.getInstance(mContext).getDetectResult();
        if (getResult) {
            viewHolder.mLyUserExperience.setVisibility(View.VISIBLE);
            setUserExperienceText(viewHolder.mTvUserExperience);
            onHrefClick(viewHolder.mTvUserExperience);
        }
        // A stored feedback flag hides both answer buttons and shows the thanks text on every
        // bind.
        boolean feedBack =
            SharedPreferencesUtil.getBoolean("sp_self_detection", "user_feed_back", false);
        if (feedBack) {
            setFeedBackViewState(viewHolder, View.GONE, R.string.self_finish_thunks);
        } else {
            setFeedBackViewState(viewHolder, View.VISIBLE, R.string.self_end_question);
        }

        // Either answer hides both buttons and shows thanks before notifying the callback; only
        // the resolve path hands over the text view.
        viewHolder.mResolveLayout.setOnClickListener(view -> {
            setFeedBackViewState(viewHolder, View.GONE, R.string.self_finish_thunks);
            if (mMyClickEvent != null) {
                mMyClickEvent.clickResolveItem(viewHolder.mFeedbackView);
            }
        });

        viewHolder.mUnResolveLayout.setOnClickListener(view -> {
            setFeedBackViewState(viewHolder, View.GONE, R.string.self_finish_thunks);
            if (mMyClickEvent != null) {
                mMyClickEvent.clickUnResolveItem();
            }
        });
    }

    /**
     * Applies one visibility to both answer layouts and sets the footer text from the given
     * resource.
     */
    private void setFeedBackViewState(ViewHolderBottom viewHolder, int visible, int textId) {
        viewHolder.mUnResolveLayout.setVisibility(visible);
        viewHolder.mResolveLayout.setVisibility(visible);
        viewHolder.mFeedbackView.setText(textId);
    }

    private void onHrefClick(TextView tvUserExperience) {
        // Any link tap, whatever its url, opens the user-experience activity.
        TextLinkMovementMethod.makeTextClickable(tvUserExperience, (widgetView, url) -> startSecurityActivity(userExperienceIntent()));
    }

    /**
     * Starts the given intent; an activity that cannot be found is logged instead of crashing.
     */
    private void startSecurityActivity(Intent securityIntent) {
        try {
            mContext.startActivity(securityIntent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "start activity failed");
        }
    }

    private Intent userExperienceIntent() {
        // Explicit intent naming a fixed package and activity class, with no action or data.
        Intent intent = new Intent();
        intent.setClassName("com.huawei.hiviewtunnel", "com.huawei.userexperience.ui.InvitationActivity");
        return intent;
    }

    private void setUserExperienceText(TextView tvUserExperience) {
        // The format string gets an opening anchor tag and a closing tag, so part of the text
        // becomes a link that onHrefClick handles.
        tvUserExperience.setText(mContext.getString(R.string.advice_500000000, "<a href=\"android.intent.action.DIAL\">", "</a>"));
    }

    /**
     * True for the row just above the Bottom footer. Example: with 7 rows the footer is at index
     * 6, so position 5 is the last content row.
     */
    private boolean isLastItemOnBottom(int position) {
        return position == mDataList.size() - IS_LAST_ITEM_ON_BOTTOM2;
    }
}
