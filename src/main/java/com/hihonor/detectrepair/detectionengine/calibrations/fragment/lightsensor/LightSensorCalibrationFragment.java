/*
 * Runs the ambient light sensor calibration screen. It works out which calibration path the device
 * supports, shows a start dialog with a tip rectangle over the sensor area, drives the
 * calibration, then shows and records pass or fail. When a system property switch reads "true", a
 * sensor HIDL service supplies a parameter table. The table's rows are stepped through one at a
 * time: each row draws a block, sets the backlight and sends a command whose reply decides the
 * next step. Otherwise an after-sale sysfs node picks a product type, and AmbientLightUtil runs
 * the calibration and reports back through a registered callback. Results from both paths go
 * through showCalibrationResultLayout, which stops timers and restores brightness; finishDetect
 * then saves the result codes.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.hihonor.detectrepair.detectionengine.calibrations.MaskDialog;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.utils.DialogUtil;
import com.hihonor.detectrepair.detectionengine.utils.HidlCallArgs;
import com.hihonor.detectrepair.detectionengine.utils.HidlUtil;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.entity.BeiJingALEntry;
import com.huawei.environment.entity.ShowPicInfo;
import com.huawei.environment.utils.AmbientLightUtil;
import com.huawei.environment.widget.AmbientLightCalibrationWidget;

import java.util.ArrayList;

/**
 * Uses mActivity, finishTestItem and getString, which are not declared here and come from
 * CalibrationBaseFragment.
 */
