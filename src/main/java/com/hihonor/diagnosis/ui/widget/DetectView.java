/*
 * An abstract detection screen inflates a shared layout and shows four states: ready, detecting,
 * pass and fail. Each public onDetect method first sets the base visibility of titles, notices,
 * advice and result text, then calls the matching subclass hook. Subclasses fill button labels and
 * result mappings through setResultButtonContent, setResourceAlight and the setText/setButton
 * helpers. The helpers treat the View.GONE or View.INVISIBLE constants as "hide this button"
 * instead of a string resource. A single click handler is attached to the progress circle and the
 * bottom buttons, and each bottom area is switched on or off with setBottomArea.
 */
package com.hihonor.diagnosis.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.diagnosis.pluginsdk.R;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;

import java.util.ArrayList;
import java.util.List;

public abstract class DetectView extends LinearLayout {
    private static final String TAG = "DetectView";

    private ViewGroup mContentView;
    private MainCircleProgressView mCircleView;
    private ImageView mIndicateView;

    private TextView mAdviceTextView;

    private TextView mAdviceTitleView;

    private TextView mNoticeTextViewFail;

    protected TextView mNoticeTextView;

    private TextView mResultText;

    protected TextView mTitleTextView;

    private TextView mTouchNotice;

    private LinearLayout mBottomAreaFirst;

    private LinearLayout mBottomAreaSecond;

    private Button mFirstButton;

    private Button mSecondButton;

    private Button mThirdButton;

    private Button mFourthButton;

    private Button mFifthButton;

    private Button mButtonStart;

    private Button mButtonIgnore;

    private Button mHorizontalButton1;

    private Button mHorizontalButton2;

    private Button mHorizontalButton3;

    private Button mHorizontalButton4;

    private Button mHorizontalButton5;

    /**
     * Five-button list that onConfigurationChanged and ViewUtils.setButtonMinWidth resize
     * together.
     */
    private List<Button> mVerticalButtons;

    protected boolean mIsSingleDetectItem = true;

    protected Context mContext;

    /**
     * Holds the five numbered horizontal buttons plus the start and ignore buttons, seven in all,
     * filled in initView.
     */
    private List<Button> mHorizontalButtons;

    protected int mDetectFlag;

    protected boolean mIsTestFromDdt;

    /**
     * Filled by setResourceAlight as key to value and read back by getResult.
     */
    protected SparseArray<Integer> mResultButtonContents;

    /**
     * Reverse map, also filled by setResourceAlight, from each value to a button id.
     */
    protected SparseArray<Integer> mResultStrs;

    public DetectView(Context context) {
        super(context);
        init(context);
    }

