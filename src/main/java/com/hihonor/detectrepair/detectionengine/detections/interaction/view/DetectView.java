/*
 * Base screen for one interactive detection item: it inflates a shared layout with a title,
 * notices, advice, a progress circle, an indicator image and two bottom button areas, and
 * subclasses only fill in texts, images and buttons. A caller drives it through onDetectReady,
 * onDetectDoing, onDetectSucc and onDetectFail. Each first applies the common visibilities in a
 * private changeTo method and then calls the matching abstract hook, so a hook's changes win over
 * the base ones. Buttons are handled through a vertical list of five and a horizontal list that
 * also holds the start and ignore buttons. Results chosen by button key are kept in sparse arrays
 * and read back through getResult.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;

import java.util.ArrayList;
import java.util.List;

public abstract class DetectView extends LinearLayout {
    /**
     * FLAG_SHOW_NONE
     */
    protected static final int FLAG_SHOW_NONE = 0;
    /**
     * FLAG_SHOW_HORIZONTAL_AREA
     */
    protected static final int FLAG_SHOW_HORIZONTAL_AREA = 1;
    /**
     * FLAG_SHOW_VERTICAL_AREA
     */
    protected static final int FLAG_SHOW_VERTICAL_AREA = 2;
    private static final String TAG = "DetectView";
    protected Context mContext;
    protected int mDetectFlag;
    /**
     * Maps a button key to the result it stands for; filled by setResourceAlight and read by
     * getResult.
     */
    protected SparseArray<Integer> mResultButtonContents;
    /**
     * Maps each result value to its string resource id, also filled by setResourceAlight.
     */
    protected SparseArray<Integer> mResultStrs;
    protected TextView mTitleTextView;
    /**
     * notices
     */
    protected TextView mNoticeTextView;
    private MainCircleProgressView mCircleView;
    private TextView mNoticeTextViewFail;
    private TextView mTouchNotice;
    private ImageView mIndicateView;
    private ViewGroup mContentView;
    private TextView mAdviceTextView;
    private TextView mAdviceTitleView;
    private TextView mResultText;
    /**
     * Both lists are filled in initView; the horizontal one also holds the start and ignore
     * buttons, so the width updates in setHorizontalButton and onConfigurationChanged cover those
     * two as well.
     */
    private List<Button> mVerticalButtons;
    private List<Button> mHorizontalButtons;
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
    private LinearLayout mBottomAreaFirst;
    private LinearLayout mBottomAreaSecond;
    /**
     * whether single detect item
     */
    protected boolean mIsSingleDetectItem = true;
    /**
     * Set by setIsTestFromDdt; when true the touch notice stays hidden on the ready view.
     */
    protected boolean mIsTestFromDdt;

    public DetectView(Context context) {
        super(context);
        init(context);
    }

    public DetectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout must be inflated before initView looks up its views, and initData must run first
     * because initView adds buttons to the lists it creates.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.dt_mmi_common_view, this);
        initData();
        initView();
    }

    private void initData() {
        // Capacity 10 is only an initial size; the lists end up holding seven horizontal and five
        // vertical buttons.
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

        // Called from the constructor chain, so an override runs before its subclass's own field
        // initializers and constructor body and can rely only on the views found above.
        setResultButtonContent();
    }

    public int getContentMinHeight() {
        // Measures the content at exactly the screen width and at most the screen height, so the
        // result is the content's wrapped height capped at the screen height, available without
        // waiting for a layout pass.
        mContentView.measure(
                MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(mContext), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Utils.getScreenHeight(mContext), MeasureSpec.AT_MOST));
        return mContentView.getMeasuredHeight();
    }

    public void setTopFrameViewHeight(int height) {
        RelativeLayout topFrame = findViewById(R.id.rl_top_frame);
        if (topFrame != null) {
            ViewGroup.LayoutParams layoutParams = topFrame.getLayoutParams();
            // The frame's existing layout params are reused and only their height changes.
            layoutParams.height = height;
            topFrame.setLayoutParams(layoutParams);
        }
        if (mCircleView != null) {
            // Re-applies the circle's own current percent so its size is recomputed against the
            // new frame height.
            mCircleView.setCircleSizePercent(mCircleView.getCircleViewPercent());
        }
    }

    protected abstract void setResultButtonContent();

    protected abstract void changeToReadyViewImp();

    protected abstract void changeToDetectingViewImp();

    protected abstract void changeToDetectSuccImp();

    protected abstract void changeToDetectFailImp();

    public void onConfigurationChanged() {
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.bottom_layout), mVerticalButtons,
                mHorizontalButtons);
    }

    /**
     * One listener receives clicks from the circle and the buttons, so it has to tell them apart
     * by view id.
     */
    public void setClickHandler(OnClickListener listener) {
        mCircleView.setOnClickListener(listener);
        mFirstButton.setOnClickListener(listener);
        mSecondButton.setOnClickListener(listener);
        mThirdButton.setOnClickListener(listener);
        mFourthButton.setOnClickListener(listener);
        mFifthButton.setOnClickListener(listener);

        mButtonStart.setOnClickListener(listener);
        mButtonIgnore.setOnClickListener(listener);

        mHorizontalButton1.setOnClickListener(listener);
        mHorizontalButton2.setOnClickListener(listener);
        mHorizontalButton3.setOnClickListener(listener);
        mHorizontalButton4.setOnClickListener(listener);
    }

    /**
     * Returns the result mapped to the given button, or the default value.
     *
     * @param buttonId buttonId
     * @param defaultValue defaultValue
     * @return int
     */
    public int getResult(int buttonId, int defaultValue) {
        // For example, with FlashLightView's mapping key 6 returns 1, while a key never passed to
        // setResourceAlight returns defaultValue.
        return mResultButtonContents.get(buttonId, defaultValue);
    }

    /**
     * Writes both maps; a repeated button key replaces its earlier result, and a repeated result
     * replaces its earlier string id.
     */
    protected void setResourceAlight(int buttonId, int result, int strId) {
        mResultButtonContents.put(buttonId, result);
        mResultStrs.put(result, strId);
    }

    /**
     * Labels the five vertical buttons and hides the start and ignore buttons; passing View.GONE
     * for a slot hides that button instead.
     */
    protected void setDetectResultButton(@StringRes int button0, @StringRes int button1, @StringRes int button2,
                                         @StringRes int button3, @StringRes int button4) {
        setText(mFirstButton, button0);
        setText(mSecondButton, button1);
        setText(mThirdButton, button2);
        setText(mFourthButton, button3);
        setText(mFifthButton, button4);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
    }

    /**
     * Also switches to the vertical bottom area and hides all five vertical result buttons, so
     * only the start and ignore buttons are labelled.
     */
    public void showStartDetectButton(@StringRes int startStringId, @StringRes int ignoreStringId) {
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        setText(mButtonStart, startStringId);
        setText(mButtonIgnore, ignoreStringId);

        setText(mFirstButton, View.GONE);
        setText(mSecondButton, View.GONE);
        setText(mThirdButton, View.GONE);
        setText(mFourthButton, View.GONE);
        setText(mFifthButton, View.GONE);
    }

    /**
     * The fifth horizontal button and the start and ignore buttons are always hidden here; each of
     * the four arguments may be View.GONE to hide its button.
     */
    protected void setHorizontalButton(@StringRes int firstStringId, @StringRes int secondStringId,
                                       @StringRes int thirdStringId, @StringRes int fouthStringId) {
        setText(mHorizontalButton1, firstStringId);
        setText(mHorizontalButton2, secondStringId);
        setText(mHorizontalButton3, thirdStringId);
        setText(mHorizontalButton4, fouthStringId);
        setText(mHorizontalButton5, View.GONE);
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    /**
     * Unlike the int overload, any string, even an empty one, is set and made visible.
     */
    protected void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the GONE/INVISIBLE rule of the private overload to both views; for example
     * setText(View.GONE, id) hides the title and shows the notice with that string.
     */
    protected void setText(@StringRes int title, @StringRes int notice) {
        setText(mTitleTextView, title);
        setText(mNoticeTextView, notice);
    }

    // GONE or INVISIBLE passed instead of a string id only changes the visibility
    private void setText(TextView view, @StringRes int text) {
        // Android resource ids are large packed values, so they do not collide with GONE (8) or
        // INVISIBLE (4); View.VISIBLE (0) has no special case and reaches setText as an id.
        if (text == View.GONE) {
            view.setVisibility(View.GONE);
        } else if (text == View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setCircleViewEnable(boolean enable) {
        mCircleView.setEnabled(enable);
    }

    protected void setTouchNoticeVisible(int visible) {
        mTouchNotice.setVisibility(visible);
    }

    protected void setImageRes(@DrawableRes int drawableRes) {
        mIndicateView.setImageResource(drawableRes);
    }

    /**
     * FLAG_SHOW_VERTICAL_AREA shows only the first area, FLAG_SHOW_HORIZONTAL_AREA only the second
     * and FLAG_SHOW_NONE neither; any other value leaves both as they are.
     */
    protected void setBottomArea(int bottomArea) {
        switch (bottomArea) {
            case FLAG_SHOW_NONE:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            case FLAG_SHOW_HORIZONTAL_AREA:
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                break;
            case FLAG_SHOW_VERTICAL_AREA:
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    protected void setAdvice(String advice) {
        mAdviceTextView.setText(advice);
        mAdviceTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Final, so subclasses resolve strings through the view's context, as FlashLightView does for
     * its advice format.
     */
    protected final String getString(@StringRes int resId) {
        return this.getContext().getString(resId);
    }

    public boolean isTestFromDdt() {
        return mIsTestFromDdt;
    }

    public void setIsTestFromDdt(boolean isTestFromDdt) {
        mIsTestFromDdt = isTestFromDdt;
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
     * Order matters: the base ready visibilities are applied, then the hook may change them, and
     * the circle is set to its complete status last.
     */
    public void onDetectReady() {
        changeToReadyView();
        changeToReadyViewImp();
        stopAnimation();
    }

    public void onDetectDoing() {
        // Unlike onDetectReady, the circle's scan status is set before the hook runs.
        changeToDetectingView();
        startAnimation();
        changeToDetectingViewImp();
    }

    public void onDetectSucc() {
        // Success and fail change only visibilities and texts; neither touches the circle status.
        Log.i(TAG, "change to success view");
        changeToPassView();
        changeToDetectSuccImp();
    }

    public void onDetectFail() {
        Log.i(TAG, "change to fail view");
        changeToFailView();
        changeToDetectFailImp();
    }

    /**
     * Ready state: title and notice are shown, while advice, fail notice and result are hidden;
     * the touch notice depends on the DDT flag.
     */
    private void changeToReadyView() {
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);

        changeTouchNoticeVisible();
    }

    private void changeTouchNoticeVisible() {
        if (isTestFromDdt()) {
            mTouchNotice.setVisibility(View.GONE);
        } else {
            mTouchNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While detecting, the title is the only one of these text views left visible.
     */
    private void changeToDetectingView() {
        mAdviceTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
    }

    /**
     * The pass state swaps the title for the result text, set to the normal-finish string, and
     * keeps the notice visible.
     */
    private void changeToPassView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(R.string.dt_mmi_manual_finish_normal);
    }

    /**
     * The fail state shows the advice, its title, the fail notice and the faulty-finish result,
     * and hides the normal notice and the title.
     */
    private void changeToFailView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.VISIBLE);
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(R.string.dt_mmi_manual_finish_faulty);
    }
}
