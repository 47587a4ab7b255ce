/*
 * Runs a manual screen display check in three stages. It launches a back-light activity and
 * records whether that step passed. It then walks the user through full-screen colour and pattern
 * pages with horizontal swipes, and ends with a single-choice dialog where the user picks an
 * outcome. The current page is held in mColorIndex: startDetect moves it forward or back, and
 * startLcdTest renders it by rebuilding the content view around the inner PaintView. PaintView
 * draws the patterns, shows each page's tip and turns swipes into page changes. The chosen outcome
 * and the back-light result together set the state that saveDdtResultSaver writes under
 * "lcd_display".
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.hihonor.detectrepair.detectionengine.utils.MmiTestHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

/**
 * Overrides hooks of CombineBaseActivity; mState, mDetectFlag and mContext are not declared here
 * and come from the base class.
 */
public class LCDDisplayActivity extends CombineBaseActivity {
    private static final String COMMA_STRING = ",";

    /**
     * Full style name resolved at runtime through getIdentifier in showLcdDiagEnd to theme the end
     * dialog.
     */
    private static final String IDENTIFIER = "androidhwext:style/Theme.Emui.Dialog.Alert";

    private static final String LEFT_CURVES = "(";

    /**
     * Threshold compared in isBeforeNodeTime with the integer from
     * PictureLostUtils.getFactoryDateToInt, so both must use the same integer encoding.
     */
    private static final int NODE_TIME = 20181106;

    /**
     * Product-name prefixes checked in isNeedDetectionDevice; "laya" does not start with "lya", so
     * both prefixes are needed.
     */
    private static final String PHONE_NAME_LAY = "lya";

    private static final String PHONE_NAME_LAYA = "laya";

    private static final String RIGHT_CURVES = ")";

    private static final String TAG = "LCDDisplayActivity";

    /**
     * Page indices in display order: 0 is the start dialog, 1 to 8 are test pages, and any value
     * above 8 leads to the end dialog in startLcdTest.
     */
    private static final int BACKGROUND_DIALOG = 0;

    private static final int BACKGROUND_GREEN = 1;

    private static final int BACKGROUND_RED = 2;

    private static final int BACKGROUND_BLUE = 3;

    private static final int BACKGROUND_BLACK = 4;

    private static final int BACKGROUND_WHITE = 5;

    private static final int BACKGROUND_BLACK_IN_WHITE = 6;

    private static final int BACKGROUND_WHITE_IN_BLACK = 7;

    private static final int BACKGROUND_COLOR_GRAD = 8;

    /**
     * These values must match the item positions of R.array.dt_mmi_display_dialog_item, because
     * the single-choice listener stores the clicked position directly and setChooseResult switches
     * on these constants.
     */
    private static final int RESULT_NORMAL = 0;

    private static final int RESULT_UNEVEN_FAIL = 1;

    private static final int RESULT_POINT_DEFECT_FAIL = 2;

    private static final int RESULT_LINE_DEFECT_FAIL = 3; // 线状缺陷失败

    private static final int RESULT_COLOR_CAST_FAIL = 4; // 色偏失败

    private static final int RESULT_FLOWERS_SCREEN_FAIL = 5; // 花屏失败

    /**
     * Used both as the activity state that saveDdtResultSaver skips and as a back-light result
     * that onActivityResult treats as a failure.
     */
    private static final int BACK_LIGHT_TEST = -1;

    private static final String LCD_SENSOR_BRAND_LG = "LG";

    private PaintView mPaintView = null;

    private LayoutInflater mInflater = null;

    private FrameLayout mViewContainer = null;

    private TextView mTextViewTips = null;

    private AlertDialog mStartDialog;

    private AlertDialog mEndDialog;

    private AlertDialog mFoldableDialog;

    /**
     * Swipe direction for startDetect: true moves to the next page, false to the previous one.
     */
    private boolean mIsNext = false;

    /**
     * Set when a page is entered and cleared after the next onDraw, so the tip text is written
     * once per page rather than on every redraw.
     */
    private boolean mIsShouldShowPrompt = false;

    private boolean mIsShouldStopTest = false;