    public DetectView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Inflation must come before initView so findViewById finds the children, and initData must
     * run before initView because initView appends to the lists it creates.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.dt_mmi_common_view2, this);
        initData();
        initView();
    }

    private void initData() {
        // The capacity of 10 is only an initial size; the lists end up holding five and seven
        // buttons.
        mVerticalButtons = new ArrayList<>(10);
        mHorizontalButtons = new ArrayList<>(10);
        mResultButtonContents = new SparseArray<>(10);
        mResultStrs = new SparseArray<>(10);
    }

    protected void initView() {
        mCircleView = findViewById(R.id.circle_image);
        mIndicateView = findViewById(R.id.indicate_image);
        mContentView = findViewById(R.id.content);
        mAdviceTextView = findViewById(R.id.advice_text);
        mAdviceTitleView = findViewById(R.id.advice_title);
        mNoticeTextView = findViewById(R.id.notice_text);
        mNoticeTextViewFail = findViewById(R.id.notice_text_fail);
        mResultText = findViewById(R.id.result_text);
        mTitleTextView = findViewById(R.id.title_text);
        mTouchNotice = findViewById(R.id.tv_touch_notice);
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);

        mFirstButton = findViewById(R.id.fourbt_button1);
        mSecondButton = findViewById(R.id.fourbt_button2);
        mThirdButton = findViewById(R.id.fourbt_button3);
        mFourthButton = findViewById(R.id.fourbt_button4);
        mFifthButton = findViewById(R.id.fourbt_button5);

        mButtonStart = findViewById(R.id.quick_intelligent_detection_start_btn);
        mButtonIgnore = findViewById(R.id.quick_intelligent_detection_ignore_btn);
        mHorizontalButton1 = findViewById(R.id.twobt_button6);
        mHorizontalButton2 = findViewById(R.id.twobt_button7);
        mHorizontalButton3 = findViewById(R.id.twobt_button8);
        mHorizontalButton4 = findViewById(R.id.twobt_button9);
        mHorizontalButton5 = findViewById(R.id.twobt_button10);

        mHorizontalButtons.add(mHorizontalButton1);
        mHorizontalButtons.add(mHorizontalButton2);
        mHorizontalButtons.add(mHorizontalButton3);
        mHorizontalButtons.add(mHorizontalButton4);
        mHorizontalButtons.add(mHorizontalButton5);
        mHorizontalButtons.add(mButtonStart);
        mHorizontalButtons.add(mButtonIgnore);

        mVerticalButtons.add(mFirstButton);
        mVerticalButtons.add(mSecondButton);
        mVerticalButtons.add(mThirdButton);
        mVerticalButtons.add(mFourthButton);
        mVerticalButtons.add(mFifthButton);

        // This abstract hook runs inside the superclass constructor, so subclass field
        // initializers have not yet run when it executes.
        setResultButtonContent();
    }

    protected abstract void setResultButtonContent();

    protected abstract void changeToReadyViewImp();

    protected abstract void changeToDetectingViewImp();

    protected abstract void changeToDetectSuccImp();

    protected abstract void changeToDetectFailImp();

    /**
     * Measures the content with width exactly the screen width and height capped at the screen
     * height, so the result is the natural content height up to a full screen. For example, on a
     * 1080x2340 screen, content that needs 900px returns 900, and taller content returns 2340.
     */
    public int getContentMinHeight() {
        mContentView.measure(MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(mContext),
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Utils.getScreenHeight(mContext),
                        MeasureSpec.AT_MOST));
        Log.i(TAG, "getMeasuredHeight:" + mContentView.getMeasuredHeight());
        return mContentView.getMeasuredHeight();
    }

    /**
     * Forces the top frame to the given pixel height, then re-applies the circle's own size
     * percent so the circle is resized against the new frame.
     */
    public void setTopFrameViewHeight(int bottomHeight) {
        RelativeLayout relativeLayout = findViewById(R.id.rl_top_frame);
        if (relativeLayout != null) {
            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
            params.height = bottomHeight;
            relativeLayout.setLayoutParams(params);
        }
        if (mCircleView != null) {
            mCircleView.setCircleSizePercent(mCircleView.getCircleViewPercent());
        }
    }

    public void onConfigurationChanged() {
        // Hands both button lists to the fold-screen helper so their widths follow the current
        // bottom layout after a configuration change.
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.bottom_layout), mVerticalButtons,
                mHorizontalButtons);
    }

    public void setClickHandler(OnClickListener clickHandler) {
        mCircleView.setOnClickListener(clickHandler);
        mFirstButton.setOnClickListener(clickHandler);
        mSecondButton.setOnClickListener(clickHandler);
        mThirdButton.setOnClickListener(clickHandler);
        mFourthButton.setOnClickListener(clickHandler);
        mFifthButton.setOnClickListener(clickHandler);
        mButtonStart.setOnClickListener(clickHandler);
        mButtonIgnore.setOnClickListener(clickHandler);
        mHorizontalButton1.setOnClickListener(clickHandler);
        mHorizontalButton2.setOnClickListener(clickHandler);
        mHorizontalButton3.setOnClickListener(clickHandler);
        mHorizontalButton4.setOnClickListener(clickHandler);
    }

    /**
     * Returns defVal when no entry was stored for key, for example when the subclass never called
     * setResourceAlight with it.
     */
    public int getResult(int key, int defVal) {
        return mResultButtonContents.get(key, defVal);
    }

    /**
     * Writes both directions at once, so getResult(key) gives val and mResultStrs.get(val) gives
     * button; reusing a key or val overwrites the earlier entry.
     */
    protected void setResourceAlight(int key, int val, int button) {
        mResultButtonContents.put(key, val);
        mResultStrs.put(val, button);
    }

    /**
     * The two quick-detection buttons are hidden so only the five vertical result buttons remain
     * in use.
     */
    protected void setDetectResultButton(int btn1, int btn2, int btn3, int btn4, int btn5) {
        setText(mFirstButton, btn1);
        setText(mSecondButton, btn2);
        setText(mThirdButton, btn3);
        setText(mFourthButton, btn4);
        setText(mFifthButton, btn5);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
    }

    public void showStartDetectButton(int start, int ignore) {
        // The vertical-area flag shows mBottomAreaFirst and hides mBottomAreaSecond, and all five
        // result buttons are then hidden so only start and ignore stay visible.
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        setText(mButtonStart, start);
        setText(mButtonIgnore, ignore);
        setText(mFirstButton, View.GONE);
        setText(mSecondButton, View.GONE);
        setText(mThirdButton, View.GONE);
        setText(mFourthButton, View.GONE);
        setText(mFifthButton, View.GONE);
    }

    protected void setHorizontalButton(int start, int ignore, int step, int quit) {
        setText(mHorizontalButton1, start);
        setText(mHorizontalButton2, ignore);
        setText(mHorizontalButton3, step);
        setText(mHorizontalButton4, quit);
        // Only four horizontal labels are taken, so the fifth button and the two quick-detection
        // buttons are always hidden here; passing View.GONE for any argument hides that button
        // too.
        setText(mHorizontalButton5, View.GONE);
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
        Log.i(TAG, "class:" + getClass().getName());
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    protected void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    protected void setText(int noticeResId, int stringResId) {
        setText(mTitleTextView, noticeResId);
        setText(mNoticeTextView, stringResId);
    }

    /**
     * A textId equal to View.GONE or View.INVISIBLE is used as a visibility value and never looked
     * up as a string; any other value is set as text and the view is made visible.
     */
    private void setText(TextView view, int textId) {
        if (textId == View.GONE) {
            view.setVisibility(View.GONE);
        } else if (textId == View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(textId);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setImageRes(int imageRes) {
        mIndicateView.setImageResource(imageRes);
    }

    protected static final int FLAG_SHOW_NONE = 0;

    protected static final int FLAG_SHOW_HORIZONTAL_AREA = 1;

    protected static final int FLAG_SHOW_VERTICAL_AREA = 2;

    /**
     * A flag outside the three constants matches no case and leaves both areas as they were.
     */
    protected void setBottomArea(int flag) {
        switch (flag) {
            case FLAG_SHOW_HORIZONTAL_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                break;
            case FLAG_SHOW_VERTICAL_AREA:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_NONE:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
        }
    }

    protected void setAdvice(String strAdvice) {
        mAdviceTextView.setText(strAdvice);
        mAdviceTextView.setVisibility(View.VISIBLE);
    }

    protected final String getString(int resId) {
        return getContext().getString(resId);
    }

    public boolean isTestFromDdt() {
        return mIsTestFromDdt;
    }

    public void setIsTestFromDdt(boolean isTestFromDdt) {
        this.mIsTestFromDdt = isTestFromDdt;
    }

    protected boolean isSingleDetectItem() {
        return mIsSingleDetectItem;
    }

    protected void startAnimation() {
        mCircleView.setScanStatus();
    }

    public void stopAnimation() {
        mCircleView.setCompleteStatus();
    }

    /**
     * The subclass hook runs after the base visibility is set, so it can override it; the circle
     * is then put in its complete state.
     */
    public void onDetectReady() {
        changeToReadyView();
        changeToReadyViewImp();
        stopAnimation();
    }

    public void onDetectDoing() {
        // The scan animation starts before the subclass hook, so the hook sees the circle already
        // scanning.
        changeToDetectingView();
        startAnimation();
        changeToDetectingViewImp();
    }

    public void onDetectSucc() {
        Log.i(TAG, "change to success view");
        changeToPassView();
        changeToDetectSuccImp();
    }

    public void onDetectFail() {
        Log.i(TAG, "change to fail view");
        changeToFailView();
        changeToDetectFailImp();
    }

    private void changeToReadyView() {
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setGravity(Gravity.START);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        changeTouchNoticeVisible();
    }

    private void changeTouchNoticeVisible() {
        // The touch hint is shown only when the test was not started with the Ddt flag, which must
        // be set through setIsTestFromDdt before onDetectReady.
        if (isTestFromDdt()) {
            mTouchNotice.setVisibility(View.GONE);
        } else {
            mTouchNotice.setVisibility(View.VISIBLE);
        }
    }

    private void changeToDetectingView() {
        mAdviceTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
    }

    private void changeToPassView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setGravity(Gravity.START);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.VISIBLE);
        // The pass and fail views differ mainly in that the fail view also shows the advice title
        // and text and the fail notice.
        mResultText.setText(R.string.dt_mmi_manual_finish_normal);
    }

    private void changeToFailView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setGravity(Gravity.START);
        mNoticeTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.VISIBLE);
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(R.string.dt_mmi_manual_finish_faulty);
    }
}
