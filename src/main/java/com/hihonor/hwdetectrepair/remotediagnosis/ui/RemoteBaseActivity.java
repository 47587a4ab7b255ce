/*
 * Base activity for the remote diagnosis screens. It builds one shared layout and gives subclasses
 * helpers to switch between a loading area, a progress ring with a score, a prompt or no-network
 * panel, two alternative middle text areas and bottom button rows. onCreate estimates the bar
 * height, calls the getExtraInformation hook, binds every view in initView, sets result code 2 and
 * enters the ready state. From then on setState stores mState and onStateChanged sends control to
 * one of the onDetect hooks. The text and image helpers share a convention where 0 hides a view
 * and 1 makes it invisible, and focus or configuration changes recompute the ring frame height and
 * where the percent label sits.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.MainCircleProgressView;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.view.MyRoundProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as click listener for the buttons, attachments, circle and prompt
 * views, so a subclass overriding onClick receives all of those clicks unless
 * setSecondButtonListener installs another listener.
 */
public class RemoteBaseActivity extends BaseActivity implements View.OnClickListener {
    protected static final int ANIMA_PROGRESS_MAX = 100;

    protected static final int ANIMA_PROGRESS_MIN = 0;

    /**
     * Indices 0, 1 and 2 into the bitmap array read by setAttachmentImage.
     */
    protected static final int ATTACHMENT_ONE = 0;

    protected static final int ATTACHMENT_THREE = 2;

    protected static final int ATTACHMENT_TWO = ATTACHMENT_ONE + 1;

    /**
     * onStateChanged dispatches values 0, 1, 2 and 4; no constant here uses 3.
     */
    protected static final int DETECT_STATE_DOING = 1;

    protected static final int DETECT_STATE_NO_NET = 4;

    protected static final int DETECT_STATE_READY = 0;

    protected static final int DETECT_STATE_SUCCESS = 2;

    /**
     * Flags for setBottomArea: 0 hides both rows, 1 shows the first row, 2 shows the second row, 3
     * shows the first row without the second button.
     */
    protected static final int FLAG_SHOW_NONE = 0;

    protected static final int FLAG_SHOW_ONE_AREA = 2;

    protected static final int FLAG_SHOW_ONE_AREA_REPAIR = FLAG_SHOW_ONE_AREA + 1;

    protected static final int FLAG_SHOW_TWO_AREA = FLAG_SHOW_NONE + 1;

    /**
     * Any other value passed to setText or setImageRes is treated as a resource id, so these two
     * values can never be shown as content.
     */
    protected static final int GONE = 0;

    /**
     * Bounds written into the remark counter text when the feedback views are bound.
     */
    protected static final int INPUT_MAX_SIZE = 500;

    protected static final int INPUT_MIN_SIZE = 0;

    protected static final int INVISIBLE = 1;

    protected static final int PROGRESS_NEAR_MAX = 99;

    protected TextView mAdviceTextView;

    protected TextView mAdviceTextViewFeedBack;

    protected ImageView mAppAddView;

    protected ImageView mAppOneView;

    protected ImageView mAppThreeView;

    protected TextView mAppTitle;

    protected ImageView mAppTwoView;

    protected ImageView mAttachmentOneDeleteView;

    protected ImageView mAttachmentOneView;

    protected ImageView mAttachmentThreeDeleteView;

    protected ImageView mAttachmentThreeView;

    protected TextView mAttachmentTitle;

    protected ImageView mAttachmentTwoDeleteView;

    protected ImageView mAttachmentTwoView;

    protected LinearLayout mBottomAreaFirst;

    protected LinearLayout mBottomAreaSecond;

    protected MainCircleProgressView mCircleView;

    protected View mFeedbackArea;

    protected View mFrame;

    protected TextView mGrayPromptText;

    protected ProgressBar mLoadingProgress;

    protected View mLoadingProgressArea;

    protected View mMiddleLinearArea;

    protected View mMiddleLinearFeedBackArea;