    /**
     * Guards initTestParameter so that switchImage can create the paint view lazily when initView
     * took the low-SDK path.
     */
    private boolean mIsHasInit = false;

    /**
     * Current page; -1 means the pattern pages have not begun, which onActivityResult uses to
     * decide whether to start them.
     */
    private int mColorIndex = -1;

    /**
     * Set only by a "normal" choice in setChooseResult; with state 3 it tells saveDdtResultSaver
     * to skip writing a failure.
     */
    private boolean mIsLcdPointSuccess; // 是否点检测成功

    /**
     * Filled from the back-light activity's result in onActivityResult and read when the user
     * confirms a normal outcome.
     */
    private boolean mIsLcdDetectSuccess; // 进入背光页面的检测结果

    /**
     * Updated on each tap in the end dialog and read only when the confirm button is pressed.
     */
    private int mCurrentChooseResult = RESULT_NORMAL;

    /**
     * Highest value of the 0 to 255 brightness range, so the patterns are shown at full
     * brightness.
     */
    private static final int SCREEN_MAX_BRIGHTNESS = 255;

    /**
     * True only when onCreate switched the e-book mode off, so onDestroy turns it back on only in
     * that case.
     */
    private boolean isEBookOpend = false;

    /**
     * Request code that ties the back-light activity's result to this activity in
     * onActivityResult.
     */
    private static final int LCD_BACK_LIGHT_CODE = 100;

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcdbacklight;
    }

    @Override
    protected void onDetectReady() { // 直接跳转到背光页面
        try {
            Intent intent = new Intent();
            intent.setClass(LCDDisplayActivity.this, LCDBackLightActivity.class);
            intent.putExtra("detctFlag", 2);
            startActivityForResult(intent, LCD_BACK_LIGHT_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not go to next act");
        }
    }

    @Override
    protected void onDetectDoing() {

    }

    @Override
    protected void stopDetect() {

    }

    @Override
    protected void initDdtResultSaver() {
        // Marks the item with -1 before the run. Because -1 is not 1, a later pass in state 2 is
        // still allowed to overwrite it.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                                  .updateResultOfTestItem(
                                                       "lcd_display", -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // Maps the final activity state to the stored item result: 2 passes, 3 and -2 fail, and
        // the back-light state stores nothing.
        switch (mState) {
            case 2:
                // Writes a pass only if the item is not already 1, so a failure recorded earlier
                // is never overwritten by a pass.
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getResultOfTestItem("lcd_display") != 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem("lcd_display", 0,
                            false);
                }
                break;
            case 3:
                if (mIsLcdPointSuccess) { // 点检测成功时不保存失败结果，也不降低等级
                    return;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("lcd_display", 1, false);
                break;
            // State -2 always stores a failure and adds its fault advice with level 1, regardless
            // of the point-test flags.
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("lcd_display", 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("lcd_display", "842001010",
                                "542001010", 1);
                break;
            case BACK_LIGHT_TEST: // 背光检测状态，不保存结果
                break;
            default:
                Log.i(TAG, "no state" + mState);
                break;
        }
    }

    /**
     * Reads the fault and advice extras of the "cal_teton_screen" calibration. The first matching
     * fault code only adds advice with level 0. The second matching code also forces state 3,
     * except when the state is already 3 or -2, so a -2 result is kept.
     */
    private void checkTetonScreenResult() {
        String screenCalFault = CalibrationResultSaver.getInstance().
                getExtra("cal_teton_screen",
                        "teton_screen_calibration_result_fault");
        String screenCalAdv = CalibrationResultSaver.getInstance().
                getExtra("cal_teton_screen",
                        "teton_screen_calibration_result_advice");
        Log.i(TAG, "screenCalFault:" + screenCalFault + ",screenCalAdv:" + screenCalAdv);
        if (TextUtils.equals(screenCalFault, "822002004")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", screenCalFault,
                            screenCalAdv, 0);
        }
        if (TextUtils.equals(screenCalFault,
                "822002005")) {
            if (mState != 3 && mState != -2) {
                mState = 3;
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", screenCalFault,
                            screenCalAdv, 1);
        }
    }

    /**
     * Adds level-3 advice only for matching product names. The first code pair is used when the
     * panel model starts with "LG" and the factory value is below NODE_TIME; every other case gets
     * the second pair.
     */
    private void checkDeviceScreen() {
        if (!isNeedDetectionDevice()) {
            return;
        }
        if (isNeedDetectionScreen() && isBeforeNodeTime()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", "842001008",
                            "542001008", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", "842001009",
                            "542001009", 3);
        }
    }

    /**
     * An empty or null product name counts as not matching.
     */
    private boolean isNeedDetectionDevice() { // 手机型号是否在拥有LG支持的设备内
        String deviceName = Utils.getRoProductName();
        Log.i(TAG, "isNeedDetectionDevice is : " + deviceName);
        if (NullUtil.isNull(deviceName)) {
            return false;
        }
        return deviceName.startsWith(PHONE_NAME_LAYA) || deviceName.startsWith(PHONE_NAME_LAY);
    }

    private boolean isNeedDetectionScreen() { // 屏幕型号是否属于lg屏
        // The sysfs text is trimmed before the prefix test, so a trailing newline or spaces in the
        // file do not matter.
        String lcdSensor = Utils.readFileByChars("/sys/class/graphics/fb0/lcd_model")
                .trim();
        Log.i(TAG, "isNeedDetectionScreen is : " + lcdSensor);
        if (NullUtil.isNull(lcdSensor)) {
            return false;
        }
        return lcdSensor.startsWith(LCD_SENSOR_BRAND_LG);
    }

    /**
     * A factory value of 0 or less returns false, so such a value is never treated as below the
     * threshold.
     */
    private boolean isBeforeNodeTime() {
        int factoryDate = PictureLostUtils.getFactoryDateToInt();
        return factoryDate > 0 && factoryDate < NODE_TIME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 该界面不采用父类中的边框适配规则
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        // 获取手机打开电子书设置状态，如果为开时，则修改为关并在退出时再设置回去
        if (SystemOriginalState.getEBookState(this)) {
            SystemOriginalState.setEBookState(this, false);
            isEBookOpend = true;
        }
    }

    @Override
    protected void initView() {
        // On SDK 16 and later, the brightness, paint view and container are prepared here. Below
        // that, the activity goes straight to the back-light state and switchImage initialises
        // lazily later.
        if (CommonUtils.getSdkVersion() >= 16) {
            initTestParameter();
        } else {
            setState(BACK_LIGHT_TEST);
        }
        // On a foldable device not in display mode 1, the fold prompt is shown instead of the
        // start dialog. onConfigurationChanged builds the start dialog later, once the mode
        // changes.
        if (HwFoldScreenManagerEx.isFoldable() &&
                HwFoldScreenManagerEx.getDisplayMode()
                        != 1) {
            initFoldDialog();
            mFoldableDialog.setMessage(mContext.getString(R.string.fold_status_notify_words_1)
                    + System.lineSeparator() + mContext.getString(R.string.fold_status_notify_words_2)
                    + System.lineSeparator() + mContext.getString(R.string.fold_status_notify_words_4));
            showDialog(mFoldableDialog);
        } else {
            initStartDialog();
        }
    }

    /**
     * Created once with no buttons and without cancel on outside touch. It is closed only when
     * onConfigurationChanged sees display mode 1, or in onDestroy.
     */
    private void initFoldDialog() {
        if (mFoldableDialog == null) {
            mFoldableDialog = new AlertDialog.Builder(this).create();
            interceptFoldDialogKeyEvent(mFoldableDialog);
            mFoldableDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Needs mPaintView, so initTestParameter must have run first. The button sets mIsNext before
     * startDetect, which moves the page index from 0 to 1.
     */
    private void initStartDialog() {
        if (mStartDialog == null) {
            Log.i(TAG, "show start detect dialog");
            mPaintView.setBackgroundColor(Color.WHITE);
            mStartDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dt_mmi_lcd_instructions)
                    .setMessage(getString(R.string.dt_mmi_lcd_display_test_tips))
                    .setPositiveButton(R.string.dt_mmi_start_check, (dialog, which) -> {
                        mIsNext = true;
                        mIsShouldShowPrompt = true;
                        mPaintView.invalidate();
                        startDetect();
                    })
                    .create();
            interceptDialogKeyEvent(mStartDialog);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        if (mStartDialog == null) {
            initStartDialog();
        }
        if (mFoldableDialog == null) {
            initFoldDialog();
        }
        if (mColorIndex == BACKGROUND_DIALOG) {
            changeDialogStatus(mStartDialog);
        }
        if (mColorIndex == BACKGROUND_COLOR_GRAD) {
            if (mEndDialog != null) {
                changeDialogStatus(mEndDialog);
            }
        }
        mPaintView.onConfigChanged();
        // In mode 1, the prompt is dismissed and startLcdTest redraws the current page without
        // changing mColorIndex.
        if (HwFoldScreenManagerEx.getDisplayMode()
                != 1) { // 非展开状态时提示展开
            mFoldableDialog.setMessage(mContext.getString(R.string.fold_status_notify_words_1)
                    + System.lineSeparator() + mContext.getString(R.string.fold_status_notify_words_3)
                    + System.lineSeparator() + mContext.getString(R.string.fold_status_notify_words_4));
            showDialog(mFoldableDialog);
        } else {
            // 折叠屏展开后关闭提示弹窗
            mFoldableDialog.dismiss();
            // 折叠屏展开后，开启当前项的检测
            startLcdTest();
        }
    }

    /**
     * Shows the dialog only in display mode 1 when it is hidden, and dismisses it in any other
     * mode when it is showing; otherwise it leaves the dialog as it is.
     */
    private void changeDialogStatus(AlertDialog dialog) {
        if (HwFoldScreenManagerEx.getDisplayMode()
                == 1
                && !dialog.isShowing()) {
            showDialog(dialog);
        }

        if (HwFoldScreenManagerEx.getDisplayMode()
                != 1
                && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    protected void addWindowFlags() {
        // requestWindowFeature must run before any content is set, so this has to happen before
        // addTipsView calls setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window localWindow = getWindow();
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A stable, full-screen, immersive layout lets the test colours cover the status and
        // navigation bar areas.
        localWindow.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE);
        DetectHelper.addHwWindowFlag(localWindow);
        MmiTestHelper.handleKeyEvent(localWindow);
        super.addWindowFlags();
    }

    /**
     * Sets full brightness and creates the paint view, the container and the inflater. Setting
     * mIsHasInit stops switchImage from creating them a second time.
     */
    private void initTestParameter() {
        Log.i(TAG, "initTestParameter");
        CommonUtils.setScreenBrightness(this, SCREEN_MAX_BRIGHTNESS);
        mPaintView = new PaintView(mContext);
        mViewContainer = new FrameLayout(this);
        mInflater = LayoutInflater.from(this);
        mIsHasInit = true;
    }

    /**
     * 开始测试
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startLcdTest() {
        // Returns early on a finishing or destroyed activity, so no content or dialog is set up on
        // a window that is going away.
        if (isDestroyed() || isFinishing()) {
            Log.e(TAG, "activity is abnormal");
            return;
        }
        Log.i(TAG, "startLCDTest, colorIndex: " + mColorIndex
                + ", next: " + mIsNext);
        // While the fold prompt is visible, the page is neither rebuilt nor drawn;
        // onConfigurationChanged calls this again after unfolding.
        if (mFoldableDialog != null && mFoldableDialog.isShowing()) {
            return;
        }
        // The content view is rebuilt on every page change, and the foreground is cleared so the
        // gradient border appears only on page 8 and at the end.
        addTipsView();
        mPaintView.setForeground(null);
        switch (mColorIndex) {
            case BACKGROUND_DIALOG: // 准备页面
                mPaintView.setBackgroundColor(Color.WHITE);
                showDialog(mStartDialog);
                break;
            case BACKGROUND_GREEN:
                setBgColorInfo(Color.GREEN);
                break;
            case BACKGROUND_RED: // 显示测试的颜色为红色
                setBgColorInfo(Color.RED);
                break;
            case BACKGROUND_BLUE:
                setBgColorInfo(Color.BLUE);
                break;
            case BACKGROUND_BLACK: // 显示测试的颜色为黑色
                setBgColorInfo(Color.BLACK);
                break;
            case BACKGROUND_WHITE:
            case BACKGROUND_BLACK_IN_WHITE:
            case BACKGROUND_WHITE_IN_BLACK:
                setBgColorInfo(Color.WHITE);
                break;
            case BACKGROUND_COLOR_GRAD:
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                setBgColorInfo(Color.WHITE);
                break;
            default: // 最后测试结束
                // Past the last page the index is clamped back to 8. For example, a forward swipe
                // from 8 gives 9, which shows the end dialog and stores 8 again, so a later back
                // swipe gives 7.
                mColorIndex = (mColorIndex > 8) ? 8 : mColorIndex;
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                showLcdDiagEnd();
                break;
        }
        mPaintView.invalidate();
    }

    /**
     * Sets the prompt flag together with the colour, so the next onDraw writes that page's tip.
     */
    private void setBgColorInfo(int color) {
        mIsShouldShowPrompt = true;
        mPaintView.setBackgroundColor(color);
    }

    /**
     * Pages advance only while the index is at most 8; once the end dialog has clamped the index
     * to 8, a forward swipe opens it again.
     */
    private void switchImage(boolean isNext) {
        mIsNext = isNext;
        if (!mIsHasInit) {
            initTestParameter();
        }
        if (mColorIndex <= BACKGROUND_COLOR_GRAD) {
            startDetect();
        }
    }

    @Override
    public void finish() {
        // The base finish runs first, and the stop flag is then set once through stopTestItem.
        super.finish();
        stopTestItem();
    }

    /**
     * Repeated calls only log and return, because the flag is already set.
     */
    private void stopTestItem() {
        Log.i(TAG, "stopTestItem");
        if (mIsShouldStopTest) {
            Log.i(TAG, "stopTestItem has been called, just return");
            return;
        }
        mIsShouldStopTest = true;
    }

    /**
     * 显示最后测试结束提示框
     */
    private void showLcdDiagEnd() {
        Log.i(TAG, "show end detect dialog");
        // getIdentifier returns 0 when the style is not found, and the builder then falls back to
        // the default alert dialog theme.
        int identifier = mContext.getResources()
                .getIdentifier(IDENTIFIER, null, null);
        // The "normal" item is preselected, matching the initial value of mCurrentChooseResult.
        mEndDialog = new AlertDialog.Builder(this, identifier)
                .setTitle(R.string.dt_mmi_lcd_result_confirm)
                .setSingleChoiceItems(R.array.dt_mmi_display_dialog_item,
                        RESULT_NORMAL,
                        (dialog, which) -> mCurrentChooseResult = which)
                .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm,
                        (dialog, which) -> setChooseResult())
                .create();
        interceptDialogKeyEvent(mEndDialog);
        showDialog(mEndDialog);
    }

    /**
     * Turns the confirmed choice into a state. A normal choice gives state 2 only if the
     * back-light step also passed, otherwise state 3. Each failure choice adds its own fault
     * advice with level 1 and sets state 3.
     */
    private void setChooseResult() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag);
        switch (mCurrentChooseResult) {
            case RESULT_NORMAL:
                mIsLcdPointSuccess = true;
                if (mIsLcdDetectSuccess) {
                    setState(2);
                } else {
                    setState(3); // 点检测正常，背光检测异常
                }
                break;
            case RESULT_UNEVEN_FAIL:
                detectResultSaver.addFaultAdvice("lcd_display",
                        "842001003", "542001003", 1);
                setState(3);
                break;
            case RESULT_POINT_DEFECT_FAIL:
                detectResultSaver.addFaultAdvice("lcd_display",
                        "842001004", "542001004", 1);
                setState(3);
                break;
            case RESULT_LINE_DEFECT_FAIL:
                detectResultSaver.addFaultAdvice("lcd_display",
                        "842001005", "542001005", 1);
                setState(3);
                break;
            case RESULT_COLOR_CAST_FAIL:
                detectResultSaver.addFaultAdvice("lcd_display",
                        "842001006", "542001006", 1);
                setState(3);
                break;
            case RESULT_FLOWERS_SCREEN_FAIL:
                detectResultSaver.addFaultAdvice("lcd_display",
                        "842001007", "542001007", 1);
                setState(3);
                break;
            default:
                Log.e(TAG, "not information be saved");
                break;
        }
    }

    /**
     * 显示结束确认框，未创建成功时返回1，否则返回0
     */
    public int getLcdDialogEnd() {
        // Builds and shows the end dialog, then reports 1 if mEndDialog is null and 0 otherwise.
        showLcdDiagEnd();
        if (NullUtil.isNull(mEndDialog)) {
            return 1;
        }
        return 0;
    }

    /**
     * 添加提示语句
     */
    private void addTipsView() {
        // Inflates the tips layout without attaching it, so the container is only filled by the
        // addView calls below. If there is no inflater or no layout, nothing changes.
        View layout = null;
        if (mInflater != null) {
            layout = mInflater.inflate(R.layout.dt_lcd_text_layout, mViewContainer, false);
        }
        if (layout == null) {
            return;
        }
        mTextViewTips = layout.findViewById(R.id.tips_show);
        if (mTextViewTips != null) {
            mTextViewTips.setAlpha(1.0F); // 设置提示文字不透明
            mTextViewTips.setGravity(Gravity.CENTER);
            mTextViewTips.setTextColor(getResources().getColor(R.color.dt_mmi_lcd_touch_text));
        }
        LinearLayout linearLayoutTips = layout.findViewById(R.id.textview_lcd_test);
        // A view can have only one parent, and adding it again would throw, so the paint view is
        // first removed from the container used on the previous page.
        if (mPaintView.getParent() != null && mPaintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPaintView.getParent()).removeView(mPaintView);
        }
        mViewContainer.addView(mPaintView);
        mViewContainer.addView(linearLayoutTips);
        // The container holds the paint view at the bottom and the tips layer on top of it.
        setContentView(mViewContainer);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void startDetect() {
        Log.i(TAG, "start detect");
        if (mIsNext == false && mColorIndex >= BACKGROUND_GREEN) {
            mColorIndex = mColorIndex - 1;
        } else {
            mColorIndex = mColorIndex + 1;
        }
        startLcdTest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LCD_BACK_LIGHT_CODE && data != null) {
            // A missing extra counts as 3, which is treated as a back-light failure. An unknown
            // value leaves the flag unchanged and is only logged.
            int detectResult = data.getIntExtra("DETECTION_STATE",
                    3);
            switch (detectResult) {
                case 2:
                    mIsLcdDetectSuccess = true;
                    break;
                case BACK_LIGHT_TEST:
                case 3:
                    mIsLcdDetectSuccess = false;
                    break;
                default:
                    Log.i(TAG, "ResultRecord no state" + detectResult);
                    break;
            }
        }
        // The pattern test follows the back-light step (remote and side runs have started it).
        if (requestCode == LCD_BACK_LIGHT_CODE && mColorIndex < BACKGROUND_DIALOG) {
            // Runs only while no pattern page has been shown (index -1), so returning from the
            // back-light activity starts the sequence once.
            setState(DETECT_STATE_DOING);
        }
    }

    /**
     * Full-screen drawing surface for the pattern pages. Solid colours come from the view
     * background, while onDraw adds the grids and stripes and writes the tip text.
     */
    public class PaintView extends View {
        /**
         * Minimum horizontal travel, in pixels, between touch-down and touch-up for a gesture to
         * count as a swipe.
         */
        private static final int MIN_SLIDE_DISTANCE = 100;

        /**
         * The grid pages use 4 columns and 8 rows, so each cell is a quarter of the width and an
         * eighth of the height.
         */
        private static final int DIVIDE_WIDTH = 4;

        private static final int DIVIDE_HEIGHT = 8;

        /**
         * One entry per grid row, with row k covering the k-th eighth of the height. On a 1080 by
         * 2400 screen, row 2 {3, 1} fills x 810 to 1080 and y 600 to 900 in black.
         */
        private final int[][] mImageBlackInWhites = {
                {0, 0}, {0, 4}, {3, 1}, {0, 4},
                {0, 1}, {0, 4}, {3, 1}, {0, 4}
        }; // 每行为[起始列, 黑色方格数量]

        private final int[][] mImageWhiteInBlacks = {
                {0, 4}, {0, 0}, {0, 3}, {0, 0},
                {1, 3}, {0, 0}, {0, 3}, {0, 0}
        }; // 每行为[起始列, 黑色方格数量]

        /**
         * Eight equal vertical stripes. The transparent ones at each end let the white background
         * and the gradient foreground show through.
         */
        private final int[] mImageColorGrads = {
                Color.TRANSPARENT, Color.YELLOW, Color.MAGENTA, Color.RED,
                Color.CYAN, Color.GREEN, Color.BLUE, Color.TRANSPARENT
        };   // 依次为：透明、黄色、品红、红色、青色、绿色、蓝色、透明

        private Paint mBgPaint;

        /**
         * Screen size in pixels, used for all the drawing; it is refreshed by onConfigChanged
         * after a fold change.
         */
        private int mWidth;

        private int mHeight;

        private float mStartX = 0.0F;

        private float mEndX = 0.0F;

        /**
         * The touch-down and touch-up x positions used to measure a swipe in onTouchEvent.
         */
        private float mStartTouchX = 0.0F;

        private float mEndTouchX = 0.0F;

        PaintView(Context context) {
            super(context);
            init();
        }

        /**
         * Records the screen resolution in the module info once per PaintView, for example
         * "(1080,2400)", and registers the long-click listener.
         */
        private void init() {
            mWidth = Utils.getScreenWidth(LCDDisplayActivity.this.mContext);
            mHeight = Utils.getScreenHeight(LCDDisplayActivity.this.mContext);
            ModuleInfo moduleInfo = new ModuleInfo(null, "lcd_display",
                    "INFO");
            moduleInfo.addUniqInfo("[LCD Resolution]:",
                    LEFT_CURVES + mWidth + COMMA_STRING + mHeight + RIGHT_CURVES);
            ModuleInfo.save(moduleInfo);
            mBgPaint = new Paint();
            setOnLongClickListener(onLongClickListener);
        }

        /**
         * Refreshes the size only; the resolution saved in init is not written again.
         */
        private void onConfigChanged() {
            mWidth = Utils.getScreenWidth(LCDDisplayActivity.this.mContext);
            mHeight = Utils.getScreenHeight(LCDDisplayActivity.this.mContext);
        }

        private void drawText(int color, String text) {
            mTextViewTips.setText(text);
            mTextViewTips.setTextColor(color);
        }

        /**
         * Splits the width evenly among the colours; with 8 colours and a width of 1080, stripe i
         * spans from 135*i to 135*i+135 at full height. An empty array draws nothing.
         */
        private void drawColor(Canvas canvas, int[] colors) {
            int divideNumber = colors.length;
            if (divideNumber <= 0) {
                return;
            }
            float everyRect = (float) mWidth / divideNumber;
            for (int i = 0; i < divideNumber; i++) {
                float startX = everyRect * i;
                float startY = mHeight;
                mBgPaint.setColor(colors[i]);
                canvas.drawRect(startX, 0, startX + everyRect, startY, mBgPaint);
            }
        }

        /**
         * 显示前景提示语
         */
        private void showPromptMsg() {
            // Picks a tip and a text colour for each page, such as red text on green or white on
            // black; any other index gets the generic prompt in red.
            switch (mColorIndex) {
                case BACKGROUND_GREEN:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_green));
                    break;
                case BACKGROUND_RED: // 显示测试的颜色为红色
                    drawText(Color.GREEN, getString(R.string.dt_mmi_display_bg_red));
                    break;
                case BACKGROUND_BLUE:
                    drawText(Color.YELLOW, getString(R.string.dt_mmi_display_bg_blue));
                    break;
                case BACKGROUND_BLACK: // 显示测试的颜色为黑色
                    drawText(Color.WHITE, getString(R.string.dt_mmi_display_bg_black));
                    break;
                case BACKGROUND_WHITE:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_white));
                    break;
                case BACKGROUND_BLACK_IN_WHITE:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_black_in_white));
                    break;
                case BACKGROUND_WHITE_IN_BLACK:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_white_in_black));
                    break;
                case BACKGROUND_COLOR_GRAD:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_color_grad));
                    break;
                default:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_prompt));
                    break;
            }
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // Only pages 6, 7 and 8 need drawing on the canvas; the other pages rely on the
            // background colour set in startLcdTest.
            super.onDraw(canvas);
            switch (mColorIndex) {
                case BACKGROUND_BLACK_IN_WHITE:
                    drawRect(canvas, mImageBlackInWhites);
                    break;
                case BACKGROUND_WHITE_IN_BLACK:
                    drawRect(canvas, mImageWhiteInBlacks);
                    break;
                case BACKGROUND_COLOR_GRAD:
                    drawColor(canvas, mImageColorGrads);
                    break;
                default:
                    Log.i(TAG, "no item");
                    break;
            }
            // Clearing the flag after each draw means the redraws triggered by touch moves and
            // touch-up do not restore the tip that ACTION_UP blanked.
            if (mIsShouldShowPrompt) {
                showPromptMsg();
            }
            mIsShouldShowPrompt = false;
        }

        /**
         * Each row spans from its start column over its count of cells. A count of 0 gives a
         * zero-width white rectangle, so that row keeps the background.
         */
        private void drawRect(Canvas canvas, int[][] imageValues) {
            float startX;
            float startY;
            float endX;
            float endY;
            float divideWidth = (float) mWidth / DIVIDE_WIDTH;
            float divideHeight = (float) mHeight / DIVIDE_HEIGHT;
            for (int k = 0; k < imageValues.length; k++) {
                startX = divideWidth * imageValues[k][0];
                endX = startX + divideWidth * imageValues[k][1];
                startY = divideHeight * k;
                endY = (k + 1) * divideHeight;
                if (imageValues[k][1] <= 0) {
                    mBgPaint.setColor(Color.WHITE);
                } else {
                    mBgPaint.setColor(Color.BLACK);
                }
                canvas.drawRect(startX, startY, endX, endY, mBgPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getX();
                    mStartTouchX = mStartX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mEndX = event.getX();
                    mEndTouchX = mEndX;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // The tip is cleared on every touch-up, including short taps that do not
                    // change the page.
                    mTextViewTips.setText("");
                    performClick();
                    mEndX = event.getX();
                    mEndTouchX = mEndX;
                    // Start minus end: a move from 600 to 450 gives 150, which is a leftward swipe
                    // to the next page; a move from 500 to 560 gives -60, which is ignored.
                    float xDistance = mStartTouchX - mEndTouchX;
                    Log.i(TAG, "xDistance = " + xDistance);
                    if (Math.abs(xDistance) >= MIN_SLIDE_DISTANCE) {
                        if (xDistance > 0) {
                            switchImage(true);
                        } else {
                            switchImage(false);
                        }
                    }
                    mStartX = 0.0f;
                    mEndX = 0.0f;
                    invalidate();
                    break;
                default:
                    break;
            }
            // Passing the event to View keeps click and long-press handling, so the long-click
            // listener can still fire.
            return super.onTouchEvent(event);
        }

        /**
         * Only forces a redraw; returning false leaves the long press unconsumed.
         */
        private final OnLongClickListener onLongClickListener = view -> {
            mPaintView.invalidate();
            return false;
        };

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    /**
     * Showing a dialog for a finishing or destroyed activity can fail with a window token error,
     * so such calls are skipped silently.
     */
    private void showDialog(AlertDialog dialog) {
        if (dialog != null && isActivityRunNormal()) {
            dialog.show();
        }
    }

    private boolean isActivityRunNormal() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        if (mFoldableDialog != null && mFoldableDialog.isShowing()) {
            mFoldableDialog.dismiss();
        }
        if (mEndDialog != null && mEndDialog.isShowing()) {
            mEndDialog.dismiss();
        }
        if (isEBookOpend) {
            SystemOriginalState.setEBookState(this, true);
        }
        super.onDestroy();
    }

    /**
     * Delegates to the base class's force-fail support check.
     */
    public boolean isSupportForceExit() {
        return isSupportForceFail();
    }
}
