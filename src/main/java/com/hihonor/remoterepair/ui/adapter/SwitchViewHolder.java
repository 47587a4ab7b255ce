/*
 * Holds the views of one repair list item so an adapter can look them up once and reuse them, and
 * puts those views back to a default look before the item is filled again. Each view reference is
 * stored through its setter and read back through its getter; the holder creates no views itself.
 * resetViewState reads seventeen of the fields, so every one of them must be set before it is
 * called, or it throws a NullPointerException.
 */
package com.hihonor.remoterepair.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.remoterepair.R;

public class SwitchViewHolder {


    /**
     * Its text is cleared on reset, but its visibility is left as it was, unlike the result text
     * below, which is also hidden.
     */
    private TextView mItemState;

    /**
     * Emptied and set to GONE on reset, so it stays hidden until binding code both fills it and
     * makes it visible again.
     */
    private TextView mItemRepairResults;

    /**
     * 数据名称
     */
    private TextView mTvDataName;
    /**
     * 成功部分
     */
    private TextView mSuccessPart;
    /**
     * 失败部分
     */
    private TextView mFailPart;

    /**
     * 不支持部分
     */
    private TextView mUnsupportedPart;

    /**
     * 数据时间
     */
    private TextView mTvDataTime;

    /**
     * Gets the same reset as the result text, empty and GONE, so a hint set for one item never
     * shows on the next.
     */
    private TextView mTvHint;

    /**
     * Made visible on reset, so code that hides it for a given item must run after resetViewState.
     */
    private ImageView mImageArrow;

    /**
     * 对号
     */
    private ImageView mImageCheck;

    /**
     * 成功数量显示
     */
    private LinearLayout mPartSuccess;

    /**
     * items框左侧布局
     */
    private LinearLayout mItemLeft;

    private LinearLayout mRepairMoreInfo;

    /**
     * Its click listener is removed on reset, so a listener must be attached again on each
     * binding; a freshly reset item does not respond to clicks here.
     */
    private RelativeLayout mCheckResponse;

    /**
     * 显示成功、失败等字段
     */
    private LinearLayout mRepairPartSuccess;

    /**
     * 整个item
     */
    private LinearLayout mRepairListViewItem;

    /**
     * resetViewState does not touch this layout, so whatever visibility an earlier binding gave it
     * carries over to the next item.
     */
    private LinearLayout mRepairItemExpand;

    private LinearLayout mItemCheck;

    /**
     * 当前item状态
     */
    private FrameLayout mStateSuccess;

    /**
     * Hidden on reset, so it appears only if later code makes it visible.
     */
    private Button mMutualButton;

    /**
     * 分割线
     */
    private View mItemDivider;

    public TextView getItemState() {
        return mItemState;
    }

    public void setItemState(TextView itemState) {
        this.mItemState = itemState;
    }

    public TextView getItemRepairResults() {
        return mItemRepairResults;
    }

    public void setItemRepairResults(TextView itemRepairResults) {
        this.mItemRepairResults = itemRepairResults;
    }

    public TextView getTvDataName() {
        return mTvDataName;
    }

    public void setTvDataName(TextView tvDataName) {
        this.mTvDataName = tvDataName;
    }

    public TextView getSuccessPart() {
        return mSuccessPart;
    }

    public void setSuccessPart(TextView successPart) {
        this.mSuccessPart = successPart;
    }

    public TextView getFailPart() {
        return mFailPart;
    }

    public void setFailPart(TextView failPart) {
        this.mFailPart = failPart;
    }

    public TextView getUnsupportedPart() {
        return mUnsupportedPart;
    }

    public void setUnsupportedPart(TextView unsupportedPart) {
        this.mUnsupportedPart = unsupportedPart;
    }

    public TextView getTvDataTime() {
        return mTvDataTime;
    }

    public void setTvDataTime(TextView tvDataTime) {
        this.mTvDataTime = tvDataTime;
    }

    public TextView getTvHint() {
        return mTvHint;
    }

    public void setTvHint(TextView tvHint) {
        this.mTvHint = tvHint;
    }

    public ImageView getImageArrow() {
        return mImageArrow;
    }

    public void setImageArrow(ImageView imageArrow) {
        this.mImageArrow = imageArrow;
    }

