/*
 * Backs a RecyclerView that shows a privacy policy as one row per text item. The caller's items
 * are framed by a placeholder at each end: the first becomes a title row, and the last becomes a
 * "see more" row when links are clickable. Because getItemViewType returns the position,
 * onCreateViewHolder can pick the row kind and text style by index. onBindViewHolder then sets
 * each text row's top margin from its neighbour's type, its bold or plain style, and either a
 * tappable link span or controller-built plain text. The title and see-more rows are filled by the
 * PolicyContorl passed in.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows the privacy policy text items.
 */
public class PrivacyPolicyAdapter extends RecyclerView.Adapter {
    private static final int LIST_INITIAL_NUM = 30;
    /**
     * Returned as the top margin when the previous item's type matches none of the known cases, so
     * that row gets -2 as its margin.
     */
    private static final int TAG_ERROR = -2;
    /**
     * Type of the two padding entries added around the caller's items; it matches no case in
     * setViewStyle.
     */
    private static final int PLACE_HOLDER = -1;
    private static final String TAG = "PrivacyPolicyAdapter";
    private static final String FILE_SEPARATOR = "/";
    /**
     * Holds the caller's items with one placeholder at index 0 and one at the end, so adapter
     * positions index straight into it.
     */
    private List<PolicyTextViewData> mTextViews = new ArrayList<>(LIST_INITIAL_NUM);
    private Context mContext;
    private boolean mIsClickAble;
    /**
     * Index of the trailing placeholder, fixed at construction: 5 supplied items give a size of 7
     * and an index of 6.
     */
    private int mListViewLastIndex;
    private int mPrivateUrlIndex;
    /**
     * Used only by the link span, to choose its colour in startup guide mode.
     */
    private PrivacyPolicyUtil mPolicyUtilUtil = new PrivacyPolicyUtil();
    /**
     * Supplies the title and see-more rows and the text for rows whose link is not clickable.
     */
    private PolicyContorl mContorl;

    public PrivacyPolicyAdapter(@NonNull List<PolicyTextViewData> textViews,
                                 @NonNull Context context,
                                 boolean isClickAble,
                                 @NonNull PolicyContorl contorl) {
        // Must run before the two index fields are set, because both derive from the framed list's
        // size.
        addDate(textViews);
        mListViewLastIndex = mTextViews.size() - 1;
        mPrivateUrlIndex = mListViewLastIndex - 1;
        mContext = context;
        mIsClickAble = isClickAble;
        mContorl = contorl;
    }

