/*
 * Runs the interactive GPS check. startDetect creates a GPSDetection and starts it with this
 * activity as the listener. While the detecting view is shown, a Handler runnable drives a
 * one-second countdown. onTestComplete stores the result in two flags and reposts that runnable,
 * which then moves the screen to state 2 on success or state 3 on failure. The view methods
 * rebuild numbered notice and advice text, using Arabic-Indic prefixes when the default language
 * is Arabic, and saveDdtResultSaver maps the final state to the stored gps result.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.gps.GPSDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

import java.util.Locale;

/**
 * GPS Detection activity of interaction detection
 */
public class GPSDetectActivity extends CommonStyleBaseActivity implements TaskListenerInterface {
    private static final String TAG = "GPSDetectActivity";

    private static final String LANGUAGE_AR = "ar";

    /**
     * Arabic-Indic numbered prefixes, used as they are instead of formatted digits when the
     * default language is Arabic.
     */
    private static final String STR_AR_ONE = "١. ";

    private static final String STR_AR_TWO = "٢. ";

    private static final String STR_AR_THR = "٣. ";

    /**
     * Format prefixes that take the first, second or third argument; String.format fills them from
     * the STRING_INDEX values.
     */
    private static final String STR_PARAM_ONE = "%1$d. ";

    private static final String STR_PARAM_TWO = "%2$d. ";

    private static final String STR_PARAM_THREE = "%3$d. ";

    private static final int STRING_INDEX_ONE = 1;

    private static final int STRING_INDEX_TWO = 2;

    private static final int STRING_INDEX_THREE = 3;

    private static final int TIMER_ONE_THOUSAND = 1000;

    /**
     * Seconds left in the countdown; it starts at 60, drops by one per tick and is reset to 60 by
     * finishGpsDetect.
     */
    private int mTestTime = 60;

    private GPSDetection mDetection;

    /**
     * Written by onTestComplete and read by the runnable to choose between a final state and
     * another countdown tick.
     */
    private boolean mIsDetectionResultOk = false;

    private boolean mIsDetectionCompleted = false;

    private Handler mHandler = new Handler();

    private TextView mNoticeTextViewOne;

    private TextView mNoticeTextViewTwo;

    private TextView mNoticeTextViewThr;

    /**
     * One tick of the detecting screen. If the test has finished, it ends in state 2 or 3;
     * otherwise it redraws the countdown and reposts itself a second later while mTestTime stays
     * above zero. Example: with mTestTime 60 it shows 59, drops to 59 and reposts; with mTestTime
     * 1 it shows 0, drops to 0 and stops rescheduling.
     */
    private Runnable myActivityRunnable = new Runnable() {
        public void run() {
            if (mIsDetectionCompleted) {
                if (mIsDetectionResultOk) {
                    setState(2);
                } else {
                    setState(3);
                }
            } else {
                mTouchNotice.setText(getSpannableStringBuilder());
                mTestTime--;
                if (mTestTime > 0) {
                    mHandler.postDelayed(myActivityRunnable, TIMER_ONE_THOUSAND);
                }
            }
        }
    };

    /**
     * Initialize view and component
     */
    protected void initView() {
        super.initView();
        mNoticeTextViewOne = (TextView) findViewById(R.id.notice_text_one);
        mNoticeTextViewTwo = (TextView) findViewById(R.id.notice_text_two);
        mNoticeTextViewThr = (TextView) findViewById(R.id.notice_text_thr);
    }

    protected void initExtra() {
        super.initExtra();
        int version = Build.VERSION.SDK_INT;
        Log.i(TAG, "The mVersion is " + version);
        // Only logs; the SDK level changes no behavior here.
        if (version >= 24) {
            Log.i(TAG, "SDK version >=24");
        }
    }

    protected void setResultButtonContent() {
    }

    /**
     * On the DDT path the gps entry is set to -1 up front; otherwise the saver for mDetectFlag is
     * fetched and DetectResultSaver.initTestTimes is called for gps.
     */
    protected void initDdtResultSaver() {
        if (isTestFromDdt()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", -1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            DetectResultSaver.initTestTimes("gps");
        }
    }

