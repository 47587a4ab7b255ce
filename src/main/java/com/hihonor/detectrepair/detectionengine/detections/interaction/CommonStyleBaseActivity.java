/*
 * Every layout method forwards to one private DetectView subclass, and a string id of 0 is turned
 * into View.GONE on the way. initView builds that view, looks up the shared child views by id and
 * routes all clicks to onClick. onClick moves the inherited state through setState. Each state
 * callback lets the common view lay itself out first and only then calls the subclass hook. Result
 * buttons store mCurrentResult before the state changes, and entering ready clears it again.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.utils.DtUtils;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Base screen of the interactive detections drawn in the common style: a circle button with an
 * icon on top, title and notice texts below it and a bottom area holding either the vertical
 * result buttons or the horizontal buttons. It is the activity form of CommonStyleBaseFragment
 * and shows the same DetectView, which sets the shared visibility of each state; subclasses fill
 * in the per-state content through the *Imp hooks, which run after it.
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

    /**
     * result of the button the user chose, -1 while none.
     */
    protected int mCurrentResult = -1;

    /**
     * handler of the main thread for delayed work of the subclasses.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * result code to string id, filled by setResourceAlight (the common view's map).
     */
    protected SparseArray<Integer> mResultStrings;

    /**
     * This and the other view fields are found by id in initView, so they are null until it runs.
     */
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

    /**
     * Built in initView; every protected layout method forwards to it, so none of them may be
     * called before initView.
     */
    private CommonDetectView mDetectView;
    /**
     * Kept so the fifth horizontal button can pass it to onClick as if the circle itself were
     * tapped.
     */
    private View mCircleView;
    /**
     * The common view's setHorizontalButton takes only four buttons, so this screen sets the text,
     * visibility and click listener of this one itself.
     */
    private Button mFifthHorizontalButton;

    /**
     * The common detection view that the fragments of the engine show: it holds the layout, the
     * buttons, their results and the views of each state; its hooks stay empty because this
     * screen's subclasses fill in each state themselves.
     */
    private static final class CommonDetectView extends DetectView {
        CommonDetectView(Context context) {
            super(context);
        }

        /**
         * Returns the common view's own map, not a copy, so entries added through
         * setResourceAlight can be read through mResultStrings.
         */
        SparseArray<Integer> getResultStrings() {
            return mResultStrs;
        }

        @Override
        protected void setResultButtonContent() {
            // the screen maps its buttons once the view is built
        }

        @Override
        protected void changeToReadyViewImp() {
            // filled in by the screen
        }

        @Override
        protected void changeToDetectingViewImp() {
            // filled in by the screen
        }

        @Override
        protected void changeToDetectSuccImp() {
            // filled in by the screen
        }

        @Override
        protected void changeToDetectFailImp() {
            // filled in by the screen
        }

        @Override
        public void setResourceAlight(int buttonId, int result, int strId) {
            super.setResourceAlight(buttonId, result, strId);
        }

        @Override
        public void setDetectResultButton(int button0, int button1, int button2, int button3, int button4) {
            super.setDetectResultButton(button0, button1, button2, button3, button4);
        }

        @Override
        public void setHorizontalButton(int first, int second, int third, int fourth) {
            super.setHorizontalButton(first, second, third, fourth);
        }

        @Override
        public void setText(int title, int notice) {
            super.setText(title, notice);
        }

        @Override
        public void setImageRes(int drawableRes) {
            super.setImageRes(drawableRes);
        }

        @Override
        public void setBottomArea(int bottomArea) {
            super.setBottomArea(bottomArea);
        }

        @Override
        public void setAdvice(String advice) {
            super.setAdvice(advice);
        }

        @Override
        public void startAnimation() {
            super.startAnimation();
        }
    }

    @Override
    protected void initView() {
        // The isTestFromDdt flag is passed on before the view is shown, because the common view's
        // ready state reads it to decide on the touch notice.
        mDetectView = new CommonDetectView(this);
        mDetectView.setIsTestFromDdt(isTestFromDdt());
        setContentView(mDetectView);
        // This is the same map the view fills, so later setResourceAlight calls are visible
        // through this field.
        mResultStrings = mDetectView.getResultStrings();
        // The lookups work here because setContentView has just attached the common view, whose
        // layout holds these ids.
        mCircleView = findViewById(R.id.circle_image);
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
        mFifthHorizontalButton = findViewById(R.id.twobt_button10);
        // Every button of the common view reports to this screen's onClick. The fifth horizontal
        // button is wired separately because the common view does not cover it.
        mDetectView.setClickHandler(this);
        mFifthHorizontalButton.setOnClickListener(this);
        // The subclass hook runs last, once every view is found, so it can map results and set
        // button texts.
        setResultButtonContent();
    }

    /**
     * The circle (or the start button 10 that replaces it) starts the detection from ready, button
     * 8 tries again, button 9 opens more services, and the result buttons set the result: buttons 1
     * and 6 pass, the others fail.
     *
     * @param view the view tapped
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.circle_image) {
            // Taps outside the ready state only log, so tapping again while detecting does not
            // restart the detection.
            if (mState == DETECT_STATE_READY) {
                setState(DETECT_STATE_DOING);
            } else {
                Log.i(TAG, "detect is not state ready");
            }
        } else if (id == R.id.twobt_button8) {
            // Button 8 works in any state, even after a result, and moves to ready, where
            // onDetectReady clears mCurrentResult.
            setState(DETECT_STATE_READY);
        } else if (id == R.id.twobt_button9) {
            // The result is not changed, so the user can come back to the same result screen.
            startMoreService();
        } else if (id == R.id.twobt_button10) {
            // the start button of the self-detection views stands in for the circle they hide
            onClick(mCircleView);
        } else if (isWaitResult()) {
            // Any other id counts as a result button only while no success or fail is set, so the
            // first result wins and later taps only log.
            handleResultButton(id);
        } else {
            Log.i(TAG, "result is already set");
        }
    }

    /**
     * The number passed on is the button index used by setResourceAlight, so the code stored is
     * whatever the subclass mapped to that number. For example, fourbt_button3 leads to
     * setStateResult(3, DETECT_STATE_FAIL).
     */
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
        mCurrentResult = mDetectView.getResult(button, DETECT_STATE_UNDETECT);
        setState(state);
    }

    /**
     * Whether the screen still waits for the user's result.
     *
     * @return false once a success or fail is set
     */
    protected boolean isWaitResult() {
        // Ready and doing both count as waiting, so a result button tapped before the detection
        // starts still sets a result.
        return mState != DETECT_STATE_SUCCESS && mState != DETECT_STATE_FAIL;
    }

    private void startMoreService() {
        // When no activity can handle the intent the method returns quietly; the catch covers a
        // start that still fails.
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
        mDetectView.setResourceAlight(button, result, strId);
    }

    /**
     * Shows the vertical result buttons; 0, View.GONE or View.INVISIBLE hides a button.
     */
    protected void setDetectResultButton(@StringRes int button0, @StringRes int button1, @StringRes int button2,
            @StringRes int button3, @StringRes int button4) {
        // Each id passes through shown, so a 0 reaches the common view as View.GONE.
        mDetectView.setDetectResultButton(shown(button0), shown(button1), shown(button2), shown(button3),
                shown(button4));
    }

    /**
     * Shows the start and ignore buttons in the vertical area, hiding the result buttons.
     */
    protected void showStartDetectButton(@StringRes int startStringId, @StringRes int ignoreStringId) {
        mDetectView.showStartDetectButton(shown(startStringId), shown(ignoreStringId));
    }

    /**
     * Sets the first four horizontal buttons and hides the fifth.
     */
    protected void setHorizontalButton(@StringRes int first, @StringRes int second, @StringRes int third,
            @StringRes int fourth) {
        // Passing View.GONE as the fifth value keeps the screen's extra button hidden.
        setHorizontalButton(first, second, third, fourth, View.GONE);
    }

    /**
     * Sets the five horizontal buttons; 0, View.GONE or View.INVISIBLE hides a button.
     */
    protected void setHorizontalButton(@StringRes int first, @StringRes int second, @StringRes int third,
            @StringRes int fourth, @StringRes int fifth) {
        // The first four go through the common view; the fifth button belongs to this screen and
        // is set below.
        mDetectView.setHorizontalButton(shown(first), shown(second), shown(third), shown(fourth));
        int text = shown(fifth);
        // For example, a fifth value of 0 becomes View.GONE and removes the button, and
        // View.INVISIBLE hides it but keeps its space. Any other value is shown as a string id and
        // makes the button visible.
        if (text == View.GONE || text == View.INVISIBLE) {
            mFifthHorizontalButton.setVisibility(text);
        } else {
            mFifthHorizontalButton.setText(text);
            mFifthHorizontalButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setText(TextView view, String text) {
        // Unlike the id version, this one sets a literal string and always makes the view visible;
        // it cannot hide it.
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title and the notice; 0, View.GONE or View.INVISIBLE hides that text instead.
     */
    protected void setText(@StringRes int title, @StringRes int notice) {
        mDetectView.setText(shown(title), shown(notice));
    }

    /**
     * The common view takes View.GONE for a text to hide; the subclasses pass 0 for it as well.
     */
    private static int shown(@StringRes int text) {
        // For example, shown(0) gives View.GONE, and any other id comes back unchanged.
        return text == 0 ? View.GONE : text;
    }

    protected void setImageRes(@DrawableRes int drawableRes) {
        mDetectView.setImageRes(drawableRes);
    }

    /**
     * Shows one of the button areas; values other than the three flags change nothing.
     *
     * @param bottomArea FLAG_SHOW_NONE, FLAG_SHOW_HORIZONTAL_AREA or FLAG_SHOW_VERTICAL_AREA
     */
    protected void setBottomArea(int bottomArea) {
        mDetectView.setBottomArea(bottomArea);
    }

    protected void setAdvice(String advice) {
        mDetectView.setAdvice(advice);
    }

    protected void startAnimation() {
        mDetectView.startAnimation();
    }

    protected void stopAnimation() {
        mDetectView.stopAnimation();
    }

    /**
     * Called at the end of initView once every view is found, so results can be mapped and button
     * texts set here.
     */
    protected abstract void setResultButtonContent();

    /**
     * Called on entering ready after the common view's ready texts and before stopAnimation, so an
     * animation started in this hook is stopped right after it.
     */
    protected abstract void changeToReadyViewImp();

    /**
     * Called after the common view has set its detecting layout, so changes made here stay in
     * place.
     */
    protected abstract void changeToDetectingViewImp();

    /**
     * Called after the animation is stopped and the common pass view is shown.
     */
    protected abstract void changeToDetectSuccImp();

    /**
     * Called after the animation is stopped and the common fault view with its advice is shown.
     */
    protected abstract void changeToDetectFailImp();

    @Override
    protected void onDetectReady() {
        // Clearing the result here means a retry through button 8 starts with no stored result.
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
        mDetectView.onDetectReady();
    }

    @Override
    protected void onDetectDoing() {
        // The common view lays out the detecting state first, so the subclass hook can adjust it
        // afterwards.
        mDetectView.onDetectDoing();
        changeToDetectingViewImp();
    }

    @Override
    protected void onDetectSucc() {
        // The animation stops before the result view replaces the detecting layout.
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
        mDetectView.onDetectSucc();
    }

    /**
     * Shows the fault result with the advice.
     */
    protected void changeToFailView() {
        mDetectView.onDetectFail();
    }

    @Override
    protected int getDetectItemList() {
        // One item by default, so the run ends after the first result.
        return 1;
    }
}