    protected TextView mNoServiceTv;

    protected TextView mPercentView;

    protected ScrollView mPromptScrollView;

    protected MyRoundProcess mRoundProcess;

    protected int mScreenWidth;

    protected LinearLayout mScrollView;

    /**
     * Last value given to setState; onStateChanged reads it to choose the view change.
     */
    protected int mState;

    protected TextView mUserRemarkSize;

    protected EditText mUserRemarkView;

    /**
     * Together with STATUSBAR_HEIGHT this gives 72 dp, which Utils.dip2px converts as the first
     * estimate of the bar height in onCreate.
     */
    private static final int ACTIONBAR_HEIGHT = 48;

    /**
     * Minimum array length setAttachmentImage accepts; shorter arrays are ignored.
     */
    private static final int BITMAP_MAX_LENGTH = 3;

    private static final String DEFAULT_NULL = "";

    private static final int LIST_SIZE = 2;

    private static final int PERCENT_INDEX_END = 2;

    private static final int PERCENT_INDEX_START = 1;

    /**
     * The ring frame aims at half the screen height minus the bars.
     */
    private static final float SCREEN_HALF = 0.5f;

    private static final int SINGLE_BUTTON_SIZE = 1;

    private static final int STATUSBAR_HEIGHT = 24;

    private static final String TAG = "RemoteBaseActivity";

    /**
     * Argument formatted into the GPS notify string by the private setText helper.
     */
    private static final int TIME_THIRTY = 30;

    /**
     * margin_xl is counted twice, once above and once below the circle, when computing the minimum
     * frame height.
     */
    private static final int TWICE_THE_HEIGHT = 2;

    private static final String UYGHUR_LANGUAGE = "ug";

    /**
     * Subtracted from half the screen height in setProgressHeight; onCreate fills it with an
     * estimate and onWindowFocusChanged replaces it with a measured value.
     */
    private int mActionAndStatusBarHeight;

    private Button mFirstButton;

    private ImageView mIndicateView;

    private TextView mLoadingProgressHint;

    private TextView mNoticeLogTextView;

    private TextView mNoticeLogTextViewFeedBack;

    private TextView mNoticeTextView;

    private TextView mNoticeTextViewFeedBack;

    /**
     * Stays null until setButtonText(int) first runs, yet onConfigurationChanged passes it on
     * either way.
     */
    private List<Button> mOneButtons;

    private ImageView mPromptView;

    private Button mSecondButton;

    private Button mThirdButton;

    /**
     * Holds the first and second buttons; it is built once in initBtn and reused for min width and
     * fold-screen width updates.
     */
    private List<Button> mTwoButtons;

    /**
     * The order matters: getExtraInformation runs before any view is bound, initView must finish
     * before setState because changeToReadyView touches the views, and the ready hook therefore
     * runs inside onCreate.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mActionAndStatusBarHeight = Utils.dip2px(getApplicationContext(), ACTIONBAR_HEIGHT + STATUSBAR_HEIGHT);
        getExtraInformation();
        initView();
        // The caller receives result code 2 unless a later setResult call replaces it.
        setResult(2);
        setState(DETECT_STATE_READY);
    }

    /**
     * Hook for subclasses; it runs before initView, so no view field is set yet at that point.
     */
    protected void getExtraInformation() {

    }

    /**
     * Runs on every focus change, gained or lost, replacing the dp estimate with the measured bar
     * height before resizing the ring frame.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mActionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(this);
        setProgressHeight();
    }

    /**
     * Only logs; subclasses override it and tell the views apart themselves.
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "super onclick");
    }

    /**
     * After rotation or folding the screen size changes, so the frame height, the percent label
     * rules and the button widths are all recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setProgressHeight();
        reSetPercentPosition();
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.remote_buttons_layout), mOneButtons, mTwoButtons);
    }

    /**
     * The four hooks below are empty here and are called at the end of the matching changeTo
     * method.
     */
    protected void onDetectDoing() {
    }

