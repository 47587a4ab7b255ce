/*
 * Runs a colour calibration on a foldable display as a sequence of full-window MaskDialog
 * instances. getInitView builds all six dialogs once. onResume checks that the device folds and
 * that TetonScreenUtil supports the feature, shows the start prompt for the current display mode,
 * and registers a fold display-mode listener. From then on, mCurrentTestState (pre-start,
 * initialising, next) and each reported display mode together pick which dialog is visible. Red,
 * green and blue seek bars on the two action dialogs push their levels through TetonScreenUtil.
 * The success or fail button records result codes with CalibrationResultSaver, then closes every
 * dialog, unregisters the listener and finishes the test item.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.MaskDialog;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import huawei.android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *Teton Screen Fragment, logic is:
 *Initial step one: prompt the user start calibration
 *Initial step two: black screen covering
 *Adjust the RGB value of the progress bar
 *End step: calibration success or calibration failure
 *
 */
public class TetonScreenFragment extends CalibrationBaseFragment {
    private static final String TAG = "TetonScreenFragment";
    /**
     * Calibration phases held in mCurrentTestState: STATE_START_PRE before Start is pressed,
     * STATE_INIT_SCREEN after it, and STATE_START_NEXT once the full-mode action dialog has been
     * shown.
     */
    private static final int STATE_START_PRE = 1001;
    private static final int STATE_INIT_SCREEN = 1002;
    private static final int STATE_START_NEXT = 1003;
    /**
     * Minimum length a range array from TetonScreenUtil must have before it is read; index 0 is
     * red, 1 is green and 2 is blue.
     */
    private static final int INIT_ARRAY_SIZE = 3;
    private static final int ARRAY_INDEX_ZERO = 0;
    private static final int ARRAY_INDEX_ONE = 1;
    private static final int ARRAY_INDEX_TWO = 2;
    /**
     * Fallback seek bar bounds of 0..100, used until TetonScreenUtil.getDefaultRangeArray supplies
     * per-colour maxima.
     */
    private static final int SEEK_BAR_MAX = 100;
    private static final int SEEK_BAR_MIN = 0;
    /**
     * Initial capacity of the button lists handed to ViewUtils.setButtonMinWidth; the start
     * dialogs put two buttons in them and the action dialogs three.
     */
    private static final int BUTTON_LIST_SIZE = 3;
    /**
     * Horizontal button padding in dp, passed through Utils.dip2px in setButtonPadding.
     */
    private static final int BUTTON_PADDING = 16;
    /**
     * Height in dp that is subtracted from half the screen height when sizing the seek bar area of
     * each action dialog.
     */
    private static final int ACTION_BAR_HEIGHT = 86;
    private static final double VALUE_HALF = 0.5;
    /**
     * Per-colour bounds shared by the main and full seek bars. The maxima are overwritten every
     * time an action dialog is shown. The minima are never reassigned and stay 0, so minus clicks
     * stop at 0.
     */
    private int mSeekBarBlueMax = SEEK_BAR_MAX;
    private int mSeekBarBlueMin = SEEK_BAR_MIN;
    private int mSeekBarGreenMax = SEEK_BAR_MAX;
    private int mSeekBarGreenMin = SEEK_BAR_MIN;
    private int mSeekBarRedMax = SEEK_BAR_MAX;
    private int mSeekBarRedMin = SEEK_BAR_MIN;
    /**
     * Only clickStartBtn and showStateInitScreenOnFullDisplayMode change this field; it is read
     * when the display mode changes.
     */
    private int mCurrentTestState = STATE_START_PRE;
    /**
     * Lets registerFoldDisplayMode and unregisterFoldDisplayMode run any number of times while
     * touching the system listener only once per registration.
     */
    private boolean mIsRegisterFoldDisplayMode = false;
    /**
     * Six dialogs: the mask covers the screen during a display switch, the blank one covers it
     * while the screen initialises, and each display mode has its own start prompt and action
     * dialog.
     */
    private MaskDialog mMaskScreenDialog;
    private MaskDialog mBlankScreenDialog;
    private MaskDialog mMainScreenStartDialog;
    private MaskDialog mFullScreenStartDialog;
    private MaskDialog mMainScreenActionDialog;
    private MaskDialog mFullScreenActionDialog;
    /**
     * Assigned only when the action dialogs are inflated. They stay null if a layout lacks the id,
     * and every use null-checks them.
     */
    private SeekBar mSeekMainBlue;
    private SeekBar mSeekMainGreen;
    private SeekBar mSeekMainRed;
    private SeekBar mSeekFullBlue;
    private SeekBar mSeekFullGreen;
    private SeekBar mSeekFullRed;
    /**
     * Display mode values compared with HwFoldScreenManagerEx results. The listener treats the
     * double-light modes like their base modes, but onResume only recognises 1 and 2.
     */
    private static final int DISPLAY_MODE_FULL = 1;
    private static final int DISPLAY_MODE_MAIN = 2;
    private static final int DISPLAY_MODE_FULL_DOUBLE_LIGHT = 5;
    private static final int DISPLAY_MODE_MAIN_DOUBLE_LIGHT = 6;
    /**
     * Held in a final field so that unregisterFoldDisplayMode passes the same instance that was
     * registered.
     */
    private final HwFoldScreenManagerEx.FoldDisplayModeListener mDisplayModeListener =
            new HwFoldScreenManagerEx.FoldDisplayModeListener() {
                @Override
                public void onScreenDisplayModeChange(int displayMode) {
                    screenDisplayModeChange(displayMode);
                }
            };

