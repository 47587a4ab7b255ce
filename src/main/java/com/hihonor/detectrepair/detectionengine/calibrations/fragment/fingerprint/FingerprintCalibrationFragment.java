/*
 * Runs an in-screen fingerprint sensor calibration as a fragment. On create it checks that the
 * device has an in-screen sensor with a valid position and can open the authentication manager,
 * reads the real and physical screen sizes, and queues three steps (23, 24, then 21), each polled
 * with query 32. The pre-start page marks the sensor spot by scaling the sensor rectangle from
 * physical to display pixels. Each press of the first pre-start button advances mTestIndex, shows
 * a full-screen mask dialog, starts the step and polls its result every 200 ms on a handler
 * created in onCreate while a countdown runs. Step 23 returns to the pre-start page for a second
 * press, 24 chains straight into 21, and 21 ends in a pass that reboots the fingerprint service;
 * the outcome, or a skip, is turned into a result code that finishTestItem stores.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.hihonor.detectrepair.detectionengine.calibrations.MaskDialog;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.utils.FingerprintTestManager;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 指纹传感器校准
 */
public class FingerprintCalibrationFragment extends CalibrationBaseFragment {

    private static final String TAG = "FpCalibrationFragment";

    /**
     * Keys in Settings.Global holding the panel's physical resolution, which the sensor rectangle
     * is expressed in; read in initScreenParameter.
     */
    private static final String APS_INIT_WIDTH = "aps_init_width";

    private static final String APS_INIT_HEIGHT = "aps_init_height";

    /**
     * Fallback physical size used when the Settings keys are absent; a stored value of 0 is
     * instead replaced by the real display size.
     */
    private static final int DENSITY_DEFAULT_WIDTH = 1440;

    private static final int DENSITY_DEFAULT_HEIGHT = 2880;

    /**
     * Return value of the start and status queries in rebootFingerprint meaning the service is
     * still restarting; any other value ends the wait.
     */
    private static final int RESULT_FP_SERVICE_REBOOT = -1;

    /**
     * Poll results from a step's result query; 0 is handled as a failure in checkTestResult, the
     * same as any code outside 0..3.
     */
    private static final int MMI_TEST_OPERATION_SUCCESS = 0;

    private static final int MMI_TEST_SUCCESS = 1;

    /**
     * Step still running: polling continues after mIntervalOfGetResult.
     */
    private static final int MMI_TESTING = 2;

    /**
     * Step asks for the highlight opacity to be refreshed before polling continues.
     */
    private static final int MMI_TEST_UPDATE_TRANSPARENCY = 3;

    /**
     * Handler message codes dispatched in CalibrateHandler; stopSendMsg removes the countdown,
     * poll and timeout codes but not the UI-complete or reboot codes.
     */
    private static final int MSG_GET_TEST_RESULT = 1;

    private static final int MSG_UPDATE_UI_COMPLETE = 2;

    private static final int MSG_UPDATE_COUNTDOWN_HINT = 3;

    private static final int MSG_FINGERPRINT_REBOOTED = 4;

    private static final int MSG_CALIBRATION_TIMEOUT = 5;

    /**
     * Seconds shown at the start of the countdown for steps 23 and 24; one tick per second in
     * updateCountdownHint.
     */
    private static final int COUNT_DOWN = 15;

    /**
     * Milliseconds allowed for the area view to redraw after an opacity change before UI
     * completion is reported.
     */
    private static final long TIME_VIEW_INVALIDATED = 35;

    /**
     * Delay after the countdown reaches zero before the step is failed.
     */
    private static final long TIME_OUT_FIVE_SECOND = 5000;

    /**
     * Longest wait for the fingerprint service to come back after a pass; also the delay of the
     * fallback message that re-enables the result buttons, and the seconds value (10) shown in the
     * reboot tip.
     */
    private static final long TIME_FINGERPRINT_REBOOT = 10000;

    /**
     * Size of the x/y array filled by getLocationOnScreen.
     */
    private static final int POSITION_LENGTH = 2;

    /**
     * Full opacity for the cover board drawn in step 21.
     */
    private static final int COVER_BOARD_ALPHA = 255;

    /**
     * Sends numbered commands to the fingerprint MMI interface; opened in isSupportFingerprint and
     * released in onDestroy.
     */
    private FingerprintTestManager mFingerprintTestManager = new FingerprintTestManager();

    /**
     * Outline drawn around the sensor spot on the pre-start page; created only after layout in
     * setIndenterBorder, so it is null when setPreStartView first runs.
     */
    private CalibrationIndenterBorderView mBorderView;

    /**
     * Runs every delayed step on the thread that created it in onCreate.
     */
    private CalibrateHandler mHandler;

    private View mCalibrateView;

