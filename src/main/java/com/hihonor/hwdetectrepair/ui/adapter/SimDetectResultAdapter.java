/*
 * Builds the SIM-card detection result page for a RecyclerView from a list of fault records. The
 * constructor rewrites the caller's list in place into display order: a header, an error title,
 * the fault rows, optional advice rows, an optional repair entry and a feedback footer.
 * getItemViewType maps each record's title string to an ItemType value, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches on the holder class. The footer
 * holder stores its views in adapter fields, which the feedback click handlers and upload logic
 * later read. Every inflated row view is kept so updateAdapterView can resize rows after a
 * fold-screen change.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.config.CommitResultEntity;
import com.hihonor.hwdetectrepair.config.CommitResultTask;
import com.hihonor.hwdetectrepair.records.SimDetectRecord;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimDetectResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Opened by startOtherService when the user reports the problem as unsolved.
     */
    private static final String HW_PHONE_SERVICE_PROTOCOL = "honorphoneservice://dispatchapp/otherservices?checkitem=&repair=0";
    /**
     * Opened by the repair button's click handler in displayRepairView.
     */
    private static final String HW_PHONE_SERVICE_HARD_WARE_MORE = "honorphoneservice://dispatchapp/hardwaremore";
    private static final String TITLE_TYPE_ERROR = "title_error";
    private static final String TITLE_TYPE_ADVICE = "title_advice";
    private static final String TITLE_TYPE_CUSTOMER_REPAIR = "customer_repair";
    private static final String TITLE_TYPE_CUSTOMER_FEEDBACK = "title_customer_feedback";
    /**
     * These three strings serve as record titles for the advice rows; getItemViewType switches on
     * them and displayAdviceView uses them to pick the percentage to show.
     */
    private static final String TITLE_TYPE_PROPORTION1 = "75%";
    private static final String TITLE_TYPE_PROPORTION2 = "8%";
    private static final String TITLE_TYPE_PROPORTION3 = "2%";
    private static final String TAG = "SimDetectResultAdapter";
    private static final String HEAD_TYPE = "head";
    /**
     * Both fault codes are compared only against the first error record in adjustmentData, and
     * decide which optional sections are added.
     */
    private static final String SIM_CARD_CHR_ERR_FAULT_CODE = "804001003";
    private static final String SIM_CARD_TRAY_LOOSE_FAULT_CODE = "804001007";
    private static final int INVALID_ID = -1;
    private static final int LIST_SIZE = 16;
    private static final float PERCENTAGE_75 = 0.75f;
    private static final float PERCENTAGE_8 = 0.08f;
    private static final float PERCENTAGE_2 = 0.02f;
    /**
     * Counts bound error rows starting from 1, so displayItemView can tell when it reaches the
     * last one. Because the field is static, all adapter instances share it.
     */
    private static int sCurrentItemIndex = 1;
    private List<SimDetectRecord> mDataList;
    /**
     * Holds the original records copied out before the input list is cleared; its size marks the
     * last error row in displayItemView.
     */
    private List<SimDetectRecord> mErrorItemList = new ArrayList<>(LIST_SIZE);
    private List<View> mPaddingUpdateViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Receives every view inflated in onCreateViewHolder, so updateAdapterView can reset their
     * widths.
     */
    private List<View> mItemViewList = new ArrayList<>(LIST_SIZE);
    private Context mContext;
    /**
     * Taken from the first input record and sent with each feedback upload; it stays null when the
     * input is empty.
     */
    private String mTransactionId;
    /**
     * These footer views are assigned only by the ViewHolderCustomerFeedback constructor, so they
     * are null until a footer holder exists.
     */
    private View mUsefulLayout;
    private View mUselessLayout;
    private View mDividerView;
    private View mUserExperience;
    private TextView mTextViewAskUser;
    private View mBottomLayout;

    /**
     * The caller's list object is cleared and refilled by adjustmentData, so the caller sees the
     * reordered contents afterwards.
     */
    public SimDetectResultAdapter(Context context, ArrayList<SimDetectRecord> list) {
        mContext = context;
        mDataList = adjustmentData(list);
    }

    private String getTransactionId() {
        return mTransactionId;
    }

    private void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /**
     * Null or empty input gives a fresh empty list and leaves the transaction id unset. Example:
     * input [A with fault 804001003, B] becomes [head, title_error, A, B, title_advice, 75%, 8%,
     * 2%, title_customer_feedback]. With fault 804001007 on A, customer_repair is added before the
     * footer instead of the advice rows. The same list object is returned.
     */
    private ArrayList<SimDetectRecord> adjustmentData(ArrayList<SimDetectRecord> list) {
        if (list == null || list.size() <= 0) {
            Log.d(TAG, "Data collection is empty");
            return new ArrayList<>(LIST_SIZE);
        }
        setTransactionId(list.get(0).getTransactionId());
        // The records must be copied before clear(), or they would be lost when the list is
        // rebuilt.
        mErrorItemList.addAll(list);
        list.clear();
        list.add(new SimDetectRecord(HEAD_TYPE));
        list.add(new SimDetectRecord(TITLE_TYPE_ERROR));
        list.addAll(mErrorItemList);
        if (SIM_CARD_CHR_ERR_FAULT_CODE.equals(mErrorItemList.get(0).getFaultId())) {
            Log.d(TAG, "add advice items to the page");
            list.add(new SimDetectRecord(TITLE_TYPE_ADVICE));
            list.addAll(addAdviceItem());
        }
        if (SIM_CARD_TRAY_LOOSE_FAULT_CODE.equals(mErrorItemList.get(0).getFaultId())) {
            Log.d(TAG, "add repair items to the page");
            list.add(new SimDetectRecord(TITLE_TYPE_CUSTOMER_REPAIR));
        }
        list.add(new SimDetectRecord(TITLE_TYPE_CUSTOMER_FEEDBACK));
        return list;
    }

    /**
     * Creates three advice records whose title is the proportion key and whose content is a
     * localized suggestion string; displayAdviceView later reads both fields.
     */
    private List<SimDetectRecord> addAdviceItem() {
        SimDetectRecord entity1 = new SimDetectRecord(TITLE_TYPE_PROPORTION1);
        entity1.setContent(mContext.getResources().getString(R.string.replace_new_sim_card));
        SimDetectRecord entity2 = new SimDetectRecord(TITLE_TYPE_PROPORTION2);
        entity2.setContent(mContext.getResources().getString(R.string.wipe_sim_card));
        SimDetectRecord entity3 = new SimDetectRecord(TITLE_TYPE_PROPORTION3);
        entity3.setContent(mContext.getResources().getString(R.string.reinsert_sim_card));
        List<SimDetectRecord> records = new ArrayList<>(LIST_SIZE);
        records.add(entity1);
        records.add(entity2);
        records.add(entity3);
        return records;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "create view holder");
        if (viewType == ItemType.RECYCLE_HEAD.getItemValue()) {
            View head = LayoutInflater.from(mContext).inflate(
                R.layout.sim_detect_result_head, parent, false);
            mItemViewList.add(head);
            return new ViewHolderHead(head);
        } else if (viewType == ItemType.RECYCLE_TITLE.getItemValue()) {
            View title = LayoutInflater.from(mContext).inflate(
                R.layout.sim_detect_result_title, parent, false);
            mItemViewList.add(title);
            return new ViewHolderTitle(title);
        } else if (viewType == ItemType.RECYCLE_ITEM.getItemValue()) {
            View item = LayoutInflater.from(mContext).inflate(
                R.layout.sim_detect_result_content, parent, false);
            mItemViewList.add(item);
            return new ViewHolderItem(item);
        } else if (viewType == ItemType.RECYCLE_ADVICE.getItemValue()) {
            View advice = LayoutInflater.from(mContext).inflate(
                R.layout.sim_detect_result_advice, parent, false);
            mItemViewList.add(advice);
            return new ViewHolderAdvice(advice);
        } else if (viewType == ItemType.RECYCLE_REPAIR.getItemValue()) {
            View repair = LayoutInflater.from(mContext).inflate(
                R.layout.sim_detect_result_repair, parent, false);
            mItemViewList.add(repair);
            return new ViewHolderRepair(repair);
        } else if (viewType == ItemType.RECYCLE_CUSTOMER_FEEDBACK.getItemValue()) {
            View feedback = LayoutInflater.from(mContext).inflate(
                R.layout.result_item_bottom, parent, false);
            mItemViewList.add(feedback);
            return new ViewHolderCustomerFeedback(feedback);
        }
        Log.d(TAG, "No matching viewType");
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "bind view holder");
        if (position < 0 || mDataList.size() < position) {
            return;
        }
        // Dispatches on the holder's class rather than on the view type, so each display method
        // receives the holder type it casts to.
        if (holder instanceof ViewHolderHead) {
            displayHeadView((ViewHolderHead) holder);
        } else if (holder instanceof ViewHolderTitle) {
            displayTitleView((ViewHolderTitle) holder, position);
        } else if (holder instanceof ViewHolderItem) {
            displayItemView((ViewHolderItem) holder, position);
        } else if (holder instanceof ViewHolderAdvice) {
            displayAdviceView((ViewHolderAdvice) holder, position);
        } else if (holder instanceof ViewHolderRepair) {
            displayRepairView((ViewHolderRepair) holder, position);
        } else if (holder instanceof ViewHolderCustomerFeedback) {
            displayCustomerFeedbackView((ViewHolderCustomerFeedback) holder, position);
        } else {
            Log.d(TAG, "No type matching holder instance");
        }
    }

    // head item of recycler view
    private void displayHeadView(ViewHolderHead holder) throws Resources.NotFoundException {
        holder.imageView.setImageResource(R.drawable.icon_bad_result_test);
    }

    /**
     * Only title_error and title_advice records reach this method; any title other than
     * title_error gets the advice heading, upper-cased in the default locale.
     */
    private void displayTitleView(ViewHolderTitle holder, int position)
        throws Resources.NotFoundException {
        if (position >= mDataList.size()) {
            return;
        }
        String title = mDataList.get(position).getTitle();
        String abnormal = mContext.getResources().getString(R.string.manual_initial_abnormal);
        String advice = mContext.getResources().getString(R.string.manual_initial_advice);
        String textTitle = TextUtils.equals(title, TITLE_TYPE_ERROR) ? abnormal : advice;
        holder.textView.setText(textTitle.toUpperCase(Locale.getDefault()));
    }

    /**
     * The rows bound here are the original fault records, since their titles match none of the
     * keys in getItemViewType. Example with two error records: the first bind sees index 1, which
     * is less than 2, so the divider is left alone. The second sees index 2, so its divider is
     * made transparent and the bottom spacer is shown.
     */
    private void displayItemView(ViewHolderItem holder, int position) {
        if (position >= mDataList.size()) {
            return;
        }
        String content = mDataList.get(position).getContent();
        holder.textViewTitle.setText(content);
        holder.imageViewEnd.setVisibility(View.VISIBLE);
        holder.imageViewEnd.setImageResource(R.drawable.icon_bad_list_test);
        // last error item in the list
        if (sCurrentItemIndex >= mErrorItemList.size()) {
            // mutate() gives this view its own drawable state, so setting alpha 0 does not change
            // other views that share the same background resource.
            holder.bottomLine.getBackground().mutate().setAlpha(0);
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        sCurrentItemIndex = sCurrentItemIndex + 1;
    }

    /**
     * The percentage is formatted for the default locale, for example 0.75f shows as "75%" in
     * English locales. The 75% title maps to 0.75, the 8% title maps to 0.08, and every other
     * title falls back to 0.02.
     */
    private void displayAdviceView(ViewHolderAdvice holder, int position) {
        if (position > mDataList.size()) {
            return;
        }
        NumberFormat nt = NumberFormat.getPercentInstance(Locale.getDefault());
        SimDetectRecord advice = mDataList.get(position);
        String title = advice.getTitle();
        String percentage = TITLE_TYPE_PROPORTION1.equals(title) ? nt.format(PERCENTAGE_75)
            : (TITLE_TYPE_PROPORTION2.equals(title) ? nt.format(PERCENTAGE_8)
            : nt.format(PERCENTAGE_2));
        String content = advice.getContent();
        String user = mContext.getResources().getString(R.string.manual_initial_customer);
        holder.textViewProportion.setText(percentage);
        holder.textViewUser.setText(user);
        holder.textViewAdvice.setText(content);
    }

    /**
     * Binding only attaches the click handler; the button opens the hardware service link through
     * gotoMoreServiceAct.
     */
    private void displayRepairView(@NonNull ViewHolderRepair holder, int position) {
        if (position > mDataList.size()) {
            return;
        }
        holder.repairButton.setOnClickListener(v -> gotoMoreServiceAct());
    }

    /**
     * Relies on the adapter fields filled in by the footer holder's constructor. "No" uploads an
     * unsolved status and then opens other services; "yes" goes through thanks(). Both labels are
     * upper-cased with Locale.ROOT, so the result does not depend on the device locale.
     */
    private void displayCustomerFeedbackView(@NonNull ViewHolderCustomerFeedback holder, int position) {
        if (position > mDataList.size()) {
            return;
        }
        mDividerView.setVisibility(View.GONE);
        mUserExperience.setVisibility(View.GONE);
        holder.textViewEndNo.setText(mContext.getString(R.string.self_end_no).toUpperCase(Locale.ROOT));
        holder.textViewEndYes.setText(mContext.getString(R.string.self_end_yes).toUpperCase(Locale.ROOT));
        mUselessLayout.setOnClickListener(v -> {
            upLoadStatus("iscomment", "unsolved");
            startOtherService();
        });
        mUsefulLayout.setOnClickListener(v -> thanks());
    }

    /**
     * ActivityNotFoundException is thrown when no installed app handles the link; it is only
     * logged, and the page stays as it is.
     */
    private void gotoMoreServiceAct() {
        try {
            Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(HW_PHONE_SERVICE_HARD_WARE_MORE));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    private void startOtherService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(HW_PHONE_SERVICE_PROTOCOL));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get more service activity");
        }
    }

    /**
     * Runs only after the footer views are found. It replaces the prompt with a thank-you text and
     * hides the yes/no area with INVISIBLE, which keeps its space in the layout. The solved status
     * is uploaded only inside this check.
     */
    private void thanks() {
        if (mBottomLayout != null && mTextViewAskUser != null) {
            String thanks = mContext.getResources().getString(R.string.self_finish_thunks);
            mTextViewAskUser.setText(thanks);
            mBottomLayout.setVisibility(View.INVISIBLE);
            upLoadStatus("iscomment", "solved");
        }
    }

    /**
     * Skips the upload on tablets that are not the China version. Otherwise it packs the tag,
     * transaction id, advice and fixed operate and type values into an entity, then hands it to
     * CommitResultTask with the application context rather than the adapter's context.
     */
    private void upLoadStatus(String tag, String advice) {
        if (PlatformUtils.isTablet() && !Utils.isChinaVersion()) {
            Log.d(TAG, "upLoadStatus: this is oversea table, no upload status");
            return;
        }
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag(tag);
        entity.setTransId(getTransactionId());
        Log.d(TAG, "transaction: " + mTransactionId);
        entity.setOperate("1");
        entity.setType("1");
        entity.setUseradvice(advice);
        CommitResultTask commitResultUploadTask = new CommitResultTask(BaseApplication.getAppContext());
        commitResultUploadTask.commitResultUpload(entity);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Works in two steps: the record title maps to a flag, and the flag maps to an ItemType value.
     * Example: title "8%" gives flag 4, which returns RECYCLE_ADVICE (3). Fault records match no
     * case, so they get flag -1 and RECYCLE_ITEM. A position at or beyond the list size returns
     * INVALID_ID.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= mDataList.size()) {
            return INVALID_ID;
        }
        int flag;
        switch (mDataList.get(position).getTitle()) {
            case HEAD_TYPE:
                flag = 0;
                break;
            case TITLE_TYPE_ERROR:
                flag = 1;
                break;
            case TITLE_TYPE_ADVICE:
                flag = 2;
                break;
            case TITLE_TYPE_PROPORTION1:
                flag = 3;
                break;
            case TITLE_TYPE_PROPORTION2:
                flag = 4;
                break;
            case TITLE_TYPE_PROPORTION3:
                flag = 5;
                break;
            case TITLE_TYPE_CUSTOMER_REPAIR:
                flag = 6;
                break;
            case TITLE_TYPE_CUSTOMER_FEEDBACK:
                flag = 7;
                break;
            default:
                flag = -1;
                break;
        }
        switch (flag) {
            case 0:
                return ItemType.RECYCLE_HEAD.getItemValue();
            case 1:
            case 2:
                return ItemType.RECYCLE_TITLE.getItemValue();
            case 3:
            case 4:
            case 5:
                return ItemType.RECYCLE_ADVICE.getItemValue();
            case 6:
                return ItemType.RECYCLE_REPAIR.getItemValue();
            case 7:
                return ItemType.RECYCLE_CUSTOMER_FEEDBACK.getItemValue();
            default:
                return ItemType.RECYCLE_ITEM.getItemValue();
        }
    }

    /**
     * The integer values are the RecyclerView view types compared in onCreateViewHolder, so each
     * constant must keep a distinct value.
     */
    public enum ItemType {
        // item head
        RECYCLE_HEAD(0),
        // item title
        RECYCLE_TITLE(1),
        // item content
        RECYCLE_ITEM(2),
        // item advice
        RECYCLE_ADVICE(3),
        // item customer repair.
        RECYCLE_REPAIR(4),
        // item bottom
        RECYCLE_CUSTOMER_FEEDBACK(5);

        private final int itemValue;

        ItemType(int value) {
            itemValue = value;
        }

        public int getItemValue() {
            return itemValue;
        }
    }

    private class ViewHolderHead extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;

        private ViewHolderHead(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_icon);
            textView = itemView.findViewById(R.id.count_problem);
        }
    }

    private class ViewHolderTitle extends RecyclerView.ViewHolder {
        private final TextView textView;

        private ViewHolderTitle(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_title);
        }
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {
        private final ImageView imageViewEnd;
        private final TextView textViewTitle;
        private final View bottomLine;
        private final View bottomView;

        private ViewHolderItem(View itemView) {
            super(itemView);
            imageViewEnd = itemView.findViewById(R.id.icon_end);
            textViewTitle = itemView.findViewById(R.id.tv_item_title);
            bottomLine = itemView.findViewById(R.id.group_divider);
            bottomView = itemView.findViewById(R.id.bottom_view);
        }
    }

    private class ViewHolderAdvice extends RecyclerView.ViewHolder {
        private final TextView textViewProportion;
        private final TextView textViewUser;
        private final TextView textViewAdvice;

        private ViewHolderAdvice(View itemView) {
            super(itemView);
            textViewProportion = itemView.findViewById(R.id.advice_proportion);
            textViewUser = itemView.findViewById(R.id.user);
            textViewAdvice = itemView.findViewById(R.id.text_advice);
        }
    }

    private class ViewHolderRepair extends RecyclerView.ViewHolder {
        private final Button repairButton;

        private ViewHolderRepair(View itemView) {
            super(itemView);
            repairButton = itemView.findViewById(R.id.sim_button);
        }
    }

    /**
     * Stores most of its views in outer adapter fields instead of holder fields, so whichever
     * footer holder was created most recently supplies the views that the click handlers and
     * thanks() use.
     */
    private class ViewHolderCustomerFeedback extends RecyclerView.ViewHolder {
        private final TextView textViewEndNo;
        private final TextView textViewEndYes;

        private ViewHolderCustomerFeedback(View itemView) {
            super(itemView);
            mUserExperience = itemView.findViewById(R.id.ly_user_experience);
            mDividerView = itemView.findViewById(R.id.divider_view);
            textViewEndNo = itemView.findViewById(R.id.tv_end_no);
            textViewEndYes = itemView.findViewById(R.id.tv_end_yes);
            mUsefulLayout = itemView.findViewById(R.id.resolvelayout);
            mUselessLayout = itemView.findViewById(R.id.unresolvelayout);
            mTextViewAskUser = itemView.findViewById(R.id.bottom_feedback);
            mBottomLayout = itemView.findViewById(R.id.bottom_end);
        }
    }

    /**
     * update the holder's view when folding switching.
     */
    public void updateAdapterView() {
        // Resets every row view inflated by this adapter to the current screen width, then passes
        // mPaddingUpdateViewList to FoldScreenUtils for padding adjustment.
        if (mItemViewList != null && mItemViewList.size() > 0) {
            for (View itemView : mItemViewList) {
                updateItemViewWidth(itemView);
            }
        }
        FoldScreenUtils.updateViewListPadding(mContext, mPaddingUpdateViewList);
    }

    /**
     * A null view is skipped. Otherwise setLayoutParams applies the new screen width from Utils
     * and requests a new layout pass for the view.
     */
    private void updateItemViewWidth(View itemView) {
        if (itemView != null) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = Utils.getScreenWidth(mContext);
            itemView.setLayoutParams(params);
        }
    }
}
