/*
 * Runs an interactive screen backlight check for the "lcd_display" item. Once detection starts, a
 * handler lowers the screen brightness from just under maximum to 0 and raises it back to 255, in
 * steps of 25 every 200 ms. At the end of that sweep the activity shows three result buttons, and
 * the state each one sets is turned into a result record by saveDdtResultSaver. On foldable
 * devices a dialog blocks the test while the display mode is not 1, and a configuration change
 * back to mode 1 restarts it. finish clears the handler so no brightness step runs after the
 * activity ends.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LCDBackLightActivity extends CombineBaseActivity implements View.OnClickListener {
    private static final String TAG = "LCDBackLightActivity";

    /**
     * Upper clamp for the sweep; reaching it ends the upward half.
     */
    private static final int MAX_BRIGHTNESS = 255;

    /**
     * Lower clamp; reaching it turns the sweep upward.
     */
    private static final int MIN_BRIGHTNESS = 0;

    /**
     * Message code that the handler routes to setBackLightOff.
     */
    private static final int OFF_BACK_LIGHT = 1;

    /**
     * Message code for one brightness step, handled by setBackLightOn.
     */
    private static final int SET_BACK_LIGHT_ON = 0;

    /**
     * Brightness change per step. Because 255 is not a multiple of 25, the downward sweep goes 30,
     * 5, then -20, which is clamped to 0.
     */
    private static final int LIGHT_SPACE = 25;

    private static final int LIGHT_LEVELS = 10;

    /**
     * Delay in milliseconds between brightness steps.
     */
    private static final int DELAY_TIME = 200;
    /**
     * Initial capacity of the button list, which holds three buttons.
     */
    private static final int LIST_SIZE = 10;

    private TextView mDescription;

    private TextView mNotice;

    private LinearLayout mBtnFrame;

    /**
     * Brightness applied on the next step; each step sets it first and then computes the following
     * value.
     */
    private int mBrightness = MAX_BRIGHTNESS;

    /**
     * Counts turning points of the sweep. It stays 0 until the bottom is reached, so the first
     * pass at 255 cannot end the test.
     */
    private int mCycleCount = 0;

    /**
     * Sweep direction: false lowers the brightness, true raises it.
     */
    private boolean mIsAddBright = false;

    private AlertDialog mFoldableDialog;
    private List<Button> mVerticalButtons;

    /**
     * Set to null in finish; every scheduling site checks for null so no new step is queued
     * afterwards.
     */
    private Handler mHandler = new LcdBackLightHandler(this);

    /**
     * Applies the current brightness, then either stops at full brightness after a turn or
     * computes the next value and queues itself again. From startDetect the values run 230, 205 …
     * 5, 0, 25 … 250, 255, and the final 255 step shows the result buttons instead of
     * rescheduling.
     */
    private void setBackLightOn() {
        CommonUtils.setScreenBrightness(this, mBrightness);

        // Back at full brightness after at least one full cycle: ask for the result
        if ((mBrightness == MAX_BRIGHTNESS) && (mCycleCount != 0)) {
            // mCycleCount only ever increases from 0, so this check holds whenever the outer one
            // does.
            if (mCycleCount > 0) {
                mBtnFrame.setVisibility(View.VISIBLE);
                mDescription.setText(R.string.dt_mmi_lcdbacklight_result);
                mNotice.setVisibility(View.GONE);
                // Returning here posts no further message, which ends the sweep.
                return;
            }
        }
        Log.i(TAG, "screen show dark");
        if (mIsAddBright) {
            mBrightness += LIGHT_SPACE;
        } else {
            mBrightness -= LIGHT_SPACE;
        }
        // Overshooting either end clamps the value, reverses the direction and counts one turn.
        // For example 250 + 25 = 275 becomes 255 with direction down and count 2.
        if (mBrightness < MIN_BRIGHTNESS) {
            mCycleCount++;
            mIsAddBright = true;
            mBrightness = MIN_BRIGHTNESS;
        } else if (mBrightness >= MAX_BRIGHTNESS) {
            mIsAddBright = false;
            mCycleCount++;
            mBrightness = MAX_BRIGHTNESS;
        } else {
            Log.i(TAG, "brightness not case");
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(SET_BACK_LIGHT_ON, DELAY_TIME);
        }
    }

    /**
     * Raises the brightness by one step without applying it and queues a normal step. That step
     * then applies the new value.
     */
    private void setBackLightOff() {
        mBrightness += LIGHT_SPACE;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(SET_BACK_LIGHT_ON, DELAY_TIME);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate runs.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);

        // Looks up views from the layout that initView installs, so it needs that layout to be set
        // first.
        setRingBorder();
    }

    private void setRingBorder() {
        BorderUiUtils.setRingArea(findViewById(R.id.tv_lcd_desc), this);
        BorderUiUtils.setRingArea(findViewById(R.id.tv_lcd_notice), this);
        BorderUiUtils.setRingArea(findViewById(R.id.ll_btn_frame), this);
        BorderUiUtils.setActionBarPadding(this);
        ViewUtils.setStatusBarBgColor(this, Color.WHITE);
        ViewUtils.setStatusBarTextColor(this);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcd_display_test;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void onDetectReady() {
        // Resets the screen to its in-progress look: buttons hidden, testing text and notice
        // shown.
        mBtnFrame.setVisibility(View.GONE);
        mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
        mNotice.setVisibility(View.VISIBLE);
        mNotice.setText(R.string.dt_mmi_lcdbacklight_noitce);

    }

    @Override
    protected void onDetectDoing() {
        return;
    }

    @Override
    protected void initDdtResultSaver() {
        // Records -1 for the item before any answer is given; saveDdtResultSaver later replaces
        // it.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem("lcd_display", -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // State 2 comes from the first button and records 0. State 3 comes from the second button
        // and records 1 together with a module failure entry and fault advice. State -2 records 1
        // with different advice. State -1 writes nothing.
        switch (mState) {
            case -1:
                break;
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("lcd_display", 1, false);
                ModuleInfo moduleInfo = new ModuleInfo(null, "lcd_display", "HW_FAIL");
                ModuleInfo.save(moduleInfo);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", "842001002", "542001002", 1);
                break;
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("lcd_display", 0, false);
                break;
            case -2:
                Log.i(TAG, "pressPowerKeyDown");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("lcd_display", 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", "842001010", "542001010", 1);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
    }

    /**
     * Static, and it holds the activity only weakly, so queued delayed messages do not keep a
     * finished activity in memory.
     */
    private static class LcdBackLightHandler extends Handler {
        WeakReference<LCDBackLightActivity> mActivity;

        LcdBackLightHandler(LCDBackLightActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LCDBackLightActivity lcdBackLight = mActivity.get();
            // The activity has been collected, so the message is dropped.
            if (lcdBackLight == null) {
                return;
            }
            switch (msg.what) {
                case SET_BACK_LIGHT_ON:
                    lcdBackLight.setBackLightOn();
                    break;
                case OFF_BACK_LIGHT:
                    lcdBackLight.setBackLightOff();
                    break;
                default:
                    Log.i(TAG, "Brightness value is error");
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_mmi_lcd_backlight);
        mDescription = (TextView) findViewById(R.id.tv_lcd_desc);
        mNotice = (TextView) findViewById(R.id.tv_lcd_notice);
        mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
        mNotice.setText(R.string.dt_mmi_lcdbacklight_noitce);
        mBtnFrame = (LinearLayout) findViewById(R.id.ll_btn_frame);

        Button button1 = (Button) findViewById(R.id.fourbt_button1);
        Button button2 = (Button) findViewById(R.id.fourbt_button2);
        Button button3 = (Button) findViewById(R.id.fourbt_button3);
        // The list is passed both to the width helper and to the fold layout update in
        // onConfigurationChanged.
        mVerticalButtons = new ArrayList<>(LIST_SIZE);
        mVerticalButtons.add(button1);
        mVerticalButtons.add(button2);
        mVerticalButtons.add(button3);

        button1.setText(R.string.dt_mmi_manual_yes);
        button2.setText(R.string.dt_mmi_manual_no);
        button3.setText(R.string.dt_mmi_lcdbacklight_again);

        ViewUtils.setButtonMinWidth(mVerticalButtons);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        // When the activity opens on a foldable in any display mode other than 1, the blocking
        // dialog appears. startDetect then refuses to start while it is showing.
        if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() != 1) {
            initFoldDialog();
            mFoldableDialog.setMessage(mContext.getString(R.string.fold_status_notify_words_1) + System.lineSeparator()
                + mContext.getString(R.string.fold_status_notify_words_2) + System.lineSeparator()
                + mContext.getString(R.string.fold_status_notify_words_4));
            mFoldableDialog.show();
        }
    }

    private void initFoldDialog() {
        if (mFoldableDialog == null) {
            // Created once and reused; later calls only change its message.
            mFoldableDialog = new AlertDialog.Builder(this).create();
            interceptFoldDialogKeyEvent(mFoldableDialog);
            mFoldableDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog may not exist yet if the activity opened in mode 1, so it is created on
        // demand here.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mFoldableDialog == null) {
                initFoldDialog();
            }
            if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
                mFoldableDialog.setMessage(mContext.getString(R.string.fold_status_notify_words_1)
                    + System.lineSeparator()
                    + mContext.getString(R.string.fold_status_notify_words_3)
                    + System.lineSeparator()
                    + mContext.getString(R.string.fold_status_notify_words_4));
                mFoldableDialog.show();
            } else {
                // Back in mode 1: the dialog is closed, the screen returns to its testing state,
                // and the sweep starts again from 230.
                mFoldableDialog.dismiss();
                mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
                mNotice.setVisibility(View.VISIBLE);
                mBtnFrame.setVisibility(View.INVISIBLE);
                startDetect();
            }
        }
        // Runs on every configuration change, foldable or not, to resize the button row.
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_btn_frame), mVerticalButtons);
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "start detect");
        // Only the brightness is reset here. The direction and turn count keep whatever values an
        // earlier sweep left.
        mBrightness = MAX_BRIGHTNESS - LIGHT_SPACE;
        if (mHandler != null) {
            // While the fold dialog is visible no step is queued; the configuration change to mode
            // 1 calls startDetect again.
            if (mFoldableDialog != null && mFoldableDialog.isShowing()) {
                return;
            }

            mHandler.sendEmptyMessage(SET_BACK_LIGHT_ON);
        }
    }

    @Override
    protected void stopDetect() {
        return;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fourbt_button1) {
            // The first button sets state 2, the second state 3, and the third state 1;
            // saveDdtResultSaver maps 2 and 3 to results.
            setState(2);
        } else if (id == R.id.fourbt_button2) {
            setState(3);
        } else if (id == R.id.fourbt_button3) {
            setState(1);
        } else {
            Log.i(TAG, "ignore view");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null event and repeated key presses are consumed without further handling. Volume up
        // is also consumed, and every other first press goes to the base class.
        if (null == event) {
            return true;
        }
        if (event.getRepeatCount() <= 0) {
            Log.i(TAG, "onKeyDown, keyCode:" + keyCode + ", event:" + event);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public void finish() {
        // Removes every pending brightness step and nulls the handler, so a step already running
        // cannot queue another one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached after the activity is
        // destroyed.
        if (mFoldableDialog != null && mFoldableDialog.isShowing()) {
            mFoldableDialog.dismiss();
        }

        super.onDestroy();
    }
}
