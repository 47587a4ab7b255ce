/*
 * Drives a calibration screen with two panels: a pre-start panel looked up in the root view by
 * initView, and a result panel inflated from a ViewStub the first time a result is shown. initView
 * must run before anything else, because the other methods read the activity, root view and click
 * listener it stores. Buttons on both panels share that one listener. After layout, each panel's
 * top area is resized to half the screen height minus the action and status bar height, and its
 * buttons are passed to ViewUtils.setButtonMinWidth. The show and hide methods swap which panel is
 * visible. The setters skip missing views or empty input and report whether they applied anything.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 校准用例页面元素处理类
 *
 */
public class CalibrationViewHelper {
    private static final String TAG = "CalibrationViewHelper";

    // 计算顶部视图高度用到的屏幕高度比例
    private static final double VALUE_HALF = 0.5;

    // 屏幕坐标数组大小
    private static final int LIST_SIZE_TWO = 2;

    /**
     * Both values are written only by the task posted in initView, so they read 0 until that task
     * has run after layout.
     */
    private int mTopLayoutHeight;
    private int mTopLayoutTop;

    private Activity mActivity;

    private View mRootView;
    private View mPreStartView;
    private View mTopIllustrationView;

    private View mResultTopView;
    private View mDetailView;
    private View mResultView;

    private ImageView mIllustrationIv;
    private ImageView mResultIv;

    private TextView mHintTv;
    private TextView mNoticeTv;
    private TextView mFirstDetailTv;
    private TextView mSecondDetailTv;
    private TextView mResultTv;

    private Button mFirstPreBtn;
    private Button mSecondPreBtn;

    private Button mFirstResultBtn;
    private Button mSecondResultBtn;

    private List<Button> mPreBtnList;
    private List<Button> mResultBtnList;

    private View.OnClickListener mOnClickListener;

    /**
     * Stores the activity, root and listener for every later call, then looks up the pre-start
     * views. The lookups return null for ids missing from the layout, and the helpers below
     * tolerate that.
     */
    public void initView(@NonNull Activity activity, @NonNull View root, View.OnClickListener onClickListener) {
        mActivity = activity;
        mRootView = root;
        mOnClickListener = onClickListener;

        // 初始化预备开始页面元素
        mPreStartView = root.findViewById(R.id.layout_pre_start);
        mTopIllustrationView = root.findViewById(R.id.layout_top);
        mIllustrationIv = root.findViewById(R.id.iv_illustration);
        mHintTv = root.findViewById(R.id.tv_hint);
        mNoticeTv = root.findViewById(R.id.tv_notice);
        mFirstPreBtn = root.findViewById(R.id.btn_pre_first);
        mSecondPreBtn = root.findViewById(R.id.btn_pre_second);
        // Both buttons are added as found, so the list can hold null if the layout lacks one of
        // them.
        mPreBtnList = new ArrayList<Button>() {
            {
                add(mFirstPreBtn);
                add(mSecondPreBtn);
            }
        };
        setViewClickListener(mFirstPreBtn, mOnClickListener);
        setViewClickListener(mSecondPreBtn, mOnClickListener);


        if (mTopIllustrationView != null) {
            // Posting defers the work until the view is attached and laid out, so that layout
            // params exist and getLocationOnScreen returns the real position.
            mTopIllustrationView.post(() -> {
                updateTopViewHeight(mTopIllustrationView);
                // This reads back the height just computed by updateTopViewHeight, not a measured
                // height.
                mTopLayoutHeight = mTopIllustrationView.getLayoutParams().height;

                int[] location = new int[LIST_SIZE_TWO];
                mTopIllustrationView.getLocationOnScreen(location);
                // Index 1 of the location array is the view's y coordinate on screen.
                mTopLayoutTop = location[1];

                ViewUtils.setButtonMinWidth(mPreBtnList);
            });
        }
    }