    private void addDate(List<PolicyTextViewData> textViews) {
        mTextViews.add(new PolicyTextViewData(PLACE_HOLDER));
        mTextViews.addAll(textViews);
        mTextViews.add(new PolicyTextViewData(PLACE_HOLDER));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type equals the position, so 0 is always the leading placeholder row.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.private_title,
                            parent, false);
            return new PrivatePolicyTitleViewHolder(view);
        } else if (viewType == mListViewLastIndex && mIsClickAble) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.private_seemore, parent, false);
            return new PrivatePolicySeeMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext)
                            .inflate(R.layout.privacy_item, parent, false);
            // The view type is used as a list index to read that item's style type.
            return new PolivacyViewHolder(view, mTextViews.get(viewType).getTextViewType());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are filled by the controller and return early, skipping the
        // margin and text logic below.
        if (holder instanceof PrivatePolicyTitleViewHolder) {
            setTitleView(((PrivatePolicyTitleViewHolder) holder));
            return;
        } else if (holder instanceof PrivatePolicySeeMoreViewHolder) {
            setSeeMoreView(((PrivatePolicySeeMoreViewHolder) holder));
            return;
        } else if (!(holder instanceof PolivacyViewHolder)) {
            Log.i(TAG, "holder error");
            return;
        }

        PolicyTextViewData textViewData = mTextViews.get(position);
        PolivacyViewHolder polivacyHolder = (PolivacyViewHolder) holder;
        setTextViewMargin(polivacyHolder.mView, position);
        // Positions 1 and mListViewLastIndex - 1 are the first and last caller items, so only
        // those are bold; the style is applied before the bold typeface so the bold setting is the
        // one that stays.
        if (position == 1 || position == mListViewLastIndex - 1) {
            polivacyHolder.setViewStyle(textViewData.getTextViewType());
            polivacyHolder.mView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        } else {
            polivacyHolder.mView.setTypeface(Typeface.DEFAULT);
            polivacyHolder.setViewStyle(textViewData.getTextViewType());
        }
        // A tappable span is built only when the item has a link and the adapter is clickable;
        // every other row gets plain text from the controller.
        if (textViewData.isHadUrl() && mIsClickAble) {
            String text = textViewData.getTextString();
            SpannableString builder = new SpannableString(text);
            // The span covers the first occurrence of the link text: in "See the Policy here" with
            // link text "Policy", indexOf gives 8 and the span runs from 8 to 14.
            int urlIndex = text.indexOf(textViewData.getUrlText());
            builder.setSpan(new PrivatePolicyUrlClick(textViewData), urlIndex,
                    urlIndex + textViewData.getUrlText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), urlIndex,
                    urlIndex + textViewData.getUrlText().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            polivacyHolder.mView.setText(builder);
            // Without LinkMovementMethod, touches on the ClickableSpan would not reach its
            // onClick.
            polivacyHolder.mView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String textString = mContorl.addUrlString(textViewData.getTextString(),
                    textViewData.getUrl(), textViewData.getUrlText());
            polivacyHolder.mView.setText(textString);
        }
    }

    private void setTitleView(PrivatePolicyTitleViewHolder viewHolder) {
        mContorl.setTitleView(viewHolder.mTitleView, viewHolder.mtitleDateView);
    }

    private void setSeeMoreView(PrivatePolicySeeMoreViewHolder viewHolder) {
        mContorl.setSeeMoreView(viewHolder.mSeeMore);
    }

    private void setTextViewMargin(TextView view, int position) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams marginLayoutParam =
                    (RelativeLayout.LayoutParams) params;
            // Only the top margin is set and the other sides are zeroed; params of any other
            // layout type are left untouched.
            marginLayoutParam.setMargins(0, getMarginTopValue(position), 0, 0);
            view.setLayoutParams(marginLayoutParam);
        }
    }

    private int getMarginTopValue(int position) {
        // The first row sits flush at the top.
        if (position == 0) {
            return 0;
        }
        PolicyTextViewData lastTextData = mTextViews.get(position - 1);
        // A first-level title always gets the large gap, whatever comes before it.
        if (mTextViews.get(position).getTextViewType() == PolicyEx.FIRST_TITLE_TYPE) {
            return dp2px(mContext.getResources().getDimension(R.dimen.private_policy_margin_L));
        }
        // Otherwise the gap follows the previous item: M after a first title, S after a second
        // title or paragraph, XS after a line.
        switch (lastTextData.getTextViewType()) {
            case PolicyEx.FIRST_TITLE_TYPE:
                return dp2px(mContext.getResources()
                        .getDimension(R.dimen.private_policy_margin_M));
            case PolicyEx.SECOND_TITLE_TYPE:
            case PolicyEx.PARAGRAPH_TYPE:
                return dp2px(mContext.getResources()
                        .getDimension(R.dimen.private_policy_margin_S));
            case PolicyEx.LINE_TYPE:
                return dp2px(mContext.getResources()
                        .getDimension(R.dimen.private_policy_margin_XS));
            default:
                Log.i(TAG, "Tag no found");
                return TAG_ERROR;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the two placeholders, so it is the supplied size plus 2.
        return mTextViews.size();
    }

    private int dp2px(float dpVal) {
        // getDimension already returns pixels, so this only truncates the fraction: 16.8f becomes
        // 16.
        return (int) dpVal;
    }

    class PrivatePolicySeeMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mSeeMore;

        public PrivatePolicySeeMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            mSeeMore = itemView.findViewById(R.id.see_more_text);
        }
    }

    /**
     * Opens the item's link and draws the linked words in the chosen colour.
     */
    private class PrivatePolicyUrlClick extends ClickableSpan {
        private static final String URL_NAME = "private_paper";
        private PolicyTextViewData mPolicyTextView;

        public PrivatePolicyUrlClick(PolicyTextViewData view) {
            mPolicyTextView = view;
        }

        @Override
        public void onClick(View widget) {
            String url = mPolicyTextView.getUrl();
            // A null or empty URL makes the tap do nothing.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                try {
                    Intent skipWebIntent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(skipWebIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "activity not found");
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Startup guide mode draws the link in the primary text colour, otherwise in the theme
            // link colour; the underline is removed in both cases.
            if (mPolicyUtilUtil.isStartupGuideMode(mContext)) {
                ds.setColor(ViewUtils.getColorByAttrId(mContext,
                        android.R.attr.textColorPrimary));
            } else {
                ds.setColor(ViewUtils.getColorByAttrId(mContext,
                        android.R.attr.textColorLink));
            }
            ds.setUnderlineText(false);
        }

    }

    class PrivatePolicyTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleView;
        private TextView mtitleDateView;

        public PrivatePolicyTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.privacy_title_view);
            mtitleDateView = itemView.findViewById(R.id.updata_data);
        }
    }

    private class PolivacyViewHolder extends RecyclerView.ViewHolder {
        private TextView mView;
        private int mType;

        public PolivacyViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.mType = type;
            initView();
        }

        /**
         * mView is looked up only when itemView is a ViewGroup.
         */
        private void initView() {
            if (itemView == null) {
                return;
            }
            if (itemView instanceof ViewGroup) {
                mView = itemView.findViewById(R.id.policy_view);
            }
        }

        /**
         * Maps an item type to a text appearance; an unknown type, such as PLACE_HOLDER, keeps the
         * current appearance and logs a warning.
         */
        private void setViewStyle(int type) {
            switch (type) {
                case PolicyEx.FIRST_TITLE_TYPE:
                    mView.setTextAppearance(R.style.privatcy_first_tile);
                    break;
                case PolicyEx.SECOND_TITLE_TYPE:
                    mView.setTextAppearance(R.style.privatcy_second_title);
                    break;
                case PolicyEx.PARAGRAPH_TYPE:
                    mView.setTextAppearance(R.style.privatcy_paragraph);
                    break;
                case PolicyEx.LINE_TYPE:
                    mView.setTextAppearance(R.style.privatcy_line);
                    break;
                default:
                    Log.w(TAG, "type error");
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type lets onCreateViewHolder decide by index, and a
        // holder is only ever reused at the same position.
        return position;
    }
}