    /**
     * Hands the layout choice to the UI thread because it shows and dismisses dialogs. Any mode
     * other than the four listed is only logged.
     */
    private void screenDisplayModeChange(int displayMode) {
        Log.i(TAG, "onScreenDisplayModeChange displayMode：" + displayMode);
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        switch (displayMode) {
                            case DISPLAY_MODE_MAIN:
                            case DISPLAY_MODE_MAIN_DOUBLE_LIGHT:
                                showMainDisplayModeLayout();
                                break;
                            case DISPLAY_MODE_FULL:
                            case DISPLAY_MODE_FULL_DOUBLE_LIGHT:
                                showFullDisplayModeLayout();
                                break;
                            default:
                                Log.e(TAG, "onScreenDisplayModeChange DISPLAY_MODE_UNKNOWN");
                                break;
                        }
                    }
                });
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        // Inflated with no parent. The dialogs are built here so they already exist when onResume
        // shows the start prompt.
        View view = inflater.inflate(R.layout.fragment_teton_screen, null, false);
        initDialogLayout();
        return view;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        // Does nothing when the activity has no action bar.
        hideActionBar();
    }

    private void hideActionBar() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.hide();
    }

    @Override
    public void onClick(View view) {
        // The skip and start buttons of both modes share one handler each, as do fail and succeed.
        // The two switch buttons differ because each activates the other screen. Ids matched here
        // fall through to onClickPlus.
        int viewId = view.getId();
        if (viewId == R.id.btn_teton_screen_full_skip || viewId == R.id.btn_teton_screen_main_skip) {
            clickSkipBtn();
        } else if (viewId == R.id.btn_teton_screen_full_start || viewId == R.id.btn_teton_screen_main_start) {
            clickStartBtn();
        } else if (viewId == R.id.btn_teton_screen_main_fail) {
            clickFailResultBtn();
        } else if (viewId == R.id.btn_teton_screen_main_succ) {
            clickSuccResultBtn();
        } else if (viewId == R.id.btn_teton_screen_main_switch) {
            clickMainScreenSwitchBtn();
        } else if (viewId == R.id.btn_teton_screen_full_fail) {
            clickFailResultBtn();
        } else if (viewId == R.id.btn_teton_screen_full_succ) {
            clickSuccResultBtn();
        } else if (viewId == R.id.btn_teton_screen_full_switch) {
            clickFullScreenSwitchBtn();
        } else {
            onClickPlus(viewId);
        }
    }

    /**
     * Maps each plus or minus image to its seek bar and that colour's bound: main ids to the main
     * bars, full ids to the full bars.
     */
    private void onClickPlus(int viewId) {
        if (viewId == R.id.iv_teton_screen_main_blue_add) {
            clickSeekBarMainBlueAddBtn();
        } else if (viewId == R.id.iv_teton_screen_main_blue_minus) {
            clickSeekBarMainBlueMinusBtn();
        } else if (viewId == R.id.iv_teton_screen_main_green_add) {
            clickSeekBarMainGreenAddBtn();
        } else if (viewId == R.id.iv_teton_screen_main_green_minus) {
            clickSeekBarMainGreenMinusBtn();
        } else if (viewId == R.id.iv_teton_screen_main_red_add) {
            clickSeekBarMainRedAddBtn();
        } else if (viewId == R.id.iv_teton_screen_main_red_minus) {
            clickSeekBarMainRedMinusBtn();
        } else if (viewId == R.id.iv_teton_screen_full_blue_add) {
            clickSeekBarFullBlueAddBtn();
        } else if (viewId == R.id.iv_teton_screen_full_blue_minus) {
            clickSeekBarFullBlueMinusBtn();
        } else if (viewId == R.id.iv_teton_screen_full_green_add) {
            clickSeekBarFullGreenAddBtn();
        } else if (viewId == R.id.iv_teton_screen_full_green_minus) {
            clickSeekBarFullGreenMinusBtn();
        } else if (viewId == R.id.iv_teton_screen_full_red_add) {
            clickSeekBarFullRedAddBtn();
        } else if (viewId == R.id.iv_teton_screen_full_red_minus) {
            clickSeekBarFullRedMinusBtn();
        } else {
            Log.e(TAG, "onClick unknown");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unsupported device ends the test item at once, without showing any dialog or
        // registering the listener.
        if (!isFoldableScreen()) {
            Log.e(TAG, "Not FoldableScreen");
            finishTetonScreen();
            return;
        }
        if (!isSupportTetonScreen()) {
            Log.e(TAG, "Not SupportTetonScreen");
            finishTetonScreen();
            return;
        }
        // Shows the start prompt whatever mCurrentTestState holds. In a double-light mode (5 or 6)
        // neither check matches, so nothing is shown until the listener reports a mode.
        if (isFullScreenMode()) {
            showFullStartLayout();
        }
        if (isMainScreenMode()) {
            showMainStartLayout();
        }
        // Guarded by mIsRegisterFoldDisplayMode, so repeated resumes never register the listener
        // twice.
        registerFoldDisplayMode();
    }

    @Override
    public void onDestroy() {
        // If finishTetonScreen already ran, the unregister call only logs and returns, because the
        // flag is already false.
        dismissAllDialog();
        unregisterFoldDisplayMode();
        super.onDestroy();
    }

    /**
     * Order matters: the action dialog initialisers assign the six seek bar fields, and
     * initSeekBarListener attaches only to bars that are already non-null. Calling it first would
     * leave every bar without a listener.
     */
    private void initDialogLayout() {
        initBlankScreenDialog();
        initMaskScreenDialog();
        initMainScreenStartDialog();
        initFullScreenStartDialog();
        initMainScreenActionDialog();
        initFullScreenActionDialog();
        initSeekBarListener();
    }

    private void initSeekBarListener() {
        // A single listener instance is shared by all six bars; seekBarProgressChanged tells them
        // apart by view id.
        android.widget.SeekBar.OnSeekBarChangeListener listener = new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    seekBarProgressChanged(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar arg0) {
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar arg0) {
                }
            };
        if (mSeekFullBlue != null) {
            mSeekFullBlue.setOnSeekBarChangeListener(listener);
        }
        if (mSeekFullGreen != null) {
            mSeekFullGreen.setOnSeekBarChangeListener(listener);
        }
        if (mSeekFullRed != null) {
            mSeekFullRed.setOnSeekBarChangeListener(listener);
        }
        if (mSeekMainBlue != null) {
            mSeekMainBlue.setOnSeekBarChangeListener(listener);
        }
        if (mSeekMainGreen != null) {
            mSeekMainGreen.setOnSeekBarChangeListener(listener);
        }
        if (mSeekMainRed != null) {
            mSeekMainRed.setOnSeekBarChangeListener(listener);
        }
    }

    // SeekBar hand change
    private void seekBarProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // The main and full bar of the same colour both feed the same TetonScreenUtil setter, so
        // the hardware level does not depend on which dialog changed it.
        int seekBarId = seekBar.getId();
        if (seekBarId == R.id.seek_teton_screen_main_green) {
            slideSeekBarOfGreen(progress);
        } else if (seekBarId == R.id.seek_teton_screen_main_blue) {
            slideSeekBarOfBlue(progress);
        } else if (seekBarId == R.id.seek_teton_screen_main_red) {
            slideSeekBarOfRed(progress);
        } else if (seekBarId == R.id.seek_teton_screen_full_green) {
            slideSeekBarOfGreen(progress);
        } else if (seekBarId == R.id.seek_teton_screen_full_blue) {
            slideSeekBarOfBlue(progress);
        } else if (seekBarId == R.id.seek_teton_screen_full_red) {
            slideSeekBarOfRed(progress);
        } else {
            Log.i(TAG, "seekBarProgressChanged seekBarId error");
        }
    }

    private void setSeekBarLayoutHeight(RelativeLayout seekLayout) {
        if (seekLayout == null) {
            Log.e(TAG, "setSeekBarLayoutHeight null error");
            return;
        }
        // Worked example: with a screen height of 2400 px and dip2px returning 258 for 86 dp, the
        // height becomes (int)(2400 * 0.5 - 258) = 942 px.
        int actionBarHeightInPx = Utils.dip2px(mActivity, ACTION_BAR_HEIGHT);
        ViewGroup.LayoutParams layoutParam = seekLayout.getLayoutParams();
        layoutParam.height = (int) (Utils.getScreenHeight(mActivity) * VALUE_HALF - actionBarHeightInPx);
        seekLayout.setLayoutParams(layoutParam);
    }

    /**
     * Each show*Layout method shows one dialog and dismisses the other five, so at most one of
     * these dialogs is on screen afterwards. The helpers check isShowing, so calling them again is
     * harmless.
     */
    private void showBlankLayout() {
        showBlankScreenDialog();
        dismissMaskScreenDialog();
        dismissMainScreenStartDialog();
        dismissMainScreenActionDialog();
        dismissFullScreenStartDialog();
        dismissFullScreenActionDialog();
    }

    private void showMainStartLayout() {
        showMainScreenStartDialog();
        dismissBlankScreenDialog();
        dismissMaskScreenDialog();
        dismissMainScreenActionDialog();
        dismissFullScreenStartDialog();
        dismissFullScreenActionDialog();
    }

    private void showFullStartLayout() {
        showFullScreenStartDialog();
        dismissFullScreenActionDialog();
        dismissBlankScreenDialog();
        dismissMaskScreenDialog();
        dismissMainScreenStartDialog();
        dismissMainScreenActionDialog();
    }

    private void showMainActionLayout() {
        showMainScreenActionDialog();
        dismissBlankScreenDialog();
        dismissMaskScreenDialog();
        dismissMainScreenStartDialog();
        dismissFullScreenStartDialog();
        dismissFullScreenActionDialog();
    }

    private void showFullActionLayout() {
        showFullScreenActionDialog();
        dismissFullScreenStartDialog();
        dismissBlankScreenDialog();
        dismissMaskScreenDialog();
        dismissMainScreenStartDialog();
        dismissMainScreenActionDialog();
    }

    /**
     * Each init method builds its dialog only while the field is null, so repeated calls reuse the
     * first instance.
     */
    private void initBlankScreenDialog() {
        if (mBlankScreenDialog == null) {
            mBlankScreenDialog = new MaskDialog(mActivity, R.style.blank_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_blank, null);
            mBlankScreenDialog.setContentView(view);
        }
    }

    private void showBlankScreenDialog() {
        if (mBlankScreenDialog == null) {
            Log.e(TAG, "showMainScreenBlankDialog null error");
            return;
        }
        // The isShowing check prevents calling show on a dialog that is already visible.
        if (!mBlankScreenDialog.isShowing()) {
            mBlankScreenDialog.show();
        }
    }

    private void dismissBlankScreenDialog() {
        if (mBlankScreenDialog == null) {
            Log.e(TAG, "dismissMainScreenBlankDialog null error");
            return;
        }
        if (mBlankScreenDialog.isShowing()) {
            mBlankScreenDialog.dismiss();
        }
    }

    private void initMaskScreenDialog() {
        if (mMaskScreenDialog == null) {
            mMaskScreenDialog = new MaskDialog(mActivity, R.style.mask_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_mask, null);
            mMaskScreenDialog.setContentView(view);
        }
    }

    private void showMaskScreenDialog() {
        if (mMaskScreenDialog == null) {
            Log.e(TAG, "showMainScreenMaskDialog null error");
            return;
        }
        if (!mMaskScreenDialog.isShowing()) {
            mMaskScreenDialog.show();
        }
    }

    private void dismissMaskScreenDialog() {
        if (mMaskScreenDialog == null) {
            Log.e(TAG, "dismissMainScreenMaskDialog null error");
            return;
        }
        if (mMaskScreenDialog.isShowing()) {
            mMaskScreenDialog.dismiss();
        }
    }

    /**
     * The fragment is the click listener for both buttons, and onClick routes them by id. Padding
     * is applied before the list of buttons is passed to ViewUtils.setButtonMinWidth.
     */
    private void initMainScreenStartDialog() {
        if (mMainScreenStartDialog == null) {
            mMainScreenStartDialog = new MaskDialog(mActivity, R.style.blank_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_main_start, null);
            Button skipBtn = view.findViewById(R.id.btn_teton_screen_main_skip);
            Button startBtn = view.findViewById(R.id.btn_teton_screen_main_start);
            setButtonPadding(skipBtn);
            setButtonPadding(startBtn);
            skipBtn.setOnClickListener(this);
            startBtn.setOnClickListener(this);
            List<Button> buttons = new ArrayList<Button>(BUTTON_LIST_SIZE);
            buttons.add(skipBtn);
            buttons.add(startBtn);
            ViewUtils.setButtonMinWidth(buttons);
            mMainScreenStartDialog.setContentView(view);
        }
    }

    private void showMainScreenStartDialog() {
        if (mMainScreenStartDialog == null) {
            Log.e(TAG, "showMainScreenStartDialog null error");
            return;
        }
        if (!mMainScreenStartDialog.isShowing()) {
            mMainScreenStartDialog.show();
        }
    }

    private void dismissMainScreenStartDialog() {
        if (mMainScreenStartDialog == null) {
            Log.e(TAG, "dismissMainScreenStartDialog null error");
            return;
        }
        if (mMainScreenStartDialog.isShowing()) {
            mMainScreenStartDialog.dismiss();
        }
    }

    /**
     * Same wiring as the main start dialog, but with the full-mode layout and button ids.
     */
    private void initFullScreenStartDialog() {
        if (mFullScreenStartDialog == null) {
            mFullScreenStartDialog = new MaskDialog(mActivity, R.style.blank_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_full_start, null);
            Button skipBtn = view.findViewById(R.id.btn_teton_screen_full_skip);
            Button startBtn = view.findViewById(R.id.btn_teton_screen_full_start);
            setButtonPadding(skipBtn);
            setButtonPadding(startBtn);
            skipBtn.setOnClickListener(this);
            startBtn.setOnClickListener(this);
            List<Button> buttons = new ArrayList<Button>(BUTTON_LIST_SIZE);
            buttons.add(skipBtn);
            buttons.add(startBtn);
            ViewUtils.setButtonMinWidth(buttons);
            mFullScreenStartDialog.setContentView(view);
        }
    }

    private void showFullScreenStartDialog() {
        if (mFullScreenStartDialog == null) {
            Log.e(TAG, "showFullScreenStartDialog null error");
            return;
        }
        if (!mFullScreenStartDialog.isShowing()) {
            mFullScreenStartDialog.show();
        }
    }

    private void dismissFullScreenStartDialog() {
        if (mFullScreenStartDialog == null) {
            Log.e(TAG, "dismissFullScreenStartDialog null error");
            return;
        }
        if (mFullScreenStartDialog.isShowing()) {
            mFullScreenStartDialog.dismiss();
        }
    }

    /**
     * Builds the main action dialog: seek area height, fail, succeed and switch buttons, plus and
     * minus images, and the three main seek bar fields that initSeekBarListener later needs.
     */
    private void initMainScreenActionDialog() {
        if (mMainScreenActionDialog == null) {
            mMainScreenActionDialog = new MaskDialog(mActivity, R.style.blank_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_main_action, null);
            RelativeLayout seekLayout = view.findViewById(R.id.rl_teton_screen_main_seek);
            // Sets the seek area height before the view becomes the dialog's content.
            setSeekBarLayoutHeight(seekLayout);

            Button failBtn = view.findViewById(R.id.btn_teton_screen_main_fail);
            Button succBtn = view.findViewById(R.id.btn_teton_screen_main_succ);
            Button switchBtn = view.findViewById(R.id.btn_teton_screen_main_switch);
            setButtonPadding(failBtn);
            setButtonPadding(succBtn);
            setButtonPadding(switchBtn);
            failBtn.setOnClickListener(this);
            succBtn.setOnClickListener(this);
            switchBtn.setOnClickListener(this);
            List<Button> buttons = new ArrayList<Button>(BUTTON_LIST_SIZE);
            buttons.add(failBtn);
            buttons.add(succBtn);
            buttons.add(switchBtn);
            ViewUtils.setButtonMinWidth(buttons);

            ImageView seekBarBlueAdd = view.findViewById(R.id.iv_teton_screen_main_blue_add);
            ImageView seekBarBlueMinus = view.findViewById(R.id.iv_teton_screen_main_blue_minus);
            ImageView seekBarGreenAdd = view.findViewById(R.id.iv_teton_screen_main_green_add);
            ImageView seekBarGreenMinus = view.findViewById(R.id.iv_teton_screen_main_green_minus);
            ImageView seekBarRedAdd = view.findViewById(R.id.iv_teton_screen_main_red_add);
            ImageView seekBarRedMinus = view.findViewById(R.id.iv_teton_screen_main_red_minus);
            seekBarBlueAdd.setOnClickListener(this);
            seekBarBlueMinus.setOnClickListener(this);
            seekBarGreenAdd.setOnClickListener(this);
            seekBarGreenMinus.setOnClickListener(this);
            seekBarRedAdd.setOnClickListener(this);
            seekBarRedMinus.setOnClickListener(this);

            // These fields are read by initSeekBarListener, showMainScreenActionDialog and the
            // plus and minus handlers.
            mSeekMainBlue = view.findViewById(R.id.seek_teton_screen_main_blue);
            mSeekMainGreen = view.findViewById(R.id.seek_teton_screen_main_green);
            mSeekMainRed = view.findViewById(R.id.seek_teton_screen_main_red);
            mMainScreenActionDialog.setContentView(view);
        }
    }

    private void showMainScreenActionDialog() {
        if (mMainScreenActionDialog == null) {
            Log.e(TAG, "showMainScreenActionDialog null error");
            return;
        }
        // The default range array gives each colour's maximum. If it is null or shorter than
        // three, the maxima from the previous call are kept: 100 on the first call, otherwise
        // whatever was read last, because the fields are shared with the full dialog.
        int[] defaultRangeArray = TetonScreenUtil.getDefaultRangeArray();
        Log.i(TAG, "showMainScreenActionDialog defaultRangeArray:" + Arrays.toString(defaultRangeArray));
        if (defaultRangeArray != null && defaultRangeArray.length >= INIT_ARRAY_SIZE) {
            mSeekBarRedMax = defaultRangeArray[ARRAY_INDEX_ZERO];
            mSeekBarGreenMax = defaultRangeArray[ARRAY_INDEX_ONE];
            mSeekBarBlueMax = defaultRangeArray[ARRAY_INDEX_TWO];
        }
        // setMax runs before setProgress because Android clamps progress to the current max. With
        // the old max of 100, a saved value of 180 would otherwise be cut to 100.
        if (mSeekMainRed != null) {
            mSeekMainRed.setMax(mSeekBarRedMax);
        }
        if (mSeekMainGreen != null) {
            mSeekMainGreen.setMax(mSeekBarGreenMax);
        }
        if (mSeekMainBlue != null) {
            mSeekMainBlue.setMax(mSeekBarBlueMax);
        }

        // The main range array gives each bar's starting position. If it is missing, every bar
        // starts at its maximum. For example, maxima of 100, 80 and 60 with no main array put the
        // red, green and blue bars at 100, 80 and 60.
        int[] mainRangeArray = TetonScreenUtil.getMainRangeArray();
        Log.i(TAG, "showMainScreenActionDialog mainRangeArray:" + Arrays.toString(mainRangeArray));
        int defaultRed = mSeekBarRedMax;
        int defaultGreen = mSeekBarGreenMax;
        int defaultBlue = mSeekBarBlueMax;

        if (mainRangeArray != null && mainRangeArray.length >= INIT_ARRAY_SIZE) {
            defaultRed = mainRangeArray[ARRAY_INDEX_ZERO];
            defaultGreen = mainRangeArray[ARRAY_INDEX_ONE];
            defaultBlue = mainRangeArray[ARRAY_INDEX_TWO];
        }
        // Each setProgress that changes a value fires the shared listener, which sends that level
        // to TetonScreenUtil before the dialog appears.
        if (mSeekMainRed != null) {
            mSeekMainRed.setProgress(defaultRed);
        }
        if (mSeekMainGreen != null) {
            mSeekMainGreen.setProgress(defaultGreen);
        }
        if (mSeekMainBlue != null) {
            mSeekMainBlue.setProgress(defaultBlue);
        }

        if (!mMainScreenActionDialog.isShowing()) {
            mMainScreenActionDialog.show();
        }
    }

    private void dismissMainScreenActionDialog() {
        if (mMainScreenActionDialog == null) {
            Log.e(TAG, "dismissMainScreenActionDialog null error");
            return;
        }
        if (mMainScreenActionDialog.isShowing()) {
            mMainScreenActionDialog.dismiss();
        }
    }

    /**
     * Mirror of initMainScreenActionDialog for the full-mode layout, filling the three full seek
     * bar fields.
     */
    private void initFullScreenActionDialog() {
        if (mFullScreenActionDialog == null) {
            mFullScreenActionDialog = new MaskDialog(mActivity, R.style.blank_dialog);
            View view = View.inflate(mActivity, R.layout.teton_screen_full_action, null);
            RelativeLayout seekLayout = view.findViewById(R.id.rl_teton_screen_full_seek);
            setSeekBarLayoutHeight(seekLayout);

            Button failBtn = view.findViewById(R.id.btn_teton_screen_full_fail);
            Button succBtn = view.findViewById(R.id.btn_teton_screen_full_succ);
            Button switchBtn = view.findViewById(R.id.btn_teton_screen_full_switch);
            setButtonPadding(failBtn);
            setButtonPadding(succBtn);
            setButtonPadding(switchBtn);
            failBtn.setOnClickListener(this);
            succBtn.setOnClickListener(this);
            switchBtn.setOnClickListener(this);
            List<Button> buttons = new ArrayList<Button>(BUTTON_LIST_SIZE);
            buttons.add(failBtn);
            buttons.add(succBtn);
            buttons.add(switchBtn);
            ViewUtils.setButtonMinWidth(buttons);

            ImageView seekBarBlueAdd = view.findViewById(R.id.iv_teton_screen_full_blue_add);
            ImageView seekBarBlueMinus = view.findViewById(R.id.iv_teton_screen_full_blue_minus);
            ImageView seekBarGreenAdd = view.findViewById(R.id.iv_teton_screen_full_green_add);
            ImageView seekBarGreenMinus = view.findViewById(R.id.iv_teton_screen_full_green_minus);
            ImageView seekBarRedAdd = view.findViewById(R.id.iv_teton_screen_full_red_add);
            ImageView seekBarRedMinus = view.findViewById(R.id.iv_teton_screen_full_red_minus);
            seekBarBlueAdd.setOnClickListener(this);
            seekBarBlueMinus.setOnClickListener(this);
            seekBarGreenAdd.setOnClickListener(this);
            seekBarGreenMinus.setOnClickListener(this);
            seekBarRedAdd.setOnClickListener(this);
            seekBarRedMinus.setOnClickListener(this);

            mSeekFullBlue = view.findViewById(R.id.seek_teton_screen_full_blue);
            mSeekFullGreen = view.findViewById(R.id.seek_teton_screen_full_green);
            mSeekFullRed = view.findViewById(R.id.seek_teton_screen_full_red);
            mFullScreenActionDialog.setContentView(view);
        }
    }

    /**
     * Same sequence as showMainScreenActionDialog, except that starting positions come from
     * TetonScreenUtil.getFullRangeArray and apply to the full bars. It also rewrites the shared
     * maxima used by the main bars' plus buttons.
     */
    private void showFullScreenActionDialog() {
        if (mFullScreenActionDialog == null) {
            Log.e(TAG, "showFullScreenActionDialog null error");
            return;
        }
        int[] defaultRangeArray = TetonScreenUtil.getDefaultRangeArray();
        Log.i(TAG, "showFullScreenActionDialog defaultRangeArray:" + Arrays.toString(defaultRangeArray));
        if (defaultRangeArray != null && defaultRangeArray.length >= INIT_ARRAY_SIZE) { // 默认的 RGB 范围
            mSeekBarRedMax = defaultRangeArray[ARRAY_INDEX_ZERO];
            mSeekBarGreenMax = defaultRangeArray[ARRAY_INDEX_ONE];
            mSeekBarBlueMax = defaultRangeArray[ARRAY_INDEX_TWO];
        }
        // The maximum is set before progress so that starting values above the previous max are
        // not clamped.
        if (mSeekFullRed != null) {
            mSeekFullRed.setMax(mSeekBarRedMax);
        }
        if (mSeekFullGreen != null) {
            mSeekFullGreen.setMax(mSeekBarGreenMax);
        }
        if (mSeekFullBlue != null) {
            mSeekFullBlue.setMax(mSeekBarBlueMax);
        }

        int[] fullRangeArray = TetonScreenUtil.getFullRangeArray();
        Log.i(TAG, "showFullScreenActionDialog fullRangeArray:" + Arrays.toString(fullRangeArray));
        int defaultRed = mSeekBarRedMax;
        int defaultGreen = mSeekBarGreenMax;
        int defaultBlue = mSeekBarBlueMax;

        if (fullRangeArray != null && fullRangeArray.length >= INIT_ARRAY_SIZE) {
            defaultRed = fullRangeArray[ARRAY_INDEX_ZERO];
            defaultGreen = fullRangeArray[ARRAY_INDEX_ONE];
            defaultBlue = fullRangeArray[ARRAY_INDEX_TWO];
        }
        if (mSeekFullRed != null) {
            mSeekFullRed.setProgress(defaultRed);
        }
        if (mSeekFullGreen != null) {
            mSeekFullGreen.setProgress(defaultGreen);
        }
        if (mSeekFullBlue != null) {
            mSeekFullBlue.setProgress(defaultBlue);
        }

        // The dialog is shown only after all bounds and positions are in place.
        if (!mFullScreenActionDialog.isShowing()) {
            mFullScreenActionDialog.show();
        }
    }

    private void dismissFullScreenActionDialog() {
        if (mFullScreenActionDialog == null) {
            Log.e(TAG, "dismissFullScreenActionDialog null error");
            return;
        }
        if (mFullScreenActionDialog.isShowing()) {
            mFullScreenActionDialog.dismiss();
        }
    }

    private void setButtonPadding(Button button) {
        if (button == null) {
            return;
        }
        // Sets the left and right padding to BUTTON_PADDING dp as converted by Utils.dip2px. A
        // null button is skipped.
        button.setPadding(Utils.dip2px(mActivity, BUTTON_PADDING), button.getTop(), Utils.dip2px(mActivity,
                BUTTON_PADDING), button.getBottom());
    }

    /**
     * Dialogs are dismissed and the listener removed before finishTestItem, so a later display
     * mode change cannot show a dialog again after the item has ended.
     */
    private void finishTetonScreen() {
        dismissAllDialog();
        unregisterFoldDisplayMode();
        finishTestItem("cal_teton_screen");
    }

    /**
     * Unlike the individual dismiss helpers, this calls dismiss without an isShowing check and
     * only skips dialogs that were never created.
     */
    private void dismissAllDialog() {
        if (mMainScreenActionDialog != null) {
            mMainScreenActionDialog.dismiss();
        }
        if (mFullScreenActionDialog != null) {
            mFullScreenActionDialog.dismiss();
        }
        if (mMainScreenStartDialog != null) {
            mMainScreenStartDialog.dismiss();
        }
        if (mFullScreenStartDialog != null) {
            mFullScreenStartDialog.dismiss();
        }
        if (mBlankScreenDialog != null) {
            mBlankScreenDialog.dismiss();
        }
        if (mMaskScreenDialog != null) {
            mMaskScreenDialog.dismiss();
        }
    }

    private boolean isFoldableScreen() {
        return HwFoldScreenManagerEx.isFoldable();
    }

    private boolean isSupportTetonScreen() {
        return TetonScreenUtil.isSupportTetonScreen();
    }

    private boolean isFullScreenMode() {
        // Matches only plain full mode (1); the double-light full mode (5) returns false here.
        return HwFoldScreenManagerEx.getDisplayMode() == DISPLAY_MODE_FULL;
    }

    private boolean isMainScreenMode() {
        // Matches only plain main mode (2); the double-light main mode (6) returns false here.
        return HwFoldScreenManagerEx.getDisplayMode() == DISPLAY_MODE_MAIN;
    }

    /**
     * Registers with HwFoldScreenManagerEx and sets the flag; a second call only logs.
     */
    private void registerFoldDisplayMode() {
        if (mIsRegisterFoldDisplayMode) {
            Log.e(TAG, "FoldDisplayMode already register");
            return;
        }
        HwFoldScreenManagerEx.registerFoldDisplayMode(mDisplayModeListener);
        mIsRegisterFoldDisplayMode = true;
    }

    /**
     * Removes the same listener instance and clears the flag; calling it when not registered only
     * logs.
     */
    private void unregisterFoldDisplayMode() {
        if (!mIsRegisterFoldDisplayMode) {
            Log.e(TAG, "FoldDisplayMode already unregister");
            return;
        }
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(mDisplayModeListener);
        mIsRegisterFoldDisplayMode = false;
    }

    private void initScreenAction() {
        // A failed initialisation is only logged; the blank dialog stays up and the flow
        // continues.
        if (!TetonScreenUtil.setScreenInitialization()) {
            Log.e(TAG, "setScreenInitialization error");
        }
    }

    private void slideSeekBarOfRed(int progress) {
        // A rejected level is logged and the seek bar keeps the value anyway. The same holds for
        // green and blue.
        if (!TetonScreenUtil.setRgbLevelOfRed(progress)) {
            Log.e(TAG, "setRgbLevelOfRed error");
        }
    }

    private void slideSeekBarOfGreen(int progress) {
        if (!TetonScreenUtil.setRgbLevelOfGreen(progress)) {
            Log.e(TAG, "setRgbLevelOfGreen error");
        }
    }

    private void slideSeekBarOfBlue(int progress) {
        if (!TetonScreenUtil.setRgbLevelOfBlue(progress)) {
            Log.e(TAG, "setRgbLevelOfBlue error");
        }
    }

    /**
     * Main mode: before start it shows the start prompt, while initialising it keeps the blank
     * dialog, and after it shows the main action dialog.
     */
    private void showMainDisplayModeLayout() {
        if (mCurrentTestState == STATE_START_PRE) {
            showStateStartPreOnMainDisplayMode();
        } else if (mCurrentTestState == STATE_INIT_SCREEN) {
            showStateInitScreenOnMainDisplayMode();
        } else if (mCurrentTestState == STATE_START_NEXT) {
            showStateStartNextOnMainDisplayMode();
        } else {
            Log.e(TAG, "showMainDisplayModeLayout state error");
        }
    }

    private void showStateStartPreOnMainDisplayMode() {
        showMainStartLayout();
    }

    private void showStateInitScreenOnMainDisplayMode() {
        showBlankLayout();
    }

    private void showStateStartNextOnMainDisplayMode() {
        showMainActionLayout();
    }

    /**
     * Full mode uses the same three states, but while initialising it moves straight on to the
     * action dialog.
     */
    private void showFullDisplayModeLayout() {
        if (mCurrentTestState == STATE_START_PRE) {
            showStateStartPreOnFullDisplayMode();
        } else if (mCurrentTestState == STATE_INIT_SCREEN) {
            showStateInitScreenOnFullDisplayMode();
        } else if (mCurrentTestState == STATE_START_NEXT) {
            showStateStartNextOnFullDisplayMode();
        } else {
            Log.e(TAG, "showFullDisplayModeLayout state error");
        }
    }

    private void showStateStartPreOnFullDisplayMode() {
        showFullStartLayout();
    }

    private void showStateInitScreenOnFullDisplayMode() {
        // This is the only place mCurrentTestState becomes STATE_START_NEXT. The main action
        // dialog can therefore appear only after the full action dialog has been shown once. Until
        // then, main mode during initialisation stays on the blank dialog.
        showFullActionLayout();
        // 全面屏模式 直接下一页
        mCurrentTestState = STATE_START_NEXT;
    }

    private void showStateStartNextOnFullDisplayMode() {
        showFullActionLayout();
    }

    /**
     * Each plus handler passes its colour's current shared maximum and each minus handler passes
     * that colour's minimum, which is always 0. The main and full bars of one colour use the same
     * bounds.
     */
    private void clickSeekBarFullBlueAddBtn() {
        clickSeekBarAddBtn(mSeekFullBlue, mSeekBarBlueMax);
    }

    private void clickSeekBarFullBlueMinusBtn() {
        clickSeekBarMinusBtn(mSeekFullBlue, mSeekBarBlueMin);
    }

    private void clickSeekBarFullGreenAddBtn() {
        clickSeekBarAddBtn(mSeekFullGreen, mSeekBarGreenMax);
    }

    private void clickSeekBarFullGreenMinusBtn() {
        clickSeekBarMinusBtn(mSeekFullGreen, mSeekBarGreenMin);
    }

    private void clickSeekBarFullRedAddBtn() {
        clickSeekBarAddBtn(mSeekFullRed, mSeekBarRedMax);
    }

    private void clickSeekBarFullRedMinusBtn() {
        clickSeekBarMinusBtn(mSeekFullRed, mSeekBarRedMin);
    }

    private void clickSeekBarMainBlueAddBtn() {
        clickSeekBarAddBtn(mSeekMainBlue, mSeekBarBlueMax);
    }

    private void clickSeekBarMainBlueMinusBtn() {
        clickSeekBarMinusBtn(mSeekMainBlue, mSeekBarBlueMin);
    }

    private void clickSeekBarMainGreenAddBtn() {
        clickSeekBarAddBtn(mSeekMainGreen, mSeekBarGreenMax);
    }

    private void clickSeekBarMainGreenMinusBtn() {
        clickSeekBarMinusBtn(mSeekMainGreen, mSeekBarGreenMin);
    }

    private void clickSeekBarMainRedAddBtn() {
        clickSeekBarAddBtn(mSeekMainRed, mSeekBarRedMax);
    }

    private void clickSeekBarMainRedMinusBtn() {
        clickSeekBarMinusBtn(mSeekMainRed, mSeekBarRedMin);
    }

    /**
     * Steps the bar up by one unless it is already at seekBarMax. For example, 99 with a max of
     * 100 becomes 100, while 100 logs overflow and stays. The new value reaches TetonScreenUtil
     * through the listener.
     */
    private void clickSeekBarAddBtn(android.widget.SeekBar seekBar, int seekBarMax) {
        if (seekBar == null) {
            Log.e(TAG, "clickSeekBarAddBtn null error");
            return;
        }
        int progress = seekBar.getProgress();
        if (progress >= seekBarMax) {
            Log.e(TAG, "clickSeekBarAddBtn overflow");
            return;
        }
        progress += 1;
        seekBar.setProgress(progress);
    }

    /**
     * Steps the bar down by one unless it is at or below seekBarMin. For example, 1 becomes 0,
     * while 0 logs overflow and stays.
     */
    private void clickSeekBarMinusBtn(android.widget.SeekBar seekBar, int seekBarMin) {
        if (seekBar == null) {
            Log.e(TAG, "clickSeekBarMinusBtn null error");
            return;
        }
        int progress = seekBar.getProgress();
        if (progress <= seekBarMin) {
            Log.e(TAG, "clickSeekBarMinusBtn overflow");
            return;
        }
        progress -= 1;
        seekBar.setProgress(progress);
    }

    /**
     * Skipping records no result codes and does not call TetonScreenUtil before ending the item.
     */
    private void clickSkipBtn() {
        Log.i(TAG, "onClick skip btn");
        finishTetonScreen();
    }

    /**
     * The state changes before the blank dialog is shown, so a display mode change during
     * initialisation is routed by STATE_INIT_SCREEN.
     */
    private void clickStartBtn() {
        Log.i(TAG, "onClick start btn");
        mCurrentTestState = STATE_INIT_SCREEN;
        showBlankLayout();
        initScreenAction();
    }

    /**
     * The mask covers the main action dialog while TetonScreenUtil activates the full screen. The
     * listener's next mode report runs a show*Layout method, which dismisses the mask.
     */
    private void clickMainScreenSwitchBtn() {
        showMaskScreenDialog();
        TetonScreenUtil.switchFullScreenActivate();
    }

    /**
     * The reverse of the main switch: the mask stays up until the display change to main mode
     * reaches the listener.
     */
    private void clickFullScreenSwitchBtn() {
        showMaskScreenDialog();
        TetonScreenUtil.switchMainScreenActivate();
    }

    /**
     * The finish result is only logged, and the success codes are recorded under
     * "cal_teton_screen" even if TetonScreenUtil reports an error.
     */
    private void clickSuccResultBtn() {
        Log.i(TAG, "onClick succ btn");
        if (!TetonScreenUtil.setScreenActionFinish()) {
            Log.e(TAG, "setScreenActionFinish error");
        }
        CalibrationResultSaver.getInstance().addExtra("cal_teton_screen",
                "teton_screen_calibration_result_fault", "822002004");
        CalibrationResultSaver.getInstance().addExtra("cal_teton_screen",
                "teton_screen_calibration_result_advice", "522002004");
        finishTetonScreen();
    }

    /**
     * Same sequence as success, but it aborts the action and stores a different pair of codes
     * under the same item and keys.
     */
    private void clickFailResultBtn() {
        Log.i(TAG, "onClick fail btn");
        if (!TetonScreenUtil.setScreenActionAbort()) {
            Log.e(TAG, "setScreenActionAbort error");
        }
        CalibrationResultSaver.getInstance().addExtra("cal_teton_screen",
                "teton_screen_calibration_result_fault", "822002005");
        CalibrationResultSaver.getInstance().addExtra("cal_teton_screen",
                "teton_screen_calibration_result_advice", "522002005");
        finishTetonScreen();
    }
}