    public ImageView getImageCheck() {
        return mImageCheck;
    }

    public void setImageCheck(ImageView imageCheck) {
        this.mImageCheck = imageCheck;
    }

    public LinearLayout getPartSuccess() {
        return mPartSuccess;
    }

    public void setPartSuccess(LinearLayout partSuccess) {
        this.mPartSuccess = partSuccess;
    }

    public LinearLayout getItemLeft() {
        return mItemLeft;
    }

    public void setItemLeft(LinearLayout itemLeft) {
        this.mItemLeft = itemLeft;
    }

    public LinearLayout getRepairMoreInfo() {
        return mRepairMoreInfo;
    }

    public void setRepairMoreInfo(LinearLayout repairMoreInfo) {
        this.mRepairMoreInfo = repairMoreInfo;
    }

    public RelativeLayout getCheckResponse() {
        return mCheckResponse;
    }

    public void setCheckResponse(RelativeLayout checkResponse) {
        this.mCheckResponse = checkResponse;
    }

    public LinearLayout getRepairPartSuccess() {
        return mRepairPartSuccess;
    }

    public void setRepairPartSuccess(LinearLayout repairPartSuccess) {
        this.mRepairPartSuccess = repairPartSuccess;
    }

    public LinearLayout getRepairListViewItem() {
        return mRepairListViewItem;
    }

    public void setRepairListViewItem(LinearLayout repairListViewItem) {
        this.mRepairListViewItem = repairListViewItem;
    }

    public LinearLayout getRepairItemExpand() {
        return mRepairItemExpand;
    }

    public void setRepairItemExpand(LinearLayout repairItemExpand) {
        this.mRepairItemExpand = repairItemExpand;
    }

    public LinearLayout getItemCheck() {
        return mItemCheck;
    }

    public void setItemCheck(LinearLayout itemCheck) {
        this.mItemCheck = itemCheck;
    }

    public FrameLayout getStateSuccess() {
        return mStateSuccess;
    }

    public void setStateSuccess(FrameLayout stateSuccess) {
        this.mStateSuccess = stateSuccess;
    }

    public Button getMutualButton() {
        return mMutualButton;
    }

    public void setMutualButton(Button mutualButton) {
        this.mMutualButton = mutualButton;
    }

    public View getItemDivider() {
        return mItemDivider;
    }

    public void setItemDivider(View itemDivider) {
        this.mItemDivider = itemDivider;
    }

    /**
     * Returns each view it handles to a default state: texts go back to their default resources or
     * to empty, and the hint, state frame, result text and button are hidden. The success, fail,
     * unsupported and check parts are shown, the left layout is enabled and the click listener is
     * dropped. Calling it before filling a reused item keeps the previous item's state from
     * leaking in. The date text, the whole-item layout, the expand layout and the divider are left
     * unchanged.
     */
    public void resetViewState() {
        // The name goes back to a fixed string resource rather than to empty, so an item bound
        // without a name still shows that text.
        mTvDataName.setText(R.string.rr_repair_setting_gpsassit_switch);
        mTvHint.setText("");
        mTvHint.setVisibility(View.GONE);
        mItemState.setText("");
        mStateSuccess.setVisibility(View.GONE);
        mSuccessPart.setText(R.string.rr_repair_result_succ);
        mSuccessPart.setVisibility(View.VISIBLE);
        mItemCheck.setVisibility(View.VISIBLE);
        mFailPart.setText(R.string.rr_repair_result_fail);
        mMutualButton.setVisibility(View.GONE);
        mImageCheck.setVisibility(View.VISIBLE);
        mFailPart.setVisibility(View.VISIBLE);
        mUnsupportedPart.setVisibility(View.VISIBLE);
        mPartSuccess.setVisibility(View.VISIBLE);
        // Enabled unconditionally, so a disabled state set on this layout during an earlier
        // binding does not persist.
        mItemLeft.setEnabled(true);
        mImageArrow.setVisibility(View.VISIBLE);
        mRepairMoreInfo.setVisibility(View.VISIBLE);
        mCheckResponse.setOnClickListener(null);
        mRepairPartSuccess.setVisibility(View.VISIBLE);
        mItemRepairResults.setText("");
        mItemRepairResults.setVisibility(View.GONE);
        mMutualButton.setVisibility(View.GONE);
    }

}