    /**
     * Full-screen dialog shown during a step; created on the first step, reused afterwards, and
     * dismissed on every outcome.
     */
    private MaskDialog mDialog;

    /**
     * Sensor rectangle in physical-resolution pixels as reported by the platform; only set when
     * support checking reaches that point.
     */
    private Rect mAreaRect;

    private ImageView mFpAreaIv;

    /**
     * Area view inside the dialog that draws the highlight, cover and stripes; addCalibrationArea
     * builds a new one each time a step opens the dialog.
     */
    private FingerprintCalibrationAreaView mAreaView;

    /**
     * Scale factors and display-space sensor centre shared by the layout math and the area view;
     * null until setFingerprintArea has run after layout.
     */
    private FingerprintScreenParam mScreenParam;

    /**
     * Ordered steps; mTestIndex points into it.
     */
    private List<MmiTestItem> mMmiTestList = new ArrayList<>(10);

    /**
     * Drives the layout inside the dialog, separate from the base class helper that drives the
     * page itself.
     */
    private CalibrationViewHelper mProcessingViewHelper = new CalibrationViewHelper();

    private Button mSkipBtn;

    private LinearLayout mRootLlt;

    private int mResult = -1; // 记录校准结果，0成功、1失败、2跳过

    private int mPhysicalScreenWidth = 0;

    private int mPhysicalScreenHeight = 0;

    private int mDisplayScreenWidth = 0;

    private int mDisplayScreenHeight = 0;

    /**
     * Y limit computed in setIndenterBorder that text layouts must end above; 0 means not yet
     * computed and disables both height checks.
     */
    private int mMaxCalibrationAreaTop = 0;

    private boolean mIsSupportCalibration = false;

    /**
     * Index of the current step; -1 before the first step and after the retry button.
     */
    private int mTestIndex = -1;

    /**
     * Delay in ms between result polls.
     */
    private long mIntervalOfGetResult = 200;

    /**
     * Seconds still to show; decremented after each display.
     */
    private int mCurrentCountdown = COUNT_DOWN;

    private int mErrorType = -1; // 失败类型

    private int mErrorCode = -1; // 失败错误码