    /**
     * Maps the final state to the stored gps result. States -1 and 3 store 1; state 3 also adds
     * fault advice codes and saves a HW_FAIL module record; state 2 stores 0; any other state
     * stores nothing.
     */
    protected void saveDdtResultSaver() {
        if (mState == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
        } else if (mState == 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("gps", "818003001", "518003001", 1);
            ModuleInfo.save(new ModuleInfo(null, "gps", "HW_FAIL"));
        } else if (mState == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 0, false);
        }
    }

    protected void startDetect() {
        startGpsDetect();
    }

    protected void stopDetect() {
        finishGpsDetect();
    }

    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_gps;
    }

    protected void changeToReadyViewImp() {
        // In DDT mode none of the view updates run, here or in the other changeTo methods.
        if (isTestFromDdt()) {
            return;
        }
        mTitleTextView.setText(R.string.detectionengine_openarea_startdetection);
        mTitleTextView.setVisibility(View.VISIBLE);

        setNoticeText();
        setImageRes(R.drawable.dt_mmi_gps);
        setBottomArea(0);
    }

    protected void changeToDetectingViewImp() {
        if (isTestFromDdt()) {
            return;
        }
        // Starts the countdown only while time remains; the first tick is posted one second after
        // the initial text is shown.
        if (mTestTime > 0) {
            mTouchNotice.setText(getSpannableStringBuilder());
            mTouchNotice.setVisibility(View.VISIBLE);
            mHandler.postDelayed(myActivityRunnable, TIMER_ONE_THOUSAND);
        }
        mTitleTextView.setText(R.string.detectionengine_openarea_startdetection);
        mTitleTextView.setVisibility(View.VISIBLE);

        setNoticeText();
        setImageRes(R.drawable.dt_mmi_gps);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
    }

    /**
     * Fills in the attention header and three numbered tips, shared by the ready and detecting
     * views. For Arabic, the fixed prefixes are prepended. Otherwise each tip uses the %1$d prefix
     * and gets its own number as the only argument, so the tips read 1., 2., 3.
     */
    private void setNoticeText() {
        String title = getString(R.string.hwdetectrepair_attention);
        mNoticeTextView.setText(String.format(Locale.ENGLISH, title));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNoticeTextView.getLayoutParams();
        params.gravity = Gravity.START;
        mNoticeTextView.setLayoutParams(params);
        mNoticeTextView.setVisibility(View.VISIBLE);
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);

        String advice1;
        String advice2;
        String advice3;
        // The time-consumption text is filled with 60, the same value mTestTime starts from.
        String timeConsumption = String.format(getString(R.string.detectionengine_detection_timeconsumption), 60);
        if (LANGUAGE_AR.equalsIgnoreCase(language)) {
            advice1 = STR_AR_ONE + getString(R.string.detectionengine_openarea_requirement);
            advice2 = STR_AR_TWO + getString(R.string.detectionengine_nonopenarea_detectionaffected);
            advice3 = STR_AR_THR + timeConsumption;
            mNoticeTextViewOne.setText(String.format(Locale.ENGLISH, advice1));
            mNoticeTextViewTwo.setText(String.format(Locale.ENGLISH, advice2));
            mNoticeTextViewThr.setText(String.format(Locale.ENGLISH, advice3));
        } else {
            advice1 = STR_PARAM_ONE + getString(R.string.detectionengine_openarea_requirement);
            advice2 = STR_PARAM_ONE + getString(R.string.detectionengine_nonopenarea_detectionaffected);
            advice3 = STR_PARAM_ONE + timeConsumption;
            mNoticeTextViewOne.setText(String.format(Locale.ENGLISH, advice1, STRING_INDEX_ONE));
            mNoticeTextViewTwo.setText(String.format(Locale.ENGLISH, advice2, STRING_INDEX_TWO));
            mNoticeTextViewThr.setText(String.format(Locale.ENGLISH, advice3, STRING_INDEX_THREE));
        }
        mNoticeTextViewOne.setVisibility(View.VISIBLE);
        mNoticeTextViewTwo.setVisibility(View.VISIBLE);
        mNoticeTextViewThr.setVisibility(View.VISIBLE);
    }

    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        // Success hides the three tips and shows the remarks text with a retry button only.
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        mNoticeTextViewOne.setVisibility(View.GONE);
        mNoticeTextViewTwo.setVisibility(View.GONE);
        mNoticeTextViewThr.setVisibility(View.GONE);
        setText(0, R.string.dt_mmi_remarks);
    }

    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        // Failure adds a second button next to retry, then replaces the tips with advice text.
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        mNoticeTextViewOne.setVisibility(View.GONE);
        mNoticeTextViewTwo.setVisibility(View.GONE);
        mNoticeTextViewThr.setVisibility(View.GONE);
        setText(0, R.string.dt_mmi_remarks);
        // Builds three numbered remedies joined by line separators. The non-Arabic form uses %1$d,
        // %2$d and %3$d, so a single format call numbers them 1, 2, 3.
        String advice1;
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        if (LANGUAGE_AR.equalsIgnoreCase(language)) {
            advice1 = STR_AR_ONE + getString(R.string.detectionengine_nonopenarea_redetection) + System.lineSeparator()
                    +
                    STR_AR_TWO + getString(R.string.detectionengine_rebootdevice_tryagain) + System.lineSeparator()
                    +
                    STR_AR_THR + getString(R.string.detectionengine_reset_update);
            setAdvice(String.format(Locale.ENGLISH, advice1));
        } else {
            advice1 = STR_PARAM_ONE + getString(R.string.detectionengine_nonopenarea_redetection) + System.lineSeparator()
                    +
                    STR_PARAM_TWO + getString(R.string.detectionengine_rebootdevice_tryagain) + System.lineSeparator()
                    +
                    STR_PARAM_THREE + getString(R.string.detectionengine_reset_update);
            setAdvice(String.format(Locale.ENGLISH, advice1, STRING_INDEX_ONE, STRING_INDEX_TWO, STRING_INDEX_THREE));
        }
    }

    protected void onResume() {
        super.onResume();
        // Restarts the animation on return only while detection is in state 1 and no result has
        // arrived yet.
        if (!mIsDetectionCompleted && mState == 1) {
            startAnimation();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Both onDestroy and finish call finishGpsDetect, which guards only on mDetection being
        // null.
        finishGpsDetect();
    }

    public void finish() {
        super.finish();
        finishGpsDetect();
    }

    public final void onTestComplete(boolean isResultOK) {
        Log.i(TAG, "GPSDetection complete for " + getTaskId());
        mIsDetectionResultOk = isResultOK;
        mIsDetectionCompleted = true;
        // Records the result and posts the runnable to mHandler instead of changing state here;
        // the runnable's next run takes the completed branch.
        mHandler.post(myActivityRunnable);
    }

    public void onTestBegin(String name) {
        Log.i(TAG, "GPSDetection begin for " + getTaskId());
    }

    protected void doForceFailed() {
        Log.i(TAG, "pressPowerKeyDown");
        // Forced failure stores result 1 before moving to state 3 and closing the screen.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps", 1, false);
        setState(3);
        finish();
    }

    private void startGpsDetect() {
        // A new GPSDetection is created for each start. The completed flag is cleared before
        // starting, so an earlier result cannot end the new run.
        mDetection = new GPSDetection(mContext, mDetectFlag);
        mIsDetectionCompleted = false;
        mDetection.initTestGPS(true);
        mDetection.startTestGPS(this);
    }

    private void finishGpsDetect() {
        // Nothing to stop if detection never started.
        if (mDetection == null) {
            return;
        }
        mDetection.finishTestGPS(mContext);
        // Cancels pending ticks and restores the prompt and the 60-second budget, so the next
        // detecting view starts fresh.
        mHandler.removeCallbacks(myActivityRunnable);
        mTouchNotice.setText(R.string.dt_mmi_manual_click);
        mTestTime = 60;
    }

    /**
     * Builds the countdown text for mTestTime - 1 and colors the number inside it. Example:
     * mTestTime 60 gives num 59; the plural text for 59 is searched for the dt_number text of 59,
     * and that range gets the color.
     */
    private SpannableStringBuilder getSpannableStringBuilder() {
        int num = mTestTime - 1;
        // The string to set in textView
        String txt = mContext.getResources().getQuantityString(R.plurals.dt_mmi_gps_countdown, num, num);
        // The number part to highlight
        String title = mContext.getResources().getString(R.string.dt_number, num);
        // Highlight the number with the theme's activated secondary text color
        int start = txt.indexOf(title);
        int end = start + title.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txt);
        // The theme color is read from a drawable. A span is added only when it is a ColorDrawable
        // and the number was found in the text; if indexOf returns -1, start is negative and no
        // span is set.
        Drawable d = mContext.getResources().getDrawable(R.drawable.attr_text_color_secondary_activated, getTheme());
        if (d instanceof ColorDrawable) {
            ColorDrawable bgColor = (ColorDrawable) d;
            int textColor = bgColor.getColor();
            if (start >= 0 && end <= txt.length()) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }
}
