/*
 * mStage drives the flow. In the grid stage every touch except a cancel is taken in
 * dispatchTouchEvent and handed to all 60 cells, and each cell calls touchFinish once it is
 * covered. The last cell swaps the content for the accuracy view. The stage views report back
 * through ItpTouchListener, and onDetectEnd either opens the random stage or passes.
 * finishWithResult keeps only the first result, which saveDdtResultSaver later writes to the tp
 * item of the saver that mDetectFlag picks.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.tpview.AccuracyDetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.tpview.ItpTouchListener;
import com.hihonor.detectrepair.detectionengine.detections.interaction.tpview.RandomTouchDetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.TouchView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.TouchViewListener;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch screen (finger_touch) detection. The screen is covered by a grid of cells; the user slides
 * over every cell (TouchView), then taps the four corners in turn (AccuracyDetectView). In a DDT
 * run the screen must then stay untouched for the random touch countdown (RandomTouchDetectView).
 * Completing the stages passes; a stray touch in the last stage, a forced fail or leaving fails.
 */
public class FingerCheckSelfDetectActivity extends CombineBaseActivity implements TouchViewListener,
        ItpTouchListener {
    private static final String TAG = "FingerCheckSelfDetectActivity";
    private static final String MODULE_NAME_TP = "tp";
    private static final int GRID_COLUMNS = 6;
    private static final int GRID_ROWS = 10;
    private static final int STAGE_GRID = 0;
    private static final int STAGE_ACCURACY = 1;
    private static final int STAGE_RANDOM = 2;

    /**
     * Sized for one entry per cell, 6 by 10, which gives 60. The grid is complete when touchFinish
     * has been counted this many times.
     */
    private final List<TouchView> mTouchViews = new ArrayList<>(GRID_COLUMNS * GRID_ROWS);
    private FrameLayout mRootLayout;
    /**
     * Compared with mTouchViews.size() in touchFinish to detect the end of the grid stage.
     */
    private int mTouchedCount;
    private int mStage = STAGE_GRID;
    /**
     * Stays -1 until finishWithResult runs, then holds 0 for pass or 1 for fail. It blocks a
     * second result and is the value saveDdtResultSaver writes.
     */
    private int mCurrentResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The navigation and the action bar are hidden so that the grid covers the whole screen.
        hideNavigation();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        mRootLayout = new FrameLayout(this);
        setContentView(mRootLayout);
        int width = Utils.getScreenWidth(this);
        int height = Utils.getScreenHeight(this);
        // The cells split the screen evenly. For example, a 1080 by 2400 screen gives cells of 180
        // by 240 pixels.
        float cellWidth = width / (float) GRID_COLUMNS;
        float cellHeight = height / (float) GRID_ROWS;
        for (int column = 0; column < GRID_COLUMNS; column++) {
            for (int row = 0; row < GRID_ROWS; row++) {
                TouchView touchView = new TouchView(this);
                // Each TouchView fills the whole root but only tracks its own rectangle. In that
                // example, column 2, row 3 gets 360,720 to 540,960.
                touchView.setRectXy(column * cellWidth, row * cellHeight, (column + 1) * cellWidth,
                        (row + 1) * cellHeight);
                mRootLayout.addView(touchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mTouchViews.add(touchView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // During the grid stage, touches skip the view tree and are matched against every cell by
        // raw coordinates. A cancel, and every event in the later stages, goes through normal
        // dispatch so that the stage view receives it.
        if (mStage == STAGE_GRID && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            touchRawXy(event.getRawX(), event.getRawY());
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void touchRawXy(float rawX, float rawY) {
        for (TouchView touchView : mTouchViews) {
            touchView.touchRawXy(rawX, rawY);
        }
    }

    /**
     * Called by each grid cell once it has been touched.
     */
    @Override
    public void touchFinish() {
        mTouchedCount++;
        // The stage check keeps further touchFinish calls after the grid is done from rebuilding
        // the accuracy view.
        if (mTouchedCount == mTouchViews.size() && mStage == STAGE_GRID) {
            showStage(STAGE_ACCURACY);
        }
    }

    private void showStage(int stage) {
        mStage = stage;
        // The grid cells leave the layout. mTouchViews still holds them, but dispatchTouchEvent
        // stops feeding them once mStage has changed.
        mRootLayout.removeAllViews();
        int width = Utils.getScreenWidth(this);
        int height = Utils.getScreenHeight(this);
        View view;
        if (stage == STAGE_ACCURACY) {
            // both views take the screen height first and the width second
            view = new AccuracyDetectView(this, height, width, this);
        } else {
            // The countdown starts at once, before the view is added to the root.
            RandomTouchDetectView randomView = new RandomTouchDetectView(this, height, width, this);
            randomView.setText(R.string.dt_mmi_tp_random_touch_tip);
            randomView.startCountDown();
            view = randomView;
        }
        mRootLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onTouchedNormal() {
        Log.i(TAG, "touched the right position");
    }

    @Override
    public void onTouchedError() {
        // Outside the random stage a wrong tap only has to be tried again.
        if (mStage == STAGE_RANDOM) {
            finishWithResult(DETECT_STATE_FAIL);
        }
    }

    @Override
    public void onDetectEnd() {
        // Only isTestFromDdt runs get the random stage. Otherwise the end of the accuracy stage
        // passes, and in a DDT run the end of the random stage passes.
        if (mStage == STAGE_ACCURACY && isTestFromDdt()) {
            showStage(STAGE_RANDOM);
        } else {
            finishWithResult(DETECT_STATE_SUCCESS);
        }
    }

    private void finishWithResult(int state) {
        // Keeps the first result, so a forced fail that arrives after a pass changes nothing.
        if (mCurrentResult != -1) {
            return;
        }
        // A pass maps to 0 and anything else to 1; these are the values saved for tp.
        mCurrentResult = state == DETECT_STATE_SUCCESS ? 0 : 1;
        setState(state);
        // finish is skipped when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected boolean isSupportForceFail() {
        return true;
    }

    @Override
    protected void doForceFailed() {
        finishWithResult(DETECT_STATE_FAIL);
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "touch detection is running");
    }

    @Override
    protected void stopDetect() {
        Log.i(TAG, "touch detection stopped");
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void initDdtResultSaver() {
        // Writes -1 for tp before the detection, the same value mCurrentResult holds while no
        // result is set.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME_TP, -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // Nothing is saved when no result was ever set, so the -1 written at the start stays.
        if (mCurrentResult == -1) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME_TP, mCurrentResult, true);
        // A fail also sets mFaultCode and adds fault advice at level 1 for tp.
        if (mCurrentResult == 1) {
            mFaultCode = "842002003";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(MODULE_NAME_TP, "842002003", "542002003", 1);
        }
        // Only flag 1 also writes the XML result.
        if (mDetectFlag == 1) {
            saveXmlResult();
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_touch;
    }
}