    /**
     * Set once the navigation bar has been hidden in onResume.
     */
    private boolean isVisibleBar = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initExtra so the handler exists on every later path, including onDestroy.
        mHandler = new CalibrateHandler(this);
        initExtra();
    }

    private void initExtra() {
        // Screen size and the step list are only set up when support checks pass; otherwise the
        // first pre-start button just finishes the item.
        mIsSupportCalibration = isSupportFingerprint();
        if (mIsSupportCalibration) {
            initScreenParameter();
            initMmiTestList();
        }
    }

    /**
     * Returns true only when the device has the fingerprint feature, an in-screen sensor, a sensor
     * rectangle whose left is not -1, and the authentication manager opens; the rectangle is kept
     * in mAreaRect as a side effect.
     */
    private boolean isSupportFingerprint() {
        PackageManager packageManager = mActivity.getPackageManager();
        if (packageManager == null
            || !packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Log.w(TAG, "Un support fingerprint feature");
            return false;
        }
        if (!FingerprintManagerEx.hasFingerprintInScreen()) {
            Log.w(TAG, "No fingerprint in screen");
            return false;
        }
        mAreaRect = FingerprintManagerEx.getFingerprintRect();
        // A left edge of -1 is taken as the platform reporting no position.
        if (mAreaRect == null || mAreaRect.left == -1) {
            Log.w(TAG, "No valid hardware position info");
            return false;
        }

        // Opened last so it is not opened when an earlier check fails; onDestroy releases it.
        if (!mFingerprintTestManager.openAuthenticationManager(1)) {
            Log.e(TAG, "AuthenticationManager open fail");
            return false;
        }
        return true;
    }

    private void initScreenParameter() {
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        // Without a display the sizes stay 0, and setFingerprintArea then uses a scale of 1.
        if (display == null) {
            return;
        }
        Point point = new Point();
        // getRealSize gives the full panel size in current display pixels, including areas covered
        // by system bars.
        display.getRealSize(point);
        mDisplayScreenWidth = point.x;
        mDisplayScreenHeight = point.y;
        mPhysicalScreenWidth = Settings.Global.getInt(mActivity.getContentResolver(),
            APS_INIT_WIDTH, DENSITY_DEFAULT_WIDTH);
        // A stored 0 would divide by zero in the scale math, so the display width is used instead,
        // giving a scale of 1.
        if (mPhysicalScreenWidth == 0) {
            mPhysicalScreenWidth = mDisplayScreenWidth;
        }
        mPhysicalScreenHeight = Settings.Global.getInt(mActivity.getContentResolver(),
            APS_INIT_HEIGHT, DENSITY_DEFAULT_HEIGHT);
        if (mPhysicalScreenHeight == 0) {
            mPhysicalScreenHeight = mDisplayScreenHeight;
        }
    }

    private void initMmiTestList() {
        // calibration type, result query type
        mMmiTestList.add(new MmiTestItem(23, 32));
        // Order matters: step 23 pauses for a second button press, 24 chains straight into 21 in
        // mmiTestSuccess, and 21 is the final pass.
        mMmiTestList.add(new MmiTestItem(24, 32));
        mMmiTestList.add(new MmiTestItem(21, 32));
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.site_fingerprint_calibration, null, false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mActivity.setActionBarTitle(mActivity.getString(R.string.fingerprint_calibration_title));
        mFpAreaIv = rootView.findViewById(R.id.iv_fp_area);
        mRootLlt = rootView.findViewById(R.id.root_llt);
        // The second pre-start button acts as the skip button.
        mSkipBtn = mCalibrationViewHelper.getSecondPreBtn();
        View bottomSpace = rootView.findViewById(R.id.space);
        mCalibrationViewHelper.setViewVisibility(bottomSpace, View.GONE);
        setPreStartView(true);
        // Shown again after setPreStartView, which hides it.
        mCalibrationViewHelper.setViewVisibility(mSkipBtn, View.VISIBLE);
        if (mIsSupportCalibration) {
            // Posted so the parent view has its final size and screen position before margins are
            // computed.
            mFpAreaIv.post(() -> setFingerprintArea());
        }
    }

    /**
     * isFlesh selects the first-phase look (true) or the look shown before step 24 (false); the
     * border colour is only updated once the border view exists.
     */
    private void setPreStartView(boolean isFlesh) {
        mCalibrationViewHelper.showPreStartView();
        int illustrationId = (isFlesh ? R.drawable.calibration_fingerprint_flesh
            : R.drawable.calibration_fingerprint_black);
        mCalibrationViewHelper.setTopIllustration(illustrationId);
        String tipStr = mActivity.getString(isFlesh ? R.string.fingerprint_calibration_start_flesh
            : R.string.fingerprint_calibration_start_black);
        mCalibrationViewHelper.setHintText(tipStr);
        mCalibrationViewHelper.setViewVisibility(mSkipBtn, View.GONE);
        if (mBorderView != null) {
            int colorId = isFlesh ? R.color.calibration_border_flesh
                : R.color.calibration_border_black;
            mBorderView.setColor(getResources().getColor(colorId, null));
        }
    }

    /**
     * Maps the sensor centre from physical to display pixels, then positions the icon and border
     * relative to the icon's parent. For example a physical width of 1440 on a 1080-wide display
     * gives scaleX 0.75, so a sensor centre x of 720 becomes 540.
     */
    private void setFingerprintArea() {
        float screenScaleX = (mPhysicalScreenWidth == 0) ? 1
            : (float) mDisplayScreenWidth / mPhysicalScreenWidth;
        float screenScaleY = (mPhysicalScreenHeight == 0) ? 1
            : (float) mDisplayScreenHeight / mPhysicalScreenHeight;
        float displayCenterX = mAreaRect.centerX() * screenScaleX;
        float displayCenterY = mAreaRect.centerY() * screenScaleY;
        // Must run before the margin helpers, which read the centre from mScreenParam.
        saveScreenParam(screenScaleX, screenScaleY, displayCenterX, displayCenterY);

        ViewParent viewParent = mFpAreaIv.getParent();
        int parentTop = 0;
        int parentLeft = 0;
        int parentWidth = 0;
        int parentHeight = 0;
        if (viewParent instanceof View) {
            View parentView = (View) viewParent;
            parentHeight = parentView.getHeight();
            // When onResume hid the bar and it is not reported as shown now, its height is taken
            // off the parent height used for the right and bottom margins.
            if (!SysStatusUtil.isShowNavigationBar(mActivity) && isVisibleBar) {
                parentHeight -= SysStatusUtil.getNavigationBarHeight(mActivity);
            }
            parentWidth = parentView.getWidth();
            int[] locationArray = new int[POSITION_LENGTH];
            parentView.getLocationOnScreen(locationArray);
            parentLeft = locationArray[0];
            parentTop = locationArray[1];
        }
        setFingerprintAreaInner(parentLeft, parentTop, parentWidth, parentHeight);
        setIndenterBorder(parentLeft, parentTop, parentWidth, parentHeight);
    }

    private void saveScreenParam(float screenScaleX, float screenScaleY, float displayCenterX,
        float displayCenterY) {
        mScreenParam = new FingerprintScreenParam();
        mScreenParam.setPhysicalScreenWidth(mPhysicalScreenWidth);
        mScreenParam.setPhysicalScreenHeight(mPhysicalScreenHeight);
        mScreenParam.setDisplayScreenWidth(mDisplayScreenWidth);
        mScreenParam.setDisplayScreenHeight(mDisplayScreenHeight);
        mScreenParam.setScreenScaleX(screenScaleX);
        mScreenParam.setScreenScaleY(screenScaleY);
        mScreenParam.setFpDisplayCenterX(displayCenterX);
        mScreenParam.setCenterY(displayCenterY);
    }

    private void setFingerprintAreaInner(int left, int top, int width, int height) {
        // Half the icon size, so the icon square is centred on the sensor.
        final float haveMarginPoint = 0.5f;
        float margin = getResources().getDimensionPixelSize(R.dimen.ic_fingeprint_size)
            * haveMarginPoint;
        Rect marginRect = getMarginRectToParent(left, top, width, height, margin);

        mFpAreaIv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mFpAreaIv.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) params;
            areaParams.setMargins(marginRect.left, marginRect.top, marginRect.right,
                marginRect.bottom);
            mFpAreaIv.setLayoutParams(areaParams);
        }
    }

    private void setIndenterBorder(int left, int top, int width, int height) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm == null) {
            return;
        }
        final int tenPixel = 10;
        final float inchMm = 25.4f;
        final float haveMarginPoint = 0.5f;
        // Rescales xdpi to the physical resolution; radius is then pixels per millimetre times
        // ten. For example xdpi 400, widthPixels 1080 and a physical width of 1440 give 300 dpi,
        // 11.81 px/mm and a radius of about 118.
        final float dpi = (mPhysicalScreenWidth != 0) ? dm.xdpi * dm.widthPixels
            / mPhysicalScreenWidth : 0;
        float radius = dpi / inchMm * tenPixel;
        // Zero when the physical width is 0, in which case no border is added.
        if (radius == 0) {
            return;
        }

        Rect marginRect = getMarginRectToParent(left, top, width, height, radius);
        ViewParent viewParent = mFpAreaIv.getParent();
        if (viewParent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The root layout may be narrower than the display; half the difference is removed so
            // the border's left edge lands one radius left of the sensor centre within the parent.
            int startMargin = (int) (mScreenParam.getFpDisplayCenterX()
                - (mDisplayScreenWidth - mRootLlt.getWidth()) * haveMarginPoint - radius);
            layoutParams.setMarginStart(startMargin);
            layoutParams.topMargin = marginRect.top;
            mBorderView = new CalibrationIndenterBorderView(mActivity, radius, getResources()
                .getColor(R.color.calibration_border_flesh, null));
            mBorderView.setLayoutParams(layoutParams);
            RelativeLayout relativeLayout = (RelativeLayout) viewParent;
            relativeLayout.addView(mBorderView);
            // The gap between the border's bottom and the parent's bottom is subtracted from the
            // border top, e.g. parent height 2200, top 1800 and radius 118 give 1800 - (2200 -
            // 1800 - 236) = 1636.
            mMaxCalibrationAreaTop = Math.round(
                marginRect.top
                    - (relativeLayout.getHeight() - marginRect.top - radius - radius));
            // Posted so the border is laid out before the text area is checked.
            mBorderView.post(() -> checkFingerprintArea());
        }
    }

    /**
     * Returns the margins that place a square of side 2 x margin centred on the sensor inside the
     * parent: left and top from the parent's origin, right and bottom from its far edges. For
     * centre (540, 2000), margin 60 and a parent at (0, 100) sized 1080 x 2200 the result is (480,
     * 1840, 480, 240).
     */
    private Rect getMarginRectToParent(int left, int top, int width, int height, float margin) {
        float captureLeft = mScreenParam.getFpDisplayCenterX() - margin;
        float captureTop = mScreenParam.getFpDisplayCenterY() - margin;
        float captureRight = mScreenParam.getFpDisplayCenterX() + margin;
        float captureBottom = mScreenParam.getFpDisplayCenterY() + margin;
        int areaLeft = Math.round(captureLeft - left);
        int areaTop = Math.round(captureTop - top);
        int areaRight = Math.round(width - (captureRight - left));
        int areaBottom = Math.round(height - (captureBottom - top));
        return new Rect(areaLeft, areaTop, areaRight, areaBottom);
    }

    private void checkFingerprintArea() {
        View bottomLayout = mCalibrationViewHelper.getRootView();
        LinearLayout buttonLayout = bottomLayout.findViewById(R.id.layout_button);
        LinearLayout descLayout = bottomLayout.findViewById(R.id.layout_desc);
        if (buttonLayout == null || descLayout == null) {
            return;
        }
        ViewGroup.LayoutParams buttonViewParams = buttonLayout.getLayoutParams();
        ViewGroup.LayoutParams descViewParams = descLayout.getLayoutParams();
        if (!(buttonViewParams instanceof LinearLayout.LayoutParams)
            || !(descViewParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams buttonViewLayoutParams = (LinearLayout.LayoutParams)
                buttonViewParams;
        // Only when the buttons would reach past the limit is the description shrunk, to the space
        // left above the limit after the buttons' height and top margin, measured from the
        // description's own top.
        if (mMaxCalibrationAreaTop != 0 && buttonLayout.getBottom() + buttonViewLayoutParams
                .bottomMargin > mMaxCalibrationAreaTop) {
            int descLayoutHeight = mMaxCalibrationAreaTop - buttonLayout.getHeight()
                - buttonViewLayoutParams.topMargin;
            LinearLayout.LayoutParams descViewLayoutParams = (LinearLayout.LayoutParams)
                    descViewParams;
            descViewLayoutParams.height = descLayoutHeight - descLayout.getTop();
            descLayout.setLayoutParams(descViewLayoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_pre_first) {
            if (!mIsSupportCalibration) {
                Log.w(TAG, "Un support Calibration");
                finishTestItem();
                return;
            }
            // mResult is only cleared at a fresh start; later presses continue the sequence after
            // step 23.
            if (mTestIndex == -1) {
                mResult = -1;
            }
            calibrate();
        } else if (id == R.id.btn_pre_second) {
            // Skip records result 2 and ends the item.
            mResult = 2;
            finishTestItem();
        } else if (id == R.id.btn_result_first) {
            // Retry: the next press of the first pre-start button starts again from step 23.
            mTestIndex = -1;
            setPreStartView(true);
        } else if (id == R.id.btn_result_second) {
            finishTestItem();
        } else {
            Log.d(TAG, "unknown view");
        }
    }

    private void calibrate() {
        // Drops any pending poll for the previous step before moving on; countdown and timeout
        // messages are left alone.
        mHandler.removeMessages(MSG_GET_TEST_RESULT);
        mTestIndex++;
        // Past the last step the item ends.
        if (mTestIndex >= mMmiTestList.size()) {
            finishTestItem();
            return;
        }
        int calibrateType = mMmiTestList.get(mTestIndex).getType();
        // The view, and with it mDialog, is set up before the step starts, because a failed start
        // dismisses the dialog at once.
        setCalibrateView(calibrateType);
        calibrateInner(calibrateType);
    }

    private void setCalibrateView(int calibrateType) {
        initCalibrateView();
        mCalibrationViewHelper.hidePreStartView();
        // Step 21 resets nothing, so the countdown from step 24 keeps running, since the two steps
        // chain without stopping messages.
        switch (calibrateType) {
            case 23:
                mCurrentCountdown = COUNT_DOWN;
                mProcessingViewHelper.setTopIllustration(R.drawable.calibration_fingerprint_flesh);
                mAreaView.setBorderColor(getResources()
                    .getColor(R.color.calibration_border_flesh, null));
                mAreaView.setIsDrawStripe(false);
                mAreaView.invalidate();
                updateCountdownHint();
                break;
            case 21:
                mAreaView.setCoverBoardAlpha(COVER_BOARD_ALPHA);
                mAreaView.setIsDrawStripe(true);
                mAreaView.invalidate();
                break;
            case 24:
                mCurrentCountdown = COUNT_DOWN;
                mProcessingViewHelper.setTopIllustration(R.drawable.calibration_fingerprint_black);
                mAreaView.setBorderColor(getResources()
                    .getColor(R.color.calibration_border_black, null));
                updateCountdownHint();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current value, then schedules the next tick; after the tick that shows 1 the count
     * reaches 0 and a timeout is scheduled instead. From 15 that means ticks at 0..14 s and a
     * failure at about 19 s unless stopSendMsg runs first.
     */
    private void updateCountdownHint() {
        SpannableStringBuilder spannableString = getSpannableStringBuilder(
            R.plurals.fingerprint_calibration_tip, mCurrentCountdown);
        mProcessingViewHelper.setHintText(spannableString);
        mCurrentCountdown--;
        if (mCurrentCountdown > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_HINT, 1000);
        } else {
            Log.w(TAG, "countdown end, error happen");
            mHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_TIMEOUT, TIME_OUT_FIVE_SECOND);
        }
    }

    /**
     * Removes every message that can change the step's outcome, so none of them fires after a
     * result is set.
     */
    private void stopSendMsg() {
        if (mHandler.hasMessages(MSG_UPDATE_COUNTDOWN_HINT)) {
            mHandler.removeMessages(MSG_UPDATE_COUNTDOWN_HINT);
        }
        if (mHandler.hasMessages(MSG_GET_TEST_RESULT)) {
            mHandler.removeMessages(MSG_GET_TEST_RESULT);
        }
        mHandler.removeMessages(MSG_CALIBRATION_TIMEOUT);
    }

    /**
     * The processing helper's initView runs on every step, so the dialog's layout is set up again
     * and a new area view added each time.
     */
    private void initCalibrateView() {
        if (mDialog == null) {
            mDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
            mCalibrateView = View.inflate(mActivity, R.layout.site_fingerprint_calibrating, null);
            mDialog.setContentView(mCalibrateView);
        }
        showCalibrateView(mDialog);
        if (mCalibrateView != null) {
            mProcessingViewHelper.initView(mActivity, mCalibrateView, null);
            mProcessingViewHelper.setCalibratingHintTextColor();
            LinearLayout bottomButtonLayout = mCalibrateView.findViewById(R.id.layout_button);
            mProcessingViewHelper.setViewVisibility(bottomButtonLayout, View.GONE);
            View bottomSpace = mCalibrateView.findViewById(R.id.space);
            mCalibrationViewHelper.setViewVisibility(bottomSpace, View.GONE);
            // The dialog's top area is aligned with the page's top layout height and position.
            mProcessingViewHelper.updateCalibratingTopView(
                mCalibrationViewHelper.getTopLayoutHeight(),
                mCalibrationViewHelper.getTopLayoutTop());
            addCalibrationArea();
            checkCalibrationArea();
        }
    }

    private void showCalibrateView(Dialog dialog) {
        // Shown only when not already showing and the activity can still host a dialog.
        if (dialog != null && !dialog.isShowing()
            && mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            dialog.show();
        }
    }

    private void setCalibrationAreaStripe() {
        if (mAreaView == null) {
            return;
        }
        Optional<CalibrationInfo> sensorInfo = CalibrationLoader.getInstance()
                .getCalibrationInfo("cal_fingerprint");
        if (!sensorInfo.isPresent()) {
            return;
        }
        String pixelConfigure = sensorInfo.get().getExtra("striped_pixel_rounding");
        Log.d(TAG, "pixelConfigure:" + pixelConfigure);
        // Rounding is enabled when the configured value contains the short product name as a
        // substring; missing info or an empty value leaves it off.
        if (!TextUtils.isEmpty(pixelConfigure) && pixelConfigure.contains(Utils
                .getProductNameShort())) {
            mAreaView.setStripePixelRounding(true);
        }
    }

    private void addCalibrationArea() {
        FrameLayout calibratingView = mCalibrateView.findViewById(R.id.layout_calibrating);
        if (calibratingView == null || mScreenParam == null) {
            Log.w(TAG, "Calibrating View or mScreenParam is null");
            return;
        }
        // Colours and highlight size are queried from the manager and stored in mScreenParam
        // before the area view is built from it.
        int coverColor = mFingerprintTestManager.mmiFingerprintTest(mActivity, 904);
        mScreenParam.setBackLightColor(coverColor);
        int lightColor = mFingerprintTestManager.mmiFingerprintTest(mActivity, 903);
        mScreenParam.setHighLightColor(lightColor);
        int strength = mFingerprintTestManager.mmiFingerprintTest(mActivity, 902);
        mScreenParam.setHighLightSize(strength);
        mAreaView = new FingerprintCalibrationAreaView(mActivity, mScreenParam);
        setCalibrationAreaStripe();
        calibratingView.addView(mAreaView);
        // Checked again once the area view has been laid out.
        mAreaView.post(() -> checkCalibrationArea());
    }

    private void checkCalibrationArea() {
        LinearLayout descLayout = mCalibrateView.findViewById(R.id.layout_desc);
        if (descLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = descLayout.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        // 0 means the pre-start page never computed the limit.
        if (mMaxCalibrationAreaTop == 0) {
            return;
        }
        if (descLayout.getBottom() > mMaxCalibrationAreaTop) {
            // The new height ends the description at the limit, offset by the top layout's top
            // position.
            layoutParams.height = mMaxCalibrationAreaTop - descLayout.getTop()
                + mCalibrationViewHelper.getTopLayoutTop();
            descLayout.setLayoutParams(layoutParams);
        }
    }

    private void calibrateInner(int calibrateType) {
        // A negative return means the step could not start; it fails at once with the step and
        // code as error details.
        int ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, calibrateType);
        if (ret < 0) {
            Log.e(TAG, calibrateType + " test fail, result:" + ret);
            mErrorType = calibrateType;
            mErrorCode = ret;
            setCalibrationResult(false);
        } else {
            Log.d(TAG, "begin check " + calibrateType);
            mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
        }
    }

    private void getTestResult() {
        // Guard for a poll arriving after the index has run past the list.
        if (mTestIndex >= mMmiTestList.size()) {
            Log.e(TAG, "test index error:" + mTestIndex);
            finishTestItem();
            return;
        }
        int calibrateType = mMmiTestList.get(mTestIndex).getType();
        int getResultType = mMmiTestList.get(mTestIndex).getGetResultType();
        // Polls with the step's result query, not the step code itself.
        int result = mFingerprintTestManager.mmiFingerprintTest(mActivity, getResultType);
        checkTestResult(calibrateType, result);
    }

    private void checkTestResult(int calibrateType, int result) {
        // Result 0 and any code outside 1..3 are both recorded as failures with the step and code.
        switch (result) {
            case MMI_TEST_OPERATION_SUCCESS:
                Log.d(TAG, calibrateType + " check fail, result:" + result);
                mErrorType = calibrateType;
                mErrorCode = result;
                mmiTestFail();
                break;
            case MMI_TEST_SUCCESS:
                Log.d(TAG, calibrateType + " check pass, result:" + result);
                mmiTestSuccess(calibrateType);
                break;
            case MMI_TESTING:
                mmiTesting();
                break;
            case MMI_TEST_UPDATE_TRANSPARENCY:
                mmiTestUpdateTransparency();
                break;
            default:
                Log.d(TAG, calibrateType + " check fail, result:" + result);
                mErrorType = calibrateType;
                mErrorCode = result;
                mmiTestFail();
                break;
        }
    }

    private void mmiTesting() {
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void mmiTestUpdateTransparency() {
        updateHighLightAlpha();
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void updateHighLightAlpha() {
        // Code 907 returns the alpha to apply; the redraw gets TIME_VIEW_INVALIDATED ms before the
        // handler sends code 908.
        int alpha = mFingerprintTestManager.mmiFingerprintTest(mActivity, 907);
        Log.d(TAG, "updateHighLightAlpha:" + alpha);
        mAreaView.setCoverBoardAlpha(alpha);
        mAreaView.invalidate();
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI_COMPLETE, TIME_VIEW_INVALIDATED);
    }

    /**
     * Step 23 ends the first phase: messages stop, the dialog closes and the page waits for a
     * press to run step 24. Step 24 moves straight to step 21 with the dialog still shown. Step 21
     * is the overall pass.
     */
    private void mmiTestSuccess(int calibrateType) {
        switch (calibrateType) {
            case 23:
                stopSendMsg();
                setPreStartView(false);
                mDialog.dismiss();
                break;
            case 24:
                calibrate();
                break;
            case 21:
                Log.d(TAG, "calibration pass");
                setCalibrationResult(true);
                break;
            default:
                break;
        }
    }

    private void mmiTestFail() {
        setCalibrationResult(false);
    }

    /**
     * Stops all pending steps first. On failure stores result 1 and shows the failed step and
     * code; on pass stores 0, shows a 10 s reboot tip and starts the reboot before closing the
     * dialog.
     */
    private void setCalibrationResult(boolean passReady) {
        stopSendMsg();
        if (!passReady) {
            mResult = 1;
            int errorType = mErrorType;
            int errorCode = mErrorCode;
            String fail = getString(R.string.sensors_calibration_fail_detail_get,
                String.valueOf(errorType), String.valueOf(errorCode));
            mCalibrationViewHelper.showFailResult(fail);
            mDialog.dismiss();
            return;
        }

        mResult = 0;
        mCalibrationViewHelper.showSuccessResult();
        String rebootResult = getString(R.string.fingerprint_calibration_rebooting_tip,
            (int) (TIME_FINGERPRINT_REBOOT / 1000));
        mCalibrationViewHelper.setResultDetail(null, rebootResult);
        disableBtnAndRebootFingerprint();
        mDialog.dismiss();
    }

    private void disableBtnAndRebootFingerprint() {
        mCalibrationViewHelper.getFirstResultBtn().setEnabled(false);
        mCalibrationViewHelper.getSecondResultBtn().setEnabled(false);
        // Fallback: if the reboot thread never reports, this re-enables the buttons after 10 s.
        mHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_REBOOTED, TIME_FINGERPRINT_REBOOT);
        rebootFingerprint();
    }

    private void enableBtnAfterReboot() {
        mCalibrationViewHelper.getFirstResultBtn().setEnabled(true);
        mCalibrationViewHelper.getSecondResultBtn().setEnabled(true);
    }

    private void rebootFingerprint() {
        // Runs off the main thread because it sleeps; it reports back through mHandler.
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            int ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, 25);
            long rebootStartTime = System.currentTimeMillis();
            // Starts at about 0, so the loop body runs at least once.
            long rebootDuration = System.currentTimeMillis() - rebootStartTime;
            Log.d(TAG, "reboot fingerprint:" + ret);
            while (rebootDuration < TIME_FINGERPRINT_REBOOT) {
                // Any value other than -1 means the service is up: the 10 s fallback is replaced
                // by an immediate message.
                if (ret != RESULT_FP_SERVICE_REBOOT) {
                    if (mHandler.hasMessages(MSG_FINGERPRINT_REBOOTED)) {
                        Log.d(TAG, "remove delay msg");
                        mHandler.removeMessages(MSG_FINGERPRINT_REBOOTED);
                    }
                    mHandler.sendEmptyMessage(MSG_FINGERPRINT_REBOOTED);
                    break;
                } else {
                    // Still restarting: query status with code 18 and check again after 200 ms, up
                    // to the 10 s limit.
                    ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, 18);
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException exception) {
                    Log.e(TAG, "rebootFingerprint: exception in sleep");
                    // An interrupt stops polling; the delayed fallback message still re-enables
                    // the buttons.
                    break;
                }
                rebootDuration = System.currentTimeMillis() - rebootStartTime;
            }
        });
    }

    private void finishTestItem() {
        // The result is saved before the base class finishes the item.
        saveCalibrationResult();
        finishTestItem("cal_fingerprint");
    }

    private void saveCalibrationResult() {
        String fault = null;
        String advice = null;
        // mResult of -1, where no step ever ended, leaves fault null so nothing is saved.
        switch (mResult) {
            case 0:
                fault = "848001027";
                advice = "548001027";
                break;
            case 1:
                fault = "848001028";
                advice = "548001028";
                break;
            case 2:
                fault = "848001029";
                advice = "548001029";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(fault)) {
            return;
        }
        CalibrationResultSaver.getInstance().addExtra(
            "cal_fingerprint",
            "cal_fingerprint_result", String.valueOf(mResult));
        CalibrationResultSaver.getInstance().addExtra(
            "cal_fingerprint",
            "cal_fingerprint_fault", fault);
        CalibrationResultSaver.getInstance().addExtra(
            "cal_fingerprint",
            "cal_fingerprint_advice", advice);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears every pending message so no queued step runs after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFingerprintTestManager != null) {
            mFingerprintTestManager.releaseAuthenticationManager();
        }
    }

    /**
     * Builds the plural hint for number and colours the formatted number within it with the
     * theme's link colour; if the number text is not found, indexOf returns -1 and no span is set.
     */
    private SpannableStringBuilder getSpannableStringBuilder(int resId, int number) {
        TypedValue colorTypedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(
            android.R.attr.textColorLink, colorTypedValue, true);
        int color = getResources().getColor(colorTypedValue.resourceId, null);
        String fullString = getResources().getQuantityString(resId,
                number, number);
        String numberText = getResources().getString(R.string.dt_number, number);
        int start = fullString.indexOf(numberText);
        int end = start + numberText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);
        if (start >= 0 && end <= fullString.length()) {
            ForegroundColorSpan fch = new ForegroundColorSpan(color);
            builder.setSpan(fch, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are applied only when the bar is shown; isVisibleBar then makes
        // setFingerprintArea subtract the bar height.
        if (SysStatusUtil.isShowNavigationBar(mActivity)) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(0x802);
            isVisibleBar = true;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    private static class CalibrateHandler extends Handler {

        private WeakReference<FingerprintCalibrationFragment> mReference;

        private CalibrateHandler(FingerprintCalibrationFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FingerprintCalibrationFragment fragment = mReference.get();
            if (fragment == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_TEST_RESULT:
                    fragment.getTestResult();
                    break;
                case MSG_UPDATE_UI_COMPLETE:
                    // Reports with code 908 that the opacity redraw has had time to finish.
                    fragment.mFingerprintTestManager.mmiFingerprintTest(fragment.mActivity, 908);
                    break;
                case MSG_UPDATE_COUNTDOWN_HINT:
                    fragment.updateCountdownHint();
                    break;
                case MSG_FINGERPRINT_REBOOTED:
                    // Reached from the reboot thread or the 10 s fallback; the reboot tip is
                    // removed and the result buttons re-enabled.
                    fragment.mCalibrationViewHelper.removeResultDetail();
                    fragment.enableBtnAfterReboot();
                    break;
                // When the countdown runs out, a fail is recorded, 5 s after the last tick.
                // This message is removed whenever the pending steps are stopped, so it cannot
                // fire after another outcome.
                case MSG_CALIBRATION_TIMEOUT:
                    fragment.setCalibrationResult(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pairs a step's start code with the code used to poll its result.
     */
    private static class MmiTestItem {

        private int mType = 0;

        private int mGetResultType = 0;

        private MmiTestItem(int type, int getResultType) {
            mType = type;
            mGetResultType = getResultType;
        }

        public int getType() {
            return mType;
        }

        public int getGetResultType() {
            return mGetResultType;
        }
    }
}
