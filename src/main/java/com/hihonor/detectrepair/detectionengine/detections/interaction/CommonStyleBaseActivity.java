package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.utils.DtUtils;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen of the interactive detections drawn in the common style: a circle button with an
 * icon on top, title and notice texts below it and a bottom area holding either the vertical
 * result buttons or the horizontal buttons. It is the activity form of CommonStyleBaseFragment
 * with DetectView: subclasses fill in the per-state content through the *Imp hooks, which run
 * after this class has set the shared visibility for that state.
 */
public abstract class CommonStyleBaseActivity extends CombineBaseActivity implements View.OnClickListener {
    /**
     * setBottomArea: hide both button areas.
     */
    protected static final int FLAG_SHOW_NONE = 0;

    /**
     * setBottomArea: show the horizontal buttons.
     */
    protected static final int FLAG_SHOW_HORIZONTAL_AREA = 1;

    /**
     * setBottomArea: show the vertical buttons.
     */
    protected static final int FLAG_SHOW_VERTICAL_AREA = 2;

    private static final String TAG = "CommonStyleBaseActivity";
    private static final int INIT_SIZE = 10;

    /**
     * result of the button the user chose, -1 while none.
     */
    protected int mCurrentResult = -1;

    /**
     * handler of the main thread for delayed work of the subclasses.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * result code to string id, filled by setResourceAlight.
     */
    protected SparseArray<Integer> mResultStrings = new SparseArray<>(INIT_SIZE);

    protected TextView mTitleTextView;
    protected TextView mNoticeTextView;
    protected TextView mNoticeTextViewFail;
    protected TextView mAdviceTextView;
    protected TextView mAdviceTitleView;
    protected TextView mResultText;
    protected TextView mTouchNotice;

    /**
     * area at the bottom that holds both button areas.
     */
    protected LinearLayout mBottomArea;

    /**
     * frame of the circle button and its icon.
     */
    protected View mCircleFrame;

    /**
     * grid of the items of a multi-item detection, shown instead of the circle.
     */
    protected GridView mCircleMoreItemFrame;

    /**
     * frame around the multi-item grid.
     */
    protected View mCircleMoreItemLayout;

    private final SparseArray<Integer> mResultButtonContents = new SparseArray<>(INIT_SIZE);
    private final List<Button> mVerticalButtons = new ArrayList<>(INIT_SIZE);
    private final List<Button> mHorizontalButtons = new ArrayList<>(INIT_SIZE);
    private MainCircleProgressView mCircleView;
    private ImageView mIndicateView;
    private LinearLayout mBottomAreaFirst;
    private LinearLayout mBottomAreaSecond;
    private Button[] mResultButtons;
    private Button mButtonStart;
    private Button mButtonIgnore;
    private Button[] mHorizontalButtonArray;