    protected void onDetectNoNet() {
    }

    protected void onDetectReady() {
    }

    protected void onDetectSuccess() {
    }

    /**
     * Frame height is the larger of half the screen minus the bars and the circle's natural height
     * plus two margins. Example: a 2400 px screen with 216 px of bars gives 984, a 700 px circle
     * with 48 px margins needs 796, so 984 is used; on a 1000 px screen 284 is below 796, so 796
     * wins.
     */
    private void setProgressHeight() {
        // Returns after logging when either view field is still null.
        if (mFrame == null || mCircleView == null) {
            Log.e(TAG, "view is null");
            return;
        }
        // Re-applies the circle's own size percent so the measurement below reflects the current
        // configuration.
        mCircleView.setCircleSizePercent(mCircleView.getCircleViewPercent());
        // Measured unspecified, the view reports its natural height, not one clipped by the
        // parent.
        mCircleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = mCircleView.getMeasuredHeight();
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.margin_xl);
        // The cast truncates the fractional part of the halved screen height.
        int screenHeight = (int) (Utils.getScreenHeight(this) * SCREEN_HALF - mActionAndStatusBarHeight);
        int i = measuredHeight + (dimensionPixelSize * TWICE_THE_HEIGHT);
        if (screenHeight < i) {
            screenHeight = i;
        }
        // The existing params are changed in place and set back so the frame lays out again.
        ViewGroup.LayoutParams layoutParams = mFrame.getLayoutParams();
        layoutParams.height = screenHeight;
        mFrame.setLayoutParams(layoutParams);
    }

    /**
     * Bottom padding equals the counter label's measured height, so typed text stops above a strip
     * as tall as the counter. Start and end use padding_l and top uses padding_m, and because the
     * padding is relative it mirrors in right-to-left layouts.
     */
    private void setUserRemarkPadding() {
        mUserRemarkSize.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = mUserRemarkSize.getMeasuredHeight();
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.padding_m);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.padding_l);
        mUserRemarkView.setPaddingRelative(dimensionPixelSize2, dimensionPixelSize, dimensionPixelSize2, measuredHeight);
    }

    /**
     * Must run before initView sets the percent text and calls reSetPercentPosition, which both
     * use mPercentView.
     */
    private void initProgressView() {
        mScrollView = (LinearLayout) findViewById(R.id.manual_scroller);
        mCircleView = (MainCircleProgressView) findViewById(R.id.circle_image);
        mPercentView = (TextView) findViewById(R.id.round_percent);
        mRoundProcess = (MyRoundProcess) findViewById(R.id.round_process);
        mFrame = findViewById(R.id.circle_frame);
        mIndicateView = (ImageView) findViewById(R.id.indicate_image);
    }

    /**
     * Buttons one and two form the two-button row list and button three is the single button that
     * setButtonText(int) uses.
     */
    private void initBtn() {
        mBottomAreaFirst = findViewById(R.id.relative1);
        mBottomAreaSecond = findViewById(R.id.relative2);
        mFirstButton = findViewById(R.id.button1);
        mSecondButton = findViewById(R.id.button2);
        mThirdButton = findViewById(R.id.button3);
        mTwoButtons = new ArrayList<>(LIST_SIZE);
        mTwoButtons.add(mFirstButton);
        mTwoButtons.add(mSecondButton);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);
    }

    private void initFeedbackView() {
        mAttachmentOneView = (ImageView) findViewById(R.id.user_feedback_attachment_one);
        mAttachmentTwoView = (ImageView) findViewById(R.id.user_feedback_attachment_two);
        mAttachmentThreeView = (ImageView) findViewById(R.id.user_feedback_attachment_three);
        mAttachmentOneDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete);
        mAttachmentTwoDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete_two);
        mAttachmentThreeDeleteView = (ImageView) findViewById(R.id.user_feedback_attachment_delete_three);
        mAppAddView = (ImageView) findViewById(R.id.user_feedback_app_add);
        mAppOneView = (ImageView) findViewById(R.id.user_feedback_app_one);
        mAppTwoView = (ImageView) findViewById(R.id.user_feedback_app_two);
        mAppThreeView = (ImageView) findViewById(R.id.user_feedback_app_three);
        mAttachmentTitle = (TextView) findViewById(R.id.user_attachment_title);
        mAppTitle = (TextView) findViewById(R.id.user_feedback_app_title);
        mUserRemarkView = (EditText) findViewById(R.id.user_feedback_text);
        mUserRemarkSize = (TextView) findViewById(R.id.user_remark_size);
        mFeedbackArea = findViewById(R.id.user_feedback);
        mNoticeLogTextView = (TextView) findViewById(R.id.notice_log_text);
        mNoticeLogTextViewFeedBack = (TextView) findViewById(R.id.notice_log_textFeedBack);
        mAttachmentOneView.setOnClickListener(this);
        mAttachmentTwoView.setOnClickListener(this);
        mAttachmentThreeView.setOnClickListener(this);
        mAppAddView.setOnClickListener(this);
        mAppOneView.setOnClickListener(this);
        mAppTwoView.setOnClickListener(this);
        mAppThreeView.setOnClickListener(this);
        // In right-to-left layouts the two arguments are swapped, so the format gets 500 then 0
        // instead of 0 then 500.
        if (Utils.isRightToLeft(getApplicationContext())) {
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MAX_SIZE, INPUT_MIN_SIZE));
        } else {
            mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, INPUT_MIN_SIZE, INPUT_MAX_SIZE));
        }
    }

    /**
     * A non-empty saved langCode in the languageConfig preferences wins; otherwise the device
     * locale's language is used, lower-cased with English rules so the result does not depend on
     * the current locale. Example: saved "" and locale language "ug" gives true.
     */
    private boolean isUyghurLanguage() {
        String language;
        SharedPreferences sharedPreferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (sharedPreferences != null) {
            language = sharedPreferences.getString("langCode", "");
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        return language.equals(UYGHUR_LANGUAGE);
    }

    /**
     * Puts the percent label beside the progress ring and aligns it on the ring's baseline.
     */
    private void reSetPercentPosition() {
        // Fresh params replace whatever rules the layout file gave the label, so only the two
        // rules below apply.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For Uyghur, RIGHT_OF keeps the label on the right even in right-to-left layouts. Other
        // languages use END_OF, which mirrors with the layout direction.
        // Each branch also picks its own text style.
        if (isUyghurLanguage()) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleWeiYu);
        } else {
            layoutParams.addRule(RelativeLayout.END_OF, R.id.round_process);
            mPercentView.setTextAppearance(this, R.style.remoteTextPrimaryStyleNormal);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.round_process);
        mPercentView.setLayoutParams(layoutParams);
    }

    /**
     * setContentView must come first; the percent text and reSetPercentPosition need
     * initProgressView, and setUserRemarkPadding needs initFeedbackView to have bound the remark
     * views.
     */
    private void initView() {
        setContentView(R.layout.rd_remote_base_layout);
        initProgressView();
        // The percent label text comes from CountryUtils rather than a fixed string.
        mPercentView.setText(CountryUtils.getPercentString(this));
        mAdviceTextView = (TextView) findViewById(R.id.advice_text);
        mAdviceTextViewFeedBack = (TextView) findViewById(R.id.advice_textFeedBack);
        mNoticeTextView = (TextView) findViewById(R.id.notice_text);
        mNoticeTextViewFeedBack = (TextView) findViewById(R.id.notice_textFeedBack);
        reSetPercentPosition();
        initBtn();
        mPromptScrollView = (ScrollView) findViewById(R.id.prompt_scroller);
        mPromptView = (ImageView) findViewById(R.id.prompt_image);
        mGrayPromptText = (TextView) findViewById(R.id.gray_prompt_text);
        initFeedbackView();
        mLoadingProgressArea = findViewById(R.id.progress_bar_area);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progress_bar_base);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        mMiddleLinearArea = findViewById(R.id.middleLinear);
        mMiddleLinearFeedBackArea = findViewById(R.id.middleLinearFeedBack);
        mNoServiceTv = (TextView) findViewById(R.id.no_service);
        // The class GONE and INVISIBLE constants are the 0 and 1 flags of setText and setImageRes,
        // not View values.
        mCircleView.setVisibility(View.VISIBLE);
        mPromptScrollView.setVisibility(View.GONE);
        mCircleView.setOnClickListener(this);
        mPromptView.setOnClickListener(this);
        mGrayPromptText.setOnClickListener(this);
        // The action bar is set up with the activity title.
        ViewUtils.initActionBar(getActionBar(), getTitle());
        setUserRemarkPadding();
        // Returning false leaves the touch unconsumed, so the scroll view still handles scrolling.
        mPromptScrollView.setOnTouchListener((view, motionEvent) -> {
            return false;
        });
    }

    /**
     * hintRes follows the 0 and 1 flags, so 0 hides the hint.
     */
    protected void setProgressHint(int hintRes) {
        setText(mLoadingProgressHint, hintRes);
    }

    // 0 hides the view, 1 makes it invisible, anything else is a string resource to show
    private void setText(TextView textView, int textRes) {
        if (textRes == GONE) {
            textView.setVisibility(View.GONE);
        } else if (textRes == INVISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            // Example: passing R.string.gps_remote_test_notify shows that string with 30 filled in
            // as its argument.
            if (textRes == R.string.gps_remote_test_notify) {
                textView.setText(getString(R.string.gps_remote_test_notify, TIME_THIRTY));
            } else {
                textView.setText(textRes);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The feedback area is hidden first so only one middle area shows. The same noticeRes goes to
     * both the notice and the log notice, so setText(GONE, res) hides the advice and shows res
     * twice.
     */
    protected void setText(int adviceRes, int noticeRes) {
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        setText(mAdviceTextView, adviceRes);
        setText(mNoticeTextView, noticeRes);
        setText(mNoticeLogTextView, noticeRes);
    }

    /**
     * Shows a single centred notice and always hides both the advice text and the log notice.
     */
    protected void setText(int noticeRes) {
        setMiddleLinearFeedBackAreaGone();
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        // Gravity is changed only when the parent uses LinearLayout params, and nothing here
        // resets it, so later two-argument calls keep the centred notice.
        ViewGroup.LayoutParams layoutParams = mNoticeTextView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams2.gravity = Gravity.CENTER;
            mNoticeTextView.setLayoutParams(layoutParams2);
        }
        setText(mAdviceTextView, GONE);
        setText(mNoticeTextView, noticeRes);
        setText(mNoticeLogTextView, GONE);
    }

    /**
     * Sets and shows only the notice in the feedback area; the feedback area itself is made
     * visible by setLogNotice.
     */
    protected void setNotice(String str) {
        mNoticeTextViewFeedBack.setText(str);
        mNoticeTextViewFeedBack.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of setText for the feedback area: it hides the normal middle area and shows the
     * feedback advice and log text.
     */
    protected void setLogNotice(String str) {
        setMiddleLinearAreaGone();
        mMiddleLinearFeedBackArea.setVisibility(View.VISIBLE);
        mAdviceTextViewFeedBack.setVisibility(View.VISIBLE);
        mNoticeLogTextViewFeedBack.setText(str);
        mNoticeLogTextViewFeedBack.setVisibility(View.VISIBLE);
    }

    /**
     * Used by setLogNotice so the normal middle area does not show at the same time as the
     * feedback area.
     */
    protected void setMiddleLinearAreaGone() {
        mAdviceTextView.setVisibility(View.GONE);
        mNoticeTextView.setVisibility(View.GONE);
        mNoticeLogTextView.setVisibility(View.GONE);
        mMiddleLinearArea.setVisibility(View.GONE);
    }

    /**
     * Used by every setText overload before showing the normal middle area.
     */
    protected void setMiddleLinearFeedBackAreaGone() {
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        mNoticeTextViewFeedBack.setVisibility(View.GONE);
        mNoticeLogTextViewFeedBack.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
    }

    /**
     * Changes the indicator image under the ring using the same 0 and 1 flags.
     */
    protected void setImageRes(int imageRes) {
        setImageRes(mIndicateView, imageRes);
    }

    private void setImageRes(ImageView imageView, int imageRes) {
        if (imageRes == GONE) {
            imageView.setVisibility(View.GONE);
        } else if (imageRes == INVISIBLE) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or too short arrays change nothing, and elements after the third are ignored.
     */
    protected void setAttachmentImage(Bitmap[] bitmapArr) {
        if (bitmapArr != null && bitmapArr.length >= BITMAP_MAX_LENGTH) {
            mAttachmentOneView.setImageBitmap(bitmapArr[ATTACHMENT_ONE]);
            mAttachmentTwoView.setImageBitmap(bitmapArr[ATTACHMENT_TWO]);
            mAttachmentThreeView.setImageBitmap(bitmapArr[ATTACHMENT_THREE]);
        }
    }

    /**
     * These take View visibility values (VISIBLE, INVISIBLE, GONE), not the 0/1 flags used by
     * setText.
     */
    protected void setAttachmentVisible(int oneVisibility, int twoVisibility, int threeVisibility) {
        mAttachmentOneView.setVisibility(oneVisibility);
        mAttachmentTwoView.setVisibility(twoVisibility);
        mAttachmentThreeView.setVisibility(threeVisibility);
    }

    /**
     * Also takes View visibility values, one per delete icon.
     */
    protected void setAttachmentDeleteVisible(int oneVisibility, int twoVisibility, int threeVisibility) {
        mAttachmentOneDeleteView.setVisibility(oneVisibility);
        mAttachmentTwoDeleteView.setVisibility(twoVisibility);
        mAttachmentThreeDeleteView.setVisibility(threeVisibility);
    }

    /**
     * Loading screen: the ring, prompt panel, no-service text and scroller are hidden, and the
     * second button's listener goes back to the activity.
     */
    protected void showReadyDate(int hintRes) {
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.GONE);
        mNoServiceTv.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        // This keeps the normal middle area visible while its advice, notice and log views are all
        // gone.
        setText(GONE, GONE);
        setSecondButtonListener(null);
        setBottomArea(FLAG_SHOW_NONE);
        setProgressHint(hintRes);
    }

    /**
     * Shows the prompt panel with the image view hidden and a Wi-Fi drawable above the prompt
     * text.
     */
    protected void setNoNetworkView(int promptRes) {
        mScrollView.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        mPromptView.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.pattern_network_exception_ic_connection_notify_wifi);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mGrayPromptText.setCompoundDrawables(null, drawable, null, null);
        }
        setText(mGrayPromptText, promptRes);
    }

    /**
     * Shows the prompt panel with an image; imageRes and promptRes both follow the 0 and 1 flags.
     */
    protected void setPromptView(int imageRes, int promptRes) {
        mScrollView.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.VISIBLE);
        mPromptView.setVisibility(View.VISIBLE);
        setImageRes(mPromptView, imageRes);
        // Clears any drawable left by setNoNetworkView so the Wi-Fi icon does not stay above the
        // text.
        mGrayPromptText.setCompoundDrawables(null, null, null, null);
        setText(mGrayPromptText, promptRes);
    }

    /**
     * When isScoreZero is true the circle shows a score of 0, otherwise 100. imageRes follows the
     * setImageRes flags.
     */
    protected void setStateView(int imageRes, boolean isScoreZero) {
        mScrollView.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);
        // The circle is put in its complete status before the score is written.
        mCircleView.setCompleteStatus();
        mCircleView.updateScoreImmediately(isScoreZero ? 0 : 100);
        setImageRes(mIndicateView, imageRes);
    }

    /**
     * Uses the third button alone and rebuilds mOneButtons on each call; onConfigurationChanged
     * later passes that list for width updates. Button is a TextView, so 0 hides it.
     */
    protected void setButtonText(int textRes) {
        setText(mThirdButton, textRes);
        mOneButtons = new ArrayList<>(SINGLE_BUTTON_SIZE);
        mOneButtons.add(mThirdButton);
        ViewUtils.setButtonMinWidth(mOneButtons);
    }

    /**
     * Both texts follow the 0 and 1 flags, then the two buttons get a shared minimum width.
     */
    protected void setButtonText(int firstTextRes, int secondTextRes) {
        setText(mFirstButton, firstTextRes);
        setText(mSecondButton, secondTextRes);
        ViewUtils.setButtonMinWidth(mTwoButtons);
    }

    /**
     * Passing null restores the activity as the listener, which showReadyDate relies on.
     */
    protected void setSecondButtonListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mSecondButton.setOnClickListener(onClickListener);
        } else {
            mSecondButton.setOnClickListener(this);
        }
    }

    /**
     * Example: 2 shows only the second row, 0 hides both, and values outside 0 to 3 return without
     * changing anything. Flag 3 hides the second button, and only setButtonText with a resource id
     * makes it visible again, since setText sets VISIBLE.
     */
    protected void setBottomArea(int areaFlag) {
        if (areaFlag != FLAG_SHOW_NONE) {
            if (areaFlag == FLAG_SHOW_TWO_AREA) {
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                return;
            } else if (areaFlag == FLAG_SHOW_ONE_AREA) {
                mBottomAreaFirst.setVisibility(View.GONE);
                mBottomAreaSecond.setVisibility(View.VISIBLE);
                return;
            } else if (areaFlag != FLAG_SHOW_ONE_AREA_REPAIR) {
                return;
            } else {
                mBottomAreaFirst.setVisibility(View.VISIBLE);
                mBottomAreaSecond.setVisibility(View.GONE);
                mSecondButton.setVisibility(View.GONE);
                return;
            }
        }
        mBottomAreaFirst.setVisibility(View.GONE);
        mBottomAreaSecond.setVisibility(View.GONE);
    }

    /**
     * Dispatch is synchronous, and setting the same state again runs its view change and hook
     * again.
     */
    protected void setState(int state) {
        mState = state;
        onStateChanged();
    }

    /**
     * Only the ready, doing, success and no-network states have views. Any other value is stored
     * but changes nothing.
     */
    protected void onStateChanged() {
        int state = mState;
        if (state == DETECT_STATE_READY) {
            changeToReadyView();
        } else if (state == DETECT_STATE_DOING) {
            changeToDetectingView();
        } else if (state == DETECT_STATE_SUCCESS) {
            changeToPassView();
        } else if (state == DETECT_STATE_NO_NET) {
            changeToNoNetView();
        }
    }

    /**
     * The hook runs last, so a subclass can override these visibility changes in onDetectReady.
     */
    private void changeToReadyView() {
        mAdviceTextView.setVisibility(View.VISIBLE);
        setBottomArea(FLAG_SHOW_NONE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        mFeedbackArea.setVisibility(View.GONE);
        onDetectReady();
    }

    private void changeToDetectingView() {
        onDetectDoing();
    }

    /**
     * Both advice views are hidden before the success hook runs.
     */
    private void changeToPassView() {
        mAdviceTextView.setVisibility(View.GONE);
        mAdviceTextViewFeedBack.setVisibility(View.GONE);
        onDetectSuccess();
    }

    private void changeToNoNetView() {
        onDetectNoNet();
    }

    /**
     * Stops the ring at endNumber and sets the circle straight to score, with no animation.
     */
    protected void stopAnimation(int endNumber, int score) {
        mRoundProcess.stopRoller(endNumber);
        // As in setStateView, the complete status is set before the score is written.
        mCircleView.setCompleteStatus();
        mCircleView.updateScoreImmediately(score);
    }
}