public class LightSensorCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "LightSensorCalibrationFragment";

    private static final String BACK_LIGHT_FILE_PATH = "/sys/class/backlight/panel0-backlight/brightness";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String SPLIT_TAG = ",";

    private static final int DOUBLE_VALUE = 2;

    /**
     * Milliseconds a calibration run may take before mRunnableTimeOut reports failure;
     * startTimeOutRunnable arms it at the start of both calibration flows.
     */
    private static final int MAX_TEST_TIME = 50000;

    /**
     * Number of seconds formatted into the light_calibration_tip text; it is display text only and
     * drives no timer here.
     */
    private static final int TIP_TIME = 30;

    /**
     * Side length of the sensor area in pixels before scaling. Half of its scaled, rounded value
     * turns a centre point into a corner offset; with scale 1 that is 90 / 2 = 45.
     */
    private static final int SENSOR_AREA_WIDTH = 90;

    /**
     * Factor applied to the screen height in checkButtonLayoutArea.
     */
    private static final double HALF_VALUE = 0.5;

    // sensor_service
    private static final String SENSOR_SERVICE_V_1_1_FULL_NAME = "vendor.huawei.hardware.sensors@1.1::ISensors";

    private static final String SENSOR_SERVICE_V_2_0_FULL_NAME = "vendor.honor.hardware.sensors@2.0::ISensors";

    /**
     * System property read in getLightCalibrateInfo; only the exact string "true" selects the HIDL
     * table-driven flow.
     */
    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";

    /**
     * Transaction code passed to HidlUtil.callHidlMethod for every sensor parameter request.
     */
    private static final int mHandleSensorParaActionCode = 29;

    /**
     * Sent as the last int of most requests; for sub command 2 that slot carries the backlight
     * level instead.
     */
    private static final int mMaxBufferLength = 64;

    /**
     * Compared with the last value of table row 0 to decide whether the backlight is set through
     * the HIDL service instead of setBrightness.
     */
    private static final int mMipiFlag = 0x5553424C;

    private static final int mStartCmd = 0;

    private static final int mStartSubCmd = 0;

    /**
     * First int of every request parcel built by handleSensorPara.
     */
    private static final int mSensorId = 5;

    private static final int mPullUpSubCmd = 1;

    /**
     * Minimum field count for the after-sale node string; getCaliPara also uses it as the reply
     * index of the column count.
     */
    private static final int PRODUCT_TYPE_ARRAY_LIMIT = 5;

    private static final int RESULT_ARRAY_FIRST = 1;

    private static final int RESULT_ARRAY_SECOND = 2;

    private static final int RESULT_ARRAY_THIRD = 3;

    private static final int RESULT_ARRAY_FOURTH = 4;

    /**
     * After-sale node content meaning no calibration is required; getLightCalibrateInfo then fails
     * initialisation.
     */
    private static final String CALIBRATION_NO_NEED = "0";

    /**
     * Fixed tip rectangle that checkElleType uses when the node gives no usable coordinates.
     */
    private static final float ELLE_LEFT_TOP_X = 672;

    private static final float ELLE_LEFT_TOP_Y = 0;

    private static final float ELLE_RIGHT_BOTTOM_X = 753;

    private static final float ELLE_RIGHT_BOTTOM_Y = 82;

    // set brightness restore
    private static final int BRIGHT_RESTORE = -1;

    private AmbientLightUtil mAmbientLightUtil;

    private MaskDialog mStartDialog;

    private MaskDialog mCalibrationDialog;

    private TipSquareView mTipView;

    private AmbientLightCalibrationWidget mSimpleSquareView;

    /**
     * Tip rectangle corners in screen pixels, handed to TipSquareView in showStartLayout; filled
     * by getCaliPara, checkLightCalibrationNode or checkElleType.
     */
    private float mLeftTopX;

    private float mLeftTopY;

    private float mRightBottomX;

    private float mRightBottomY;

    /**
     * App brightness captured when the start dialog is built and written back in
     * showCalibrationResultLayout.
     */
    private int mScreenBrightness;

    /**
     * Ratio between the two display sizes read in initUserSetting; table coordinates are
     * multiplied by it and rounded. It stays 1 if that read fails or never runs.
     */
    private float mXScale = 1;

    private float mYScale = 1;

    /**
     * Upper bound on getCaliPara attempts in getLoopCaliPara; with the 100 ms sleep between
     * attempts this covers about 4 s, matching mHidlTimeOut.
     */
    private final int mMaxQueryCount = 40;

    /**
     * Set only by the numeric product index branch of checkLightCalibrationNode; when present,
     * startLightCalibration passes it to setProductType.
     */
    private BeiJingALEntry mBeiJingEntry = null;

    /**
     * Outcome of the run, read by showCalibrationResultLayout and finishDetect. dealLoopCaliPara
     * sets it true on the final row, and postFinalCalibrationResult sets it true only when both
     * the NV write and the read-back compare pass.
     */
    private boolean mIsLightSensorUnderScreenSuccess = false;

    /**
     * Makes setProductType and registerStateCallBack run only once across retries.
     */
    private boolean mIsPrepared = false;

    private AmbientLigthConfig.ProductType mProductType;

    private AmbientLigthConfig.TimeType mTimeType;

    private SensorManager mSensorManager;

    /**
     * Index of the table row the HIDL loop is processing; reset to 0 whenever a result is shown.
     */
    private int mCurrentStep = 0;

    /**
     * Parameter table from the HIDL service, one row per step. Columns 0 and 1 hold the command
     * and sub command, 2 to 5 the block rectangle, and the rest the colours, backlight level and
     * timings read in getShowPicInfo.
     */
    private int[][] table_list;

    /**
     * Milliseconds getLoopCaliPara waits for the polling thread before returning.
     */
    private long mHidlTimeOut = 4000;

    /**
     * True when the property switch selects the HIDL flow; chooses between the table loop and
     * AmbientLightUtil.
     */
    private boolean mIsNewVer = false;

    /**
     * Starts true and is cleared only when calibration parameters are obtained. While true, the
     * start dialog opens straight into the failure result and finishDetect saves the data-error
     * advice code.
     */
    private boolean mObtainDataError = true;

    /**
     * Name of the sensor HIDL service found running; 2.0 is preferred over 1.1.
     */
    private String mCurrentHidlService;

    private CalibrationViewHelper mStartRootViewHelper;

    /**
     * Decided from row 0 of the table in getCaliPara.
     */
    private boolean mIsMipiLight = false;

    /**
     * Set in onStart when initSensor fails; like mObtainDataError, it makes the start dialog show
     * failure immediately.
     */
    private boolean initError = false;

    /**
     * One handler serves only the overall timeout and the other the delayed steps of the table
     * loop, so showCalibrationResultLayout can cancel each separately.
     */
    private Handler mHandlerTimeOut = new Handler();

    private Handler mCaliHandler = new Handler();

    /**
     * Last status code and the command and sub command it came from, formatted as "cmd,sub,code"
     * into the error text; the -1 defaults show when no command has failed.
     */
    private int mErrorCode = 0;

    private int mErrorCmd = -1;

    private int mErrorSubCmd = -1;

    private void startTimeOutRunnable() {
        Log.i(TAG, "startTimeOutRunnable");
        mHandlerTimeOut.postDelayed(mRunnableTimeOut, MAX_TEST_TIME);
    }

    private void stopTimeOutRunnable() {
        Log.i(TAG, "stopTimeOutRunnable");
        mHandlerTimeOut.removeCallbacks(mRunnableTimeOut);
    }

    /**
     * Fires MAX_TEST_TIME after a start unless a result has cancelled it, and forces a failure
     * result.
     */
    private Runnable mRunnableTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "test runnable time out");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    };

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_light_sensor_calibration, null, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStartDialog != null) {
            return;
        }
        // A failed init still opens the start dialog, which then shows the error result through
        // initError.
        if (!initSensor()) {
            initError = true;
        }
        showStartLayout();
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
    }

    /**
     * Calibration info is read first, so a device with nothing to calibrate fails before any
     * sensor is touched. Then the light, magnetic field and uncalibrated magnetic field sensors
     * are registered at the fastest rate, and each missing sensor returns false.
     */
    private boolean initSensor() {
        if (!getLightCalibrateInfo()) {
            return false;
        }
        Object sensorObj = mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorObj instanceof SensorManager) {
            mSensorManager = (SensorManager) sensorObj;
        }

        if (mSensorManager == null) {
            Log.e(TAG, "mSensorManager get null");
            return false;
        }

        Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor == null) {
            Log.e(TAG, "lightSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);

        Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor == null) {
            Log.e(TAG, "magneticSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);

        Sensor magneticUncalSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        if (magneticUncalSensor == null) {
            Log.e(TAG, "magneticUncalSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener,
                magneticUncalSensor,
                SensorManager.SENSOR_DELAY_FASTEST);

        mAmbientLightUtil = AmbientLightUtil.getInstance(mActivity);
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "mAmbientLightUtil get null");
            return false;
        }

        // Run length handed to AmbientLightUtil.start in the older flow.
        mTimeType = AmbientLigthConfig.TimeType.TIME_30S;
        return true;
    }

    /**
     * Both callbacks are empty, so registering this listener only keeps the sensors active until
     * finishDetect unregisters it.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Builds a fresh start dialog on each call; startSensorCalib calls it again for a retry after
     * dismissing the old one. The first pre button opens the calibration dialog, the first result
     * button retries, and the second result button closes and records the result.
     */
    private void showStartLayout() {
        // Captured before any step changes brightness, so showCalibrationResultLayout can restore
        // it.
        mScreenBrightness = Utils.getScreenBrightness(mActivity.getContentResolver());
        mStartDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
        View layout = View.inflate(mActivity, R.layout.light_sensor_calibration_start, null);
        mStartDialog.setContentView(layout);
        mStartDialog.show();
        if (SysStatusUtil.isShowNavigationBar(mActivity)) {
            // Prevent user from using physical home key
            DialogUtil.interceptDialogKeyEvent(mStartDialog);
        }
        RelativeLayout rl = layout.findViewById(R.id.rl_light_calibration_root);
        mTipView = new TipSquareView(mActivity);
        mTipView.setRectXy(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        rl.addView(mTipView);
        mTipView.setVisibility(View.VISIBLE);

        mStartRootViewHelper = new CalibrationViewHelper();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_pre_first) {
                    showCalibrationLayout();
                } else if (id == R.id.btn_result_first) {
                    startSensorCalib();
                } else if (id == R.id.btn_result_second) {
                    mStartDialog.dismiss();
                    finishDetect();
                } else {
                    Log.e(TAG, "unknown button");
                }
            }
        };
        mStartRootViewHelper.initView(mActivity, layout, onClickListener);

        // When parameters or sensors could not be obtained, the dialog goes straight to the fail
        // result with a two-part message and the recorded error code.
        if (mObtainDataError || initError) {
            showCalibrationResultLayout();
            mStartRootViewHelper.setResultDetail(getString(R.string.light_calibration_data_error_result_1, 1)
                    + getString(R.string.light_calibration_data_error_result_2, DOUBLE_VALUE),
                    getString(R.string.light_calibration_data_error_code, mErrorCmd + "," + mErrorSubCmd + "," + mErrorCode));
        } else {
            mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
            mStartRootViewHelper.setHintText(mActivity.getString(R.string.light_calibration_start));
            mStartRootViewHelper.setNoticeText(mActivity.getString(R.string.light_calibration_tip, TIP_TIME)
                    + System.lineSeparator() + mActivity.getString(R.string.light_calibration_tip_2));
            ViewUtils.setButtonMinWidth(mStartRootViewHelper.getPreBtnList());
            // Posted so that the button area has been laid out and reports its real height.
            layout.post(() -> checkButtonLayoutArea());
        }
    }

    /**
     * In the HIDL flow the table is fetched again before the start dialog is rebuilt, which moves
     * the tip rectangle and clears mObtainDataError on success.
     */
    private void startSensorCalib() {
        if (mIsNewVer) {
            getLoopCaliPara();
        }
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        showStartLayout();
    }

    /**
     * Sizes the description area so that it and the button block together take half the screen
     * height; the button's bottom margin is counted twice.
     */
    private void checkButtonLayoutArea() {
        View view = mStartRootViewHelper.getRootView();
        LinearLayout layoutDesc = view.findViewById(R.id.layout_desc);
        LinearLayout layoutButton = view.findViewById(R.id.layout_button);
        if (layoutButton == null || layoutDesc == null) {
            return;
        }
        ViewGroup.LayoutParams descLayoutParms = layoutDesc.getLayoutParams();
        ViewGroup.LayoutParams btnLayoutParms = layoutButton.getLayoutParams();
        if (!(descLayoutParms instanceof LinearLayout.LayoutParams)
                || !(btnLayoutParms instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams descLayoutParms1 = (LinearLayout.LayoutParams) descLayoutParms;
        LinearLayout.LayoutParams btnLayoutParms1 = (LinearLayout.LayoutParams) btnLayoutParms;
        // Example: screen height 2400 gives 1200; a 200 px button with margins of 20 top and 30
        // bottom leaves 1200 - (200 + 20 + 60) = 920.
        int detectLayoutHeight = (int) (Utils.getScreenHeight(mActivity) * HALF_VALUE)
                - (layoutButton.getHeight()
                + btnLayoutParms1.topMargin
                + DOUBLE_VALUE * btnLayoutParms1.bottomMargin);
        descLayoutParms1.height = detectLayoutHeight;
        layoutDesc.setLayoutParams(descLayoutParms1);
    }

    /**
     * Opens the processing dialog whose widget shows the blocks. The HIDL flow starts at once; the
     * older flow starts after 1000 ms.
     */
    private void showCalibrationLayout() {
        mCalibrationDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
        View layout = View.inflate(mActivity, R.layout.light_sensor_calibration_processing, null);
        mCalibrationDialog.setContentView(layout);
        mCalibrationDialog.show();
        if (SysStatusUtil.isShowNavigationBar(mActivity)) {
            // Prevent user from using physical home key
            DialogUtil.interceptDialogKeyEvent(mCalibrationDialog);
        }
        mSimpleSquareView = layout.findViewById(R.id.light_calibration_widget);
        if (mIsNewVer) {
            Log.i(TAG, "mIsNewVer");
            startLightCalibrationNew();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLightCalibration();
                }
            }, 1000);
        }
    }

    /**
     * The level comes from a table row or a callback; BRIGHT_RESTORE ends the override.
     */
    private void setBrightness(final int brightness) {
        LightSensorCalibrationUtil.setHideBackgroundLight(mActivity, brightness);
    }

    /**
     * Routes each AmbientLightUtil callback to the private handler of the matching name, with the
     * brightness callback driving setBrightness; nothing is registered if mAmbientLightUtil is
     * null.
     */
    private void registerStateCallBack() {
        ICalibrationResultCallback mCalibrationCallback = new ICalibrationResultCallback() {
            @Override
            public void onPostRGBDataState(boolean isNull) {
                postRgbDataState(isNull);
            }

            @Override
            public void onPostFinalCalibrationResult(int[] datas) {
                postFinalCalibrationResult(datas);
            }

            @Override
            public void onUpdateBlockPosition(ShowPicInfo showPicInfo) {
                updateBlockPosition(showPicInfo);
            }

            @Override
            public void onPostImportCSVResult(boolean importSuc) {
                postImportCsvResult(importSuc);
            }

            @Override
            public void onPostLinkSelectionResult(int link, boolean result) {
                postLinkSelectionResult(link, result);
            }

            @Override
            public void onPostSingleCalibrationState(int link,
                                                     AmbientLigthConfig.CalibrationSate calibrationSate,
                                                     int[] caliImage) {
                postSingleCalibrationState(link, calibrationSate, caliImage);
            }

            @Override
            public void onUpdateCurrentBrightnessLevel(int level) {
                setBrightness(level);
            }
        };
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.registCalibrationStateCallBack(mCalibrationCallback);
        }
    }

    /**
     * A null result fails at once. Otherwise the data is written to NV and, 500 ms later, read
     * back and compared; the run passes only if the write reported success and the comparison
     * matches. With a null mAmbientLightUtil it returns without showing any result.
     */
    private void postFinalCalibrationResult(final int[] finalResult) {
        boolean isWriteSucc = false;
        if (finalResult == null) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "onPostFinalCalibrationResult fail");
            showCalibrationResultLayout();
            return;
        }
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "AmbientLightUtil null in calibration result post");
            return;
        }
        isWriteSucc = mAmbientLightUtil.writeNVData(finalResult, null);
        final boolean finalIsWriteSucc = isWriteSucc;
        Log.i(TAG, "isWriteSucc:" + finalIsWriteSucc);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isNVResultSucc = LightSensorCalibrationUtil.getLightCalibrationCompareResult(finalResult);
                Log.i(TAG, "writeNV and readNV:" + isNVResultSucc);
                mIsLightSensorUnderScreenSuccess = isNVResultSucc && finalIsWriteSucc;
                showCalibrationResultLayout();
            }
        }, 500);
    }

    /**
     * Only a failure acts here; a successful import leaves the run going, as do a successful link
     * selection and non-null RGB data in the next two handlers.
     */
    private void postImportCsvResult(final boolean importSuc) {
        if (!importSuc) {
            Log.i(TAG, "onPostImportCSVResult fail");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void postLinkSelectionResult(final int currentLink, final boolean isSuc) {
        if (!isSuc) {
            Log.i(TAG, "onPostLinkSelectionResult error,currentLink:" + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void postRgbDataState(final boolean isNull) {
        if (isNull) {
            Log.i(TAG, "onPostRGBDataState is null:/sys/class/sensors/als_sensor/als_calibrate_under_tp");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Draws through the widget of the processing dialog, so it needs showCalibrationLayout to have
     * set mSimpleSquareView first; both AmbientLightUtil and handleCaliLoop draw blocks this way.
     */
    private void updateBlockPosition(final ShowPicInfo showPicInfo) {
        mSimpleSquareView.updatSquareMsg(showPicInfo.upLeft_x, showPicInfo.upLeft_y,
                showPicInfo.width, showPicInfo.height, showPicInfo.showRgb,
                showPicInfo.backRgb, showPicInfo.sideRgb,
                showPicInfo.sideWidth, showPicInfo.sideFlag);
    }

    /**
     * Only the ERRO state ends the run; other states are ignored.
     */
    private void postSingleCalibrationState(final int currentLink,
                                            final AmbientLigthConfig.CalibrationSate calibrationSate,
                                            final int[] caliImage) {
        if (calibrationSate == AmbientLigthConfig.CalibrationSate.ERRO) {
            Log.i(TAG, "onPostSingleCalibrationState error,currentLink: " + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Reply layout: index 3 is the status, 4 the rows, 5 the columns, then rows times columns
     * values in row order from index 6; on error, indexes 0 and 1 give the command and sub
     * command. Example: 3 rows of 22 read indexes 6 to 71, and row 1 column 0 comes from index 28.
     */
    private void getCaliPara(ArrayList<Integer> calibrationPararesultArray) {
        try {
            mErrorCode = calibrationPararesultArray.get(RESULT_ARRAY_THIRD);
            int row = calibrationPararesultArray.get(RESULT_ARRAY_FOURTH);
            int column = calibrationPararesultArray.get(PRODUCT_TYPE_ARRAY_LIMIT);
            if (mErrorCode == 0) {
                // Each successful reply replaces the table, so resizeTableList then scales raw
                // values.
                table_list = new int[row][column];
                int index = 6;
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < column; j++) {
                        table_list[i][j] = calibrationPararesultArray.get(index++);
                    }
                }
            } else {
                mErrorCmd = calibrationPararesultArray.get(0);
                mErrorSubCmd = calibrationPararesultArray.get(1);
                Log.e(TAG, "get cali para fail, error code=" + mErrorCode);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
        }
    }

    /**
     * The reply holds the measured centre x and y at indexes 3 and 4, a finished flag at 5 and the
     * status at 6; x and y are scaled by the display ratios, rounded and stored in the current
     * row.
     */
    private void findCenterPoint(ArrayList<Integer> searchResultArray) {
        try {
            table_list[mCurrentStep][2] = (int) (searchResultArray.get(RESULT_ARRAY_THIRD) * mXScale + 0.5F);
            table_list[mCurrentStep][3] = (int) (searchResultArray.get(RESULT_ARRAY_FOURTH) * mYScale + 0.5F);
            int isFinished = searchResultArray.get(5);
            mErrorCode = searchResultArray.get(6);
            Log.i(TAG, "isFinish = " + isFinished + " status = " + mErrorCode);
            // When finished, later rows are shifted by the found centre minus half the scaled
            // sensor width before moving to the next row. Unfinished with status 0 repeats the
            // same row; anything else fails as command 2, sub command 1. Example at scale 1:
            // centre x 500 adds 500 - 45 = 455 to each later row's x.
            if (isFinished == 1 && mErrorCode == 0) {
                for (int i = mCurrentStep + 1; i < table_list.length; i++) {
                    // The cast binds before the division: at scale 1.5, (int) (135 + 0.5) = 135,
                    // and 135 / 2 = 67.
                    table_list[i][2] += table_list[mCurrentStep][2]
                            - (int) (SENSOR_AREA_WIDTH * mXScale + 0.5F) / DOUBLE_VALUE;
                    table_list[i][3] += table_list[mCurrentStep][3]
                            - (int) (SENSOR_AREA_WIDTH * mYScale + 0.5F) / DOUBLE_VALUE;
                }
                mCurrentStep++;
                handleCaliLoop(mCurrentStep);
            } else if (isFinished == 0 && mErrorCode == 0) {
                handleCaliLoop(mCurrentStep);
            } else {
                Log.e(TAG, "find center point fail");
                mErrorCmd = 2;
                mErrorSubCmd = 1;
                mIsLightSensorUnderScreenSuccess = false;
                showCalibrationResultLayout();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
            mErrorCmd = 2;
            mErrorSubCmd = 1;
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Status is at index 3. On success the last row ends the run as a pass, and any other row
     * advances the loop. On failure, the error command and sub command come from indexes 1 and 2.
     */
    private void dealLoopCaliPara(ArrayList<Integer> displayParaResultArray) {
        try {
            mErrorCode = displayParaResultArray.get(RESULT_ARRAY_FIRST + DOUBLE_VALUE);
            Log.i(TAG, "status = " + mErrorCode);
            Log.i(TAG, "mCurrentStep " + mCurrentStep);
            if (mErrorCode == 0) {
                if (mCurrentStep == table_list.length - 1) {
                    mIsLightSensorUnderScreenSuccess = true;
                    showCalibrationResultLayout();
                } else {
                    mCurrentStep++;
                    handleCaliLoop(mCurrentStep);
                }
            } else {
                Log.e(TAG, "deal with loop cali fail");
                mErrorCmd = displayParaResultArray.get(1);
                mErrorSubCmd = displayParaResultArray.get(RESULT_ARRAY_SECOND);
                mIsLightSensorUnderScreenSuccess = false;
                showCalibrationResultLayout();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
            // A malformed reply marks the data as missing, so finishDetect saves the data-error
            // advice code.
            mObtainDataError = true;
            showCalibrationResultLayout();
        }
    }

    /**
     * The request parcel holds the sensor id, command, sub command and textMaxLen. The reply holds
     * an int status, a string that is read and dropped, and an int vector. Replies go by command
     * pair: (0,0) to getCaliPara, (2,1) to findCenterPoint, (0,1) and (0,2) only log, and every
     * other pair to dealLoopCaliPara.
     */
    private void handleSensorPara(int sensorId, int cmd, int subCmd, int textMaxLen) {
        Log.i(TAG, "cmd = " + cmd + " subCmd " + subCmd);
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(inner->{
            CompatUtils.invokeMethod("writeInt32", inner, sensorId);
            CompatUtils.invokeMethod("writeInt32", inner, cmd);
            CompatUtils.invokeMethod("writeInt32", inner, subCmd);
            CompatUtils.invokeMethod("writeInt32", inner, textMaxLen);
        });
        hidlCallArgs.setReplyAction(inner->{
            Object status = CompatUtils.invokeMethod("readInt32", inner, (Object[])null);
            // The string must be consumed so that the following readInt32Vector reads the vector
            // that comes after it.
            CompatUtils.invokeMethod("readString", inner, (Object[])null);
            ArrayList<Integer> displayParatResultArray =
                    (ArrayList<Integer>) CompatUtils.invokeMethod("readInt32Vector", inner, (Object[])null);
            if (status instanceof Integer && ((Integer) status).intValue() == 0) {
                if (cmd == 0 && subCmd == 0) {
                    getCaliPara(displayParatResultArray);
                } else if (cmd == 0 && subCmd == 1) {
                    Log.i(TAG, "pull up factory server");
                } else if (cmd == 0 && subCmd == 2) {
                    Log.i(TAG, "set back light level");
                } else if (cmd == 2 && subCmd == 1) {
                    findCenterPoint(displayParatResultArray);
                } else {
                    dealLoopCaliPara(displayParatResultArray);
                }
            } else {
                mErrorCmd = cmd;
                mErrorSubCmd = subCmd;
                mErrorCode =  (Integer) status;
                Log.e(TAG, "hidl return error");
                // A failed parameter query or server pull-up only records the code while
                // getLoopCaliPara keeps polling; any other failing step ends the run.
                if (cmd == 0 && (subCmd == 0 || subCmd == 1)) {
                    Log.e(TAG, "continue get cali para or pull up factory error");
                } else {
                    mIsLightSensorUnderScreenSuccess = false;
                    showCalibrationResultLayout();
                }
            }
        });
        // An unsupported call is only logged and no result is shown, so the timeout or the polling
        // limit decides.
        try {
            HidlUtil.callHidlMethod(mCurrentHidlService,
                    mHandleSensorParaActionCode,
                    0,
                    hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Log.e(TAG, "fail get sensor info");
        }
    }

    /**
     * Maps one table row to a block: columns 2 to 5 give the rectangle, 6 to 8 the block colour
     * and 9 to 11 the background. Column 12 gives the backlight, 13 to 16 the timings, 17 the side
     * flag, 18 to 20 the side colour and 21 the side width; rows need at least 22 columns.
     */
    private ShowPicInfo getShowPicInfo(int[][] table_list, int i) {
        ShowPicInfo info = new ShowPicInfo();
        info.upLeft_x = table_list[i][2];
        info.upLeft_y = table_list[i][3];
        info.width = table_list[i][4];
        info.height = table_list[i][5];
        info.showRgb = Color.rgb(table_list[i][6], table_list[i][7], table_list[i][8]);
        info.backRgb = Color.rgb(table_list[i][9], table_list[i][10], table_list[i][11]);
        info.backLightLevel = table_list[i][12];
        info.showTime = table_list[i][13];
        info.readDelayTime = table_list[i][14];
        info.readTime = table_list[i][15];
        info.readPerDelay = table_list[i][16];
        info.sideFlag = table_list[i][17];
        info.sideRgb = Color.rgb(table_list[i][18], table_list[i][19], table_list[i][20]);
        info.sideWidth = table_list[i][21];
        return info;
    }

    /**
     * Draws the row's block and sets its backlight on every row except the last, which only sends
     * its command. The command goes out after readDelayTime plus readPerDelay (columns 14 and 16),
     * so 200 and 50 give 250 ms. Its reply re-enters this loop through findCenterPoint or
     * dealLoopCaliPara, and nothing is scheduled while mErrorCode is non-zero.
     */
    private void handleCaliLoop(int tableRow) {
        if (tableRow != table_list.length - 1) {
            ShowPicInfo info = getShowPicInfo(table_list, tableRow);
            updateBlockPosition(info);
            if (mIsMipiLight) {
                // sub command 2 sets the back light level
                handleSensorPara(mSensorId, mStartCmd, 2, info.backLightLevel);
            } else {
                setBrightness(info.backLightLevel);
            }
        }
        if (mErrorCode == 0) {
            mCaliHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleSensorPara(mSensorId,
                            table_list[tableRow][0],
                            table_list[tableRow][1],
                            mMaxBufferLength);
                }
            }, table_list[tableRow][14] + table_list[tableRow][16]);
        }
    }

    /**
     * Resumes at mCurrentStep, which is 0 after any earlier result.
     */
    private void startLightCalibrationNew() {
        startTimeOutRunnable();
        handleCaliLoop(mCurrentStep);
    }

    /**
     * In the older flow the CSV configuration is copied out using the app data dir, and an empty
     * path fails the run. Product type and callback are set on the first run only, and
     * AmbientLightUtil.start then drives the calibration.
     */
    private void startLightCalibration() {
        startTimeOutRunnable();
        String appPathName = CommonUtils.getAppDataDir(mActivity);
        if (NullUtil.isNull(appPathName)) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "getCanonicalPath error");
            showCalibrationResultLayout();
            return;
        }
        String sdCardPathName = mAmbientLightUtil.copyCSVData2Sdcard(appPathName);
        if (TextUtils.isEmpty(sdCardPathName)) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "importConfigFile fail");
            showCalibrationResultLayout();
            return;
        }

        if (!mIsPrepared) {
            if (mBeiJingEntry != null) {
                mAmbientLightUtil.setProductType(mProductType, mBeiJingEntry);
            } else {
                mAmbientLightUtil.setProductType(mProductType);
            }
            registerStateCallBack();
            mIsPrepared = true;
        }
        mAmbientLightUtil.start(sdCardPathName, mTimeType);
    }

    /**
     * Ends every run: cancels the timeout and any pending loop step so no late command goes out,
     * resets the step and restores backlight and app brightness. It then hides the tip rectangle
     * and shows pass or fail.
     */
    private void showCalibrationResultLayout() {
        stopTimeOutRunnable();
        mCaliHandler.removeCallbacksAndMessages(null);
        mCurrentStep = 0;
        setBrightness(BRIGHT_RESTORE);
        Utils.setAppBrightness(mActivity.getContentResolver(), mScreenBrightness);
        if (mTipView != null) {
            mTipView.setVisibility(View.INVISIBLE);
        }
        if (mIsLightSensorUnderScreenSuccess) {
            showResultSuccLayout();
        } else {
            showResultFailLayout();
        }
    }

    /**
     * The error text uses the last recorded command, sub command and code.
     */
    private void showResultFailLayout() {
        if (mCalibrationDialog != null) {
            mCalibrationDialog.dismiss();
        }
        if (mStartRootViewHelper != null) {
            mStartRootViewHelper.showFailResult(
                    getString(R.string.light_calibration_data_error_code,
                            mErrorCmd + "," + mErrorSubCmd + "," + mErrorCode));
        }
    }

    private void showResultSuccLayout() {
        mCalibrationDialog.dismiss();
        mStartRootViewHelper.showSuccessResult();
    }

    /**
     * Unregisters the listener from all sensors and releases AmbientLightUtil. It then stores the
     * fault and advice codes; on failure the advice code depends on mObtainDataError. Finally it
     * ends the item.
     */
    private void finishDetect() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.releaseSrc();
        }
        if (mIsLightSensorUnderScreenSuccess) {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_fault", "845005009");
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_advice", "545005009");
        } else {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_fault", "845005010");
            if (mObtainDataError) {
                CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                        "light_calibration_result_advice", "545005012");
            } else {
                CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                        "light_calibration_result_advice", "545005010");
            }
        }
        finishTestItem("cal_light_sensor");
    }

    /**
     * Converts raw table coordinates to screen pixels: x and width by mXScale, y and height by
     * mYScale, adding 0.5 before truncation to round. Example: x 101 at scale 1.5 gives 151.5 +
     * 0.5, truncated to 152.
     */
    private void resizeTableList() {
        for (int i = 0; i < table_list.length; i++) {
            table_list[i][2] = (int) (table_list[i][2] * mXScale + 0.5F);
            table_list[i][3] = (int) (table_list[i][3] * mYScale + 0.5F);
            table_list[i][4] = (int) (table_list[i][4] * mXScale + 0.5F);
            table_list[i][5] = (int) (table_list[i][5] * mYScale + 0.5F);
        }
    }

    /**
     * Sends the parameter query and checks table_list right after it, so this succeeds only if the
     * reply has filled the table by then. Row 1 gives the tip rectangle: centre = x + (width + 1)
     * / 2, left = centre minus half the scaled sensor width clamped at 0, right = centre plus it.
     * Example at scale 1: x 600, width 81 gives centre 641, left 596, right 686.
     */
    private boolean getCaliPara() {
        handleSensorPara(mSensorId, mStartCmd, mStartSubCmd, mMaxBufferLength);
        if (NullUtil.isNull(table_list)) {
            return false;
        }
        resizeTableList();
        mLeftTopX = (table_list[1][2] + (table_list[1][4] + 1) / 2
                - (int) (SENSOR_AREA_WIDTH * mXScale + 0.5F) / DOUBLE_VALUE) > 0
                ? (table_list[1][2] + (table_list[1][4] + 1) / 2
                - (int) (SENSOR_AREA_WIDTH * mXScale + 0.5F) / DOUBLE_VALUE) : 0;
        mLeftTopY = (table_list[1][3] + (table_list[1][5] + 1) / 2
                - (int) (SENSOR_AREA_WIDTH * mYScale + 0.5F) / DOUBLE_VALUE) > 0
                ? (table_list[1][3] + (table_list[1][5] + 1) / 2
                - (int) (SENSOR_AREA_WIDTH * mYScale + 0.5F) / DOUBLE_VALUE) : 0;
        mRightBottomX = table_list[1][2] + (table_list[1][4] + 1) / 2
                + (int) (SENSOR_AREA_WIDTH * mXScale + 0.5F) / DOUBLE_VALUE;
        mRightBottomY = table_list[1][3] + (table_list[1][5] + 1) / 2
                + (int) (SENSOR_AREA_WIDTH * mYScale + 0.5F) / DOUBLE_VALUE;
        // The last column of row 0 flags that the backlight is set through the service.
        mIsMipiLight = table_list[0][table_list[0].length - 1] == mMipiFlag ? true : false;
        return true;
    }

    /**
     * Writes 0 to the eye protection mode, its schedule switch and screen_brightness_mode, where 0
     * is manual brightness.
     */
    private void initUserSetting() {
        if (getContext() != null) {
            Settings.System.putInt(getContext().getContentResolver(), "eyes_protection_mode", 0);
            Settings.System.putInt(getContext().getContentResolver(), "eye_comfort_schedule_switch", 0);
            Settings.System.putInt(getContext().getContentResolver(), "screen_brightness_mode", 0);
        }
        Point outPoint = new Point();
        Point outPointNav = new Point();
        try {
            // Each scale is the second size over the first, so 1080 over 1440 gives 0.75; on
            // RemoteException the scales keep their earlier values.
            WindowManagerEx.getDisplaySize(0, 0, outPoint);
            WindowManagerEx.getDisplaySize(1, 0, outPointNav);
            mXScale = (float) outPointNav.x / (float) outPoint.x;
            mYScale = (float) outPointNav.y / (float) outPoint.y;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "RemoteException when get display size");
        }
    }

    /**
     * Asks the service to pull up its factory side with sub command 1, then polls for the table.
     */
    private void pullUpFactoryServer() {
        handleSensorPara(mSensorId, mStartCmd, mPullUpSubCmd, mMaxBufferLength);
        getLoopCaliPara();
    }

    /**
     * Polls on DetectTaskExecutor with up to 40 getCaliPara tries, 100 ms apart, and on success
     * clears mObtainDataError and notifies. The caller waits on the same lock for at most
     * mHidlTimeOut (4000 ms) and returns either way, so callers read mObtainDataError or
     * table_list rather than any return value.
     */
    private void getLoopCaliPara() {
        final Object anotherObject = new Object();
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(
                () -> {
                    for (int i = 0; i < mMaxQueryCount; i++) {
                        try {
                            if (getCaliPara()) {
                                mObtainDataError = false;
                                synchronized (anotherObject) {
                                    anotherObject.notify();
                                }
                                break;
                            } else {
                                Thread.sleep(100);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        try {
            synchronized (anotherObject) {
                anotherObject.wait(mHidlTimeOut);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }
    }

    // get the light sensor calibration info from the hidl service or the after sale node
    private boolean getLightCalibrateInfo() {
        // Only "true" selects the HIDL path. That path then needs a running 2.0 or 1.1 service,
        // resets user settings and fetches the table. It reports success even if no table arrives,
        // in which case mObtainDataError stays true.
        String uCWBCaliOn = SystemPropertiesEx.get(UNDER_SCREEN_CALIBRATION_SWITCH, FALSE);
        if (TRUE.equals(uCWBCaliOn)) {
            mIsNewVer = true;
            if (HidlUtil.isHidlStarted(SENSOR_SERVICE_V_2_0_FULL_NAME)) {
                mCurrentHidlService = SENSOR_SERVICE_V_2_0_FULL_NAME;
            } else if (HidlUtil.isHidlStarted(SENSOR_SERVICE_V_1_1_FULL_NAME)) {
                mCurrentHidlService = SENSOR_SERVICE_V_1_1_FULL_NAME;
            } else {
                return false;
            }
            initUserSetting();
            pullUpFactoryServer();
            return true;
        }

        // Older path: the after-sale node's text decides the product type and tip rectangle.
        String result =
                Utils.readFileByChars("/sys/class/sensors/als_sensor/als_calibrate_after_sale");
        Log.i(TAG, "getLightCalibrateInfo result: " + result);
        if (TextUtils.isEmpty(result)) {
            return false;
        } else if (TextUtils.equals(result, CALIBRATION_NO_NEED)) {
            return false;
        } else {
            // Any value that is not empty and not "0" clears mObtainDataError before its format is
            // checked, so a bad format leaves only initError set.
            mObtainDataError = false;
            if (result.length() == 1) {
                return checkElleType(result);
            } else if (result.length() > 1) {
                return checkLightCalibrationNode(result);
            } else {
                return false;
            }
        }
    }

    /**
     * Expects at least five comma fields: a product code, then left, top, right and bottom.
     * Coordinates summing to 0 or less fall back to checkElleType on the code, and "2" and "3" map
     * to fixed types. Any other integer becomes the product index in a BeiJingALEntry with the LCD
     * model attached; "4,100,0,180,80" gives index 4.
     */
    private boolean checkLightCalibrationNode(String result) {
        String[] resultArray = result.split(SPLIT_TAG);
        if (resultArray.length < PRODUCT_TYPE_ARRAY_LIMIT) {
            return false;
        }
        try {
            mLeftTopX = Float.parseFloat(resultArray[RESULT_ARRAY_FIRST]);
            mLeftTopY = Float.parseFloat(resultArray[DOUBLE_VALUE]);
            mRightBottomX = Float.parseFloat(resultArray[RESULT_ARRAY_THIRD]);
            mRightBottomY = Float.parseFloat(resultArray[RESULT_ARRAY_FOURTH]);
            Log.i(TAG, "getLightCalibrateInfo rectXY: " + mLeftTopX + ","
                    + mLeftTopY + "," + mRightBottomX + "," + mRightBottomY);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getLightCalibrateInfo resultArray error");
            return false;
        }
        if ((mLeftTopX + mLeftTopY + mRightBottomX + mRightBottomY) <= 0) {
            return checkElleType(resultArray[0]);
        } else if (TextUtils.equals(resultArray[0], "2")) {
            mProductType = AmbientLigthConfig.ProductType.ANNA_AMS_3701;
            return true;
        } else if (TextUtils.equals(resultArray[0], "3")) {
            mProductType = AmbientLigthConfig.ProductType.ANNA_STK_32670;
            return true;
        } else {
            int activeIndex = 0;
            try {
                activeIndex = Integer.parseInt(resultArray[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "checkLightCalibrationNode NumberFormatException");
                return false;
            }
            mProductType = AmbientLigthConfig.ProductType.ALL_PRODUCTS;
            mBeiJingEntry = new BeiJingALEntry();
            mBeiJingEntry.setProType(activeIndex);
            return setBjEntryLcdType(mBeiJingEntry);
        }
    }

    /**
     * Sets the fixed rectangle every time, even when the code is neither "1" nor "2" and false is
     * returned.
     */
    private boolean checkElleType(String result) {
        mLeftTopX = ELLE_LEFT_TOP_X;
        mLeftTopY = ELLE_LEFT_TOP_Y;
        mRightBottomX = ELLE_RIGHT_BOTTOM_X;
        mRightBottomY = ELLE_RIGHT_BOTTOM_Y;
        if (TextUtils.equals(result, "1")) {
            mProductType = AmbientLigthConfig.ProductType.ELLE_APDS_9253;
            return true;
        } else if (TextUtils.equals(result, "2")) {
            mProductType = AmbientLigthConfig.ProductType.ELLE_AMS_3701;
            return true;
        }
        return false;
    }

    /**
     * Reads the LCD model name from the framebuffer sysfs node; fails on a null entry or when
     * NullUtil reports the read null.
     */
    private boolean setBjEntryLcdType(final BeiJingALEntry entry) {
        if (entry == null) {
            Log.e(TAG, "setBjEntryLcdType entry null");
            return false;
        }
        String lcdType = Utils.readFileByChars("/sys/class/graphics/fb0/lcd_model");
        Log.i(TAG, "setLcdType result: " + lcdType);
        if (NullUtil.isNull(lcdType)) {
            return false;
        }
        entry.setLcdTypeStr(lcdType);
        return true;
    }
}