    @Override
    protected void initView() {
        setContentView(R.layout.dt_mmi_common_view);
        mCircleView = findViewById(R.id.circle_image);
        mIndicateView = findViewById(R.id.indicate_image);
        mCircleFrame = findViewById(R.id.circle_frame);
        mCircleMoreItemFrame = findViewById(R.id.circle_more_item_frame);
        mCircleMoreItemLayout = findViewById(R.id.circle_more_item_layout);
        mTitleTextView = findViewById(R.id.title_text);
        mNoticeTextView = findViewById(R.id.notice_text);
        mNoticeTextViewFail = findViewById(R.id.notice_text_fail);
        mAdviceTextView = findViewById(R.id.advice_text);
        mAdviceTitleView = findViewById(R.id.advice_title);
        mResultText = findViewById(R.id.result_text);
        mTouchNotice = findViewById(R.id.tv_touch_notice);
        mBottomArea = findViewById(R.id.bottom_layout);
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);
        mResultButtons = new Button[] {findViewById(R.id.fourbt_button1), findViewById(R.id.fourbt_button2),
            findViewById(R.id.fourbt_button3), findViewById(R.id.fourbt_button4), findViewById(R.id.fourbt_button5)};
        mButtonStart = findViewById(R.id.quick_intelligent_detection_start_btn);
        mButtonIgnore = findViewById(R.id.quick_intelligent_detection_ignore_btn);
        mHorizontalButtonArray = new Button[] {findViewById(R.id.twobt_button6), findViewById(R.id.twobt_button7),
            findViewById(R.id.twobt_button8), findViewById(R.id.twobt_button9), findViewById(R.id.twobt_button10)};
        for (Button button : mResultButtons) {
            mVerticalButtons.add(button);
            button.setOnClickListener(this);
        }
        for (Button button : mHorizontalButtonArray) {
            mHorizontalButtons.add(button);
            button.setOnClickListener(this);
        }
        mHorizontalButtons.add(mButtonStart);
        mHorizontalButtons.add(mButtonIgnore);
        mButtonStart.setOnClickListener(this);
        mButtonIgnore.setOnClickListener(this);
        mCircleView.setOnClickListener(this);
        setResultButtonContent();
    }

    /**
     * The circle starts the detection from ready, button 8 tries again, button 9 opens more
     * services, and the result buttons set the result: buttons 1 and 6 pass, the others fail.
     *
     * @param view the view tapped
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.circle_image) {
            if (mState == DETECT_STATE_READY) {
                setState(DETECT_STATE_DOING);
            } else {
                Log.i(TAG, "detect is not state ready");
            }
        } else if (id == R.id.twobt_button8) {
            setState(DETECT_STATE_READY);
        } else if (id == R.id.twobt_button9) {
            startMoreService();
        } else if (isWaitResult()) {
            handleResultButton(id);
        } else {
            Log.i(TAG, "result is already set");
        }
    }

    private void handleResultButton(int id) {
        if (id == R.id.fourbt_button1) {
            setStateResult(1, DETECT_STATE_SUCCESS);
        } else if (id == R.id.fourbt_button2) {
            setStateResult(2, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button3) {
            setStateResult(3, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button4) {
            setStateResult(4, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button5) {
            setStateResult(5, DETECT_STATE_FAIL);
        } else if (id == R.id.twobt_button6) {
            setStateResult(6, DETECT_STATE_SUCCESS);
        } else if (id == R.id.twobt_button7) {
            setStateResult(7, DETECT_STATE_FAIL);
        } else {
            Log.i(TAG, "unknown button");
        }
    }

    private void setStateResult(int button, int state) {
        // The result is stored before setState, because the success and fail paths save it.
        mCurrentResult = mResultButtonContents.get(button, DETECT_STATE_UNDETECT);
        setState(state);
    }

    /**
     * Whether the screen still waits for the user's result.
     *
     * @return false once a success or fail is set
     */
    protected boolean isWaitResult() {
        return mState != DETECT_STATE_SUCCESS && mState != DETECT_STATE_FAIL;
    }

    private void startMoreService() {
        Intent intent = DtUtils.formMoreServiceIntent();
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "can not get more service activity");
        }
    }

    /**
     * Maps a result button (1 to 7) to a result code and that code to its string id.
     *
     * @param button number of the button
     * @param result result code the button stands for
     * @param strId string shown for the result
     */
    protected void setResourceAlight(int button, int result, @StringRes int strId) {
        mResultButtonContents.put(button, result);
        mResultStrings.put(result, strId);
    }

    /**
     * Shows the vertical result buttons; 0, View.GONE or View.INVISIBLE hides a button.
     */
    protected void setDetectResultButton(@StringRes int button0, @StringRes int button1, @StringRes int button2,
            @StringRes int button3, @StringRes int button4) {
        int[] texts = {button0, button1, button2, button3, button4};
        for (int i = 0; i < mResultButtons.length; i++) {
            setText(mResultButtons[i], texts[i]);
        }
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
    }

    /**
     * Shows the start and ignore buttons in the vertical area, hiding the result buttons.
     */
    protected void showStartDetectButton(@StringRes int startStringId, @StringRes int ignoreStringId) {
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        setText(mButtonStart, startStringId);
        setText(mButtonIgnore, ignoreStringId);
        for (Button button : mResultButtons) {
            setText(button, View.GONE);
        }
    }

    /**
     * Sets the first four horizontal buttons and hides the fifth.
     */
    protected void setHorizontalButton(@StringRes int first, @StringRes int second, @StringRes int third,
            @StringRes int fourth) {
        setHorizontalButton(first, second, third, fourth, View.GONE);
    }

    /**
     * Sets the five horizontal buttons; 0, View.GONE or View.INVISIBLE hides a button.
     */
    protected void setHorizontalButton(@StringRes int first, @StringRes int second, @StringRes int third,
            @StringRes int fourth, @StringRes int fifth) {
        int[] texts = {first, second, third, fourth, fifth};
        for (int i = 0; i < mHorizontalButtonArray.length; i++) {
            setText(mHorizontalButtonArray[i], texts[i]);
        }
        setText(mButtonStart, View.GONE);
        setText(mButtonIgnore, View.GONE);
        ViewUtils.setButtonMinWidth(mHorizontalButtons);
    }

    protected void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title and the notice; 0, View.GONE or View.INVISIBLE hides that text instead.
     */
    protected void setText(@StringRes int title, @StringRes int notice) {
        setText(mTitleTextView, title);
        setText(mNoticeTextView, notice);
    }

    private void setText(TextView view, @StringRes int text) {
        // 0 and the small visibility values are no string ids, so they only change the visibility.
        if (text == 0 || text == View.GONE) {
            view.setVisibility(View.GONE);
        } else if (text == View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setImageRes(@DrawableRes int drawableRes) {
        mIndicateView.setImageResource(drawableRes);
    }

    /**
     * Shows one of the button areas; values other than the three flags change nothing.
     *
     * @param bottomArea FLAG_SHOW_NONE, FLAG_SHOW_HORIZONTAL_AREA or FLAG_SHOW_VERTICAL_AREA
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

    protected void startAnimation() {
        mCircleView.setScanStatus();
    }

    protected void stopAnimation() {
        mCircleView.setCompleteStatus();
    }

    protected abstract void setResultButtonContent();

    protected abstract void changeToReadyViewImp();

    protected abstract void changeToDetectingViewImp();

    protected abstract void changeToDetectSuccImp();

    protected abstract void changeToDetectFailImp();

    @Override
    protected void onDetectReady() {
        mCurrentResult = -1;
        changeNoticeText();
        changeToReadyViewImp();
        stopAnimation();
    }

    /**
     * Ready state texts: title and notice shown, results and advice hidden, and the touch notice
     * shown unless the run comes from DDT.
     */
    protected void changeNoticeText() {
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTouchNotice.setVisibility(isTestFromDdt() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDetectDoing() {
        mAdviceTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mTouchNotice.setVisibility(View.GONE);
        mNoticeTextViewFail.setVisibility(View.GONE);
        startAnimation();
        changeToDetectingViewImp();
    }

    @Override
    protected void onDetectSucc() {
        stopAnimation();
        changeToPassView();
        changeToDetectSuccImp();
    }

    @Override
    protected void onDetectFail() {
        stopAnimation();
        changeToFailView();
        changeToDetectFailImp();
    }

    /**
     * Shows the pass result with the notice.
     */
    protected void changeToPassView() {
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
     * Shows the fault result with the advice.
     */
    protected void changeToFailView() {
        mTouchNotice.setVisibility(View.GONE);
        mAdviceTextView.setVisibility(View.VISIBLE);
        mNoticeTextView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        mAdviceTitleView.setVisibility(View.VISIBLE);
        mNoticeTextViewFail.setVisibility(View.VISIBLE);
        mResultText.setVisibility(View.VISIBLE);
        mResultText.setText(R.string.dt_mmi_manual_finish_faulty);
    }

    @Override
    protected int getDetectItemList() {
        // One item by default, so the run ends after the first result.
        return 1;
    }
}