    /**
     * The height is half the screen minus the bars, truncated to int. For example, a 2400 px
     * screen with 200 px of bars gives 2400 * 0.5 - 200 = 1000.
     */
    public void updateTopViewHeight(View view) {
        if (view == null) {
            return;
        }
        int actionBarHeight = ViewUtils.getActionAndStatusBarHeight(mActivity);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (Utils.getScreenHeight(mActivity) * VALUE_HALF - actionBarHeight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Applies only when both values are positive and the parent is a LinearLayout; otherwise the
     * layout is left unchanged. Only the top margin is replaced here.
     */
    public void updateCalibratingTopView(int height, int topMargin) {
        if (mTopIllustrationView != null && height > 0 && topMargin > 0) {
            ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.height = height;
                linearLayoutParams.topMargin = topMargin;
                mTopIllustrationView.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * Unlike updateCalibratingTopView, setMargins also sets the left, right and bottom margins to
     * 0.
     */
    public void updateCalibratingTopLayout(int height, int topMargin) {
        if (height > 0 && topMargin > 0) {
            ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.height = height;
                linearLayoutParams.setMargins(0, topMargin, 0, 0);
                mTopIllustrationView.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * A resId of 0 is ignored by setViewImage, so the current image stays.
     */
    public void setTopIllustration(int resId) {
        setViewImage(mIllustrationIv, resId, View.VISIBLE);
    }

    /**
     * Null or empty text leaves the previous text and visibility in place.
     */
    public void setHintText(CharSequence text) {
        setViewText(mHintTv, text, View.VISIBLE);
    }

    public void setCalibratingHintTextColor() {
        if (mHintTv != null) {
            mHintTv.setTextColor(mActivity.getResources().getColor(android.R.color.white, null));
        }
    }

    public void setHintTextColor() {
        if (mHintTv != null) {
            mHintTv.setTextColor(mActivity.getResources().getColor(android.R.color.white, null));
        }
    }

    public void setNoticeText(String text) {
        setViewText(mNoticeTv, text, View.VISIBLE);
    }

    /**
     * Before the result panel has been inflated, mResultView is null and hiding it is skipped.
     */
    public void showPreStartView() {
        setViewVisibility(mPreStartView, View.VISIBLE);
        setViewVisibility(mResultView, View.GONE);
    }

    public void hidePreStartView() {
        setViewVisibility(mPreStartView, View.GONE);
    }

    /**
     * On success the first result button is removed from layout, while the failure variants show
     * it.
     */
    public void showSuccessResult() {
        initResultView();
        setViewVisibility(mFirstResultBtn, View.GONE);
        setResultSameView(R.drawable.detect_result_ic_normal, mActivity.getString(R.string.calibration_common_succ));
    }

    /**
     * The detail container is shown if either line is non-empty. It is never hidden here, so a
     * container shown earlier stays visible until removeResultDetail is called.
     */
    public void showSuccessResult(String detailFirst, String detailSecond) {
        showSuccessResult();
        if (setViewText(mFirstDetailTv, detailFirst, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, detailSecond, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    /**
     * Shared tail of the success and failure paths: sets the icon and title, then hides the
     * pre-start panel and shows the result panel.
     */
    private void setResultSameView(int resId, String text) {
        setViewImage(mResultIv, resId, View.VISIBLE);
        setViewText(mResultTv, text, View.VISIBLE);
        setViewVisibility(mPreStartView, View.GONE);
        setViewVisibility(mResultView, View.VISIBLE);
    }

    public void showFailResult() {
        initResultView();
        setViewVisibility(mFirstResultBtn, View.VISIBLE);
        setResultSameView(R.drawable.detect_result_ic_faulty, mActivity.getString(R.string.calibration_common_fail));
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's space in the layout.
     */
    public void showFailResult(boolean isFirstResultBtnVisible) {
        initResultView();
        if (isFirstResultBtnVisible) {
            setViewVisibility(mFirstResultBtn, View.VISIBLE);
        } else {
            setViewVisibility(mFirstResultBtn, View.INVISIBLE);
        }
        setResultSameView(R.drawable.detect_result_ic_faulty, mActivity.getString(R.string.calibration_common_fail));
    }

    /**
     * The failure detail always goes into the second detail line, and the first line is not
     * touched.
     */
    public void showFailResult(String detail) {
        showFailResult();
        if (!NullUtil.isNull(detail) && setViewText(mSecondDetailTv, detail, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    /**
     * Loads the result panel at most once. After the first success, mResultView is non-null and
     * later calls return at once. If layout_result is missing, the result fields stay null and
     * every setter that targets them does nothing.
     */
    private void initResultView() {
        // 按需加载，之前加载过则直接返回
        if (mResultView != null || mRootView == null) {
            return;
        }

        ViewStub viewStub = mRootView.findViewById(R.id.stub_result);
        if (viewStub != null) {
            // Making a ViewStub visible inflates its layout in place of the stub. Later lookups of
            // the stub id then return null, which is why the cached mResultView is checked first.
            viewStub.setVisibility(View.VISIBLE);
        }
        mResultView = mRootView.findViewById(R.id.layout_result);
        if (mResultView == null) {
            Log.w(TAG, "do not include layout_result");
            return;
        }
        // Lookups are scoped to mResultView because the pre-start panel uses the same layout_top
        // id, and a lookup on the root view could return that one instead.
        mResultTopView = mResultView.findViewById(R.id.layout_top);
        mResultIv = mResultView.findViewById(R.id.iv_result);
        mResultTv = mResultView.findViewById(R.id.tv_result);
        mDetailView = mResultView.findViewById(R.id.layout_detail);
        mFirstDetailTv = mResultView.findViewById(R.id.tv_detail_first);
        mSecondDetailTv = mResultView.findViewById(R.id.tv_detail_second);
        mFirstResultBtn = mResultView.findViewById(R.id.btn_result_first);
        mSecondResultBtn = mResultView.findViewById(R.id.btn_result_second);
        mResultBtnList = new ArrayList<Button>() {
            {
                add(mFirstResultBtn);
                add(mSecondResultBtn);
            }
        };
        setViewClickListener(mFirstResultBtn, mOnClickListener);
        setViewClickListener(mSecondResultBtn, mOnClickListener);
        mFirstResultBtn.setOnClickListener(mOnClickListener);
        mSecondResultBtn.setOnClickListener(mOnClickListener);
        if (mResultTopView != null) {
            // Performs the same deferred top-height resize and button width setup as initView, but
            // records no height or position for this panel.
            mResultTopView.post(() -> {
                updateTopViewHeight(mResultTopView);
                ViewUtils.setButtonMinWidth(mResultBtnList);
            });
        }
    }

    /**
     * Returns true only when the text was actually set, and callers use that result to decide
     * whether to reveal the detail container.
     */
    public boolean setViewText(TextView textView, CharSequence text, int visibility) {
        if (textView == null || TextUtils.isEmpty(text)) {
            return false;
        }
        textView.setText(text);
        textView.setVisibility(visibility);
        return true;
    }

    /**
     * A resId of 0 is treated as "no image" and leaves the view unchanged.
     */
    public boolean setViewImage(ImageView imageView, int resId, int visibility) {
        if (imageView == null || resId == 0) {
            return false;
        }
        imageView.setImageResource(resId);
        imageView.setVisibility(visibility);
        return true;
    }

    public boolean setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    public boolean setViewClickListener(View view, View.OnClickListener onClickListener) {
        if (view != null && onClickListener != null) {
            view.setOnClickListener(onClickListener);
            return true;
        }
        return false;
    }

    // 设置结果界面的详情文本
    public void setResultDetail(String detailFirst, String detailSecond) {
        if (setViewText(mFirstDetailTv, detailFirst, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, detailSecond, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    /**
     * Only the container is hidden. Its texts remain, so a later setResultDetail or show call can
     * reveal them again.
     */
    public void removeResultDetail() {
        setViewVisibility(mDetailView, View.GONE);
    }

    public View getRootView() {
        return mRootView;
    }

    public Button getFirstPreBtn() {
        return mFirstPreBtn;
    }

    public Button getSecondPreBtn() {
        return mSecondPreBtn;
    }

    public Button getFirstResultBtn() {
        return mFirstResultBtn;
    }

    public Button getSecondResultBtn() {
        return mSecondResultBtn;
    }

    public List<Button> getPreBtnList() {
        return mPreBtnList;
    }

    /**
     * Returns 0 until the task posted in initView has run.
     */
    public int getTopLayoutHeight() {
        return mTopLayoutHeight;
    }

    public int getTopLayoutTop() {
        return mTopLayoutTop;
    }
}
