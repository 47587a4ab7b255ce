/*
 * Runs an interactive ambient light sensor check. After the listener is registered, readings taken
 * between the first and third second are averaged into a high and a low threshold. The test passes
 * once live readings include at least one at or below the low threshold and two above the high
 * one. startDetect first looks at stored light calibration results, which can end the test with
 * state -2 or add advice before the live test runs. The layout, images and instructions depend on
 * the sensor position read from a system property and on the fold state. saveDdtResultSaver turns
 * the final state into result codes and fault advice.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.MmiTestHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SensorEventListener. The integer passed to setState decides what
 * saveDdtResultSaver records: 2, 3, -1 and -2 are the values handled there.
 */
public class LightSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    private static final String TAG = "LightSensorTest";

    /**
     * Only the initial capacity of mLightValueList; the list grows past it if more warm-up
     * readings arrive.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Number of readings above mMaxLimit needed for a pass, alongside at least one reading at or
     * below mMinLimit.
     */
    private static final int LIMIT_COUNT = 2;

    /**
     * Multiplied by the warm-up average to get mMaxLimit.
     */
    private static final float AVERAGE_SEVENTY_FIVE_PERCENT = 0.75F;

    /**
     * Multiplied by the warm-up average, floored at AVERAGE_TEN, to get mMinLimit.
     */
    private static final float AVERAGE_THIRTY_PERCENT = 0.35F;

    private static final int AVERAGE_TEN = 10;

    /**
     * Average used when the warm-up produced no positive reading.
     */
    private static final int AVERAGE_TWENTY = 20;

    /**
     * Delay in milliseconds before the thresholds are computed and the collecting phase ends.
     */
    private static final int TIMER_THREE_THOUSAND = 3000;

    private static final int TIMER_ONE_HUNDRED = 100;

    /**
     * Delay in milliseconds before warm-up readings start being stored, so only readings from
     * about 1 s to 3 s are averaged.
     */
    private static final int TIMER_ONE_THOUSAND = 1000;

    private static final int WINDOW_FLAG = 0x10000000;

    /**
     * Brightness value passed to CommonUtils.setScreenBrightness in the under-screen layout.
     */
    private static final int MAX_BRIGHTNESS_HALF = 125;

    /**
     * Values read from this property: 0 (the default) means above, 1 means below, and 2 means
     * inner.
     */
    private static final String PROPERTY_AMBIENT_POSITION = "ro.config.ambient_position";

    private static final int AMBIENT_BELOW = 1;

    private static final int AMBIENT_INNER = 2;

    private static final int BUTTON_PADDING = 16;

    private static final int AMBIENT_ABOVE = 0;

    private static final String SCREEN_LIGHT_BLUE = "#3F97E9";

    private static final String EMPTY_STRING = "";
    /**
     * Set to null after unregistering, so a pass followed by finish does not unregister twice.
     */
    private SensorManager mSensorManager = null;
    private float mMaxLimit = 0;
    private float mMinLimit = 0;
    /**
     * Holds warm-up readings only while mIsInitLimit and mIsDelayReady are both true.
     */
    private List<Float> mLightValueList = new ArrayList<>(LIST_SIZE);
    private Handler mHandler = new Handler();
    /**
     * Counts of judged readings at or below mMinLimit and above mMaxLimit; they are never reset,
     * so the hits may come in any order.
     */
    private int mLowLimitCount = 0;
    private int mHeightLimitCount = 0;
    /**
     * True while readings are being collected and false once the thresholds exist;
     * setFoldScreenContent also uses it to pick the init or active image.
     */
    private boolean mIsInitLimit = true;
    /**
     * Lets saveDdtResultSaver give different fault advice when the sensor could not be opened.
     */
    private boolean mIsOpenFail = false;
    private boolean mIsBelowLight = false;
    private boolean mIsUnderScreenLight = false;
    private boolean mIsDelayReady = false;
    /**
     * Runs on mHandler 3 s after registration. The thresholds are computed before the phase flag
     * is cleared, so no reading is judged against zero limits. It then shows the image that
     * matches the sensor position and turns the third button into the error button.
     */
    private Runnable runnable = () -> {
        doGetLimit();
        mIsInitLimit = false;
        if (mIsBelowLight) {
            mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_below);
        } else {
            if (mIsUnderScreenLight) {
                if (HwFoldScreenManagerEx.isFoldable()) {
                    setFoldScreenContent();
                } else {
                    mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
                }
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_approch);
            }
        }
        mSensorNotice.setText(EMPTY_STRING);
        // That button is fourbt_button3, which onClick maps to failure state 3.
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);

        // Both non-below branches choose the same above-countdown string.
        String lightTitle = mIsBelowLight ? mContext.getResources().getString(
            R.string.dt_mmi_lightsensor_below_countdown) : mIsUnderScreenLight ? mContext
            .getResources().getString(R.string.dt_mmi_lightsensor_above_countdown) : mContext
            .getResources().getString(R.string.dt_mmi_lightsensor_above_countdown);
        mSensorTitle.setText(lightTitle);
    };

    /**
     * run start test
     */
    public void startLightSensorTest() {
        // get SensorManager and create instance
        Log.i(TAG, "run: start test");

        // A device without light sensor support ends with state -1, which is saved as result -1.
        if (!SensorUtils.isSupportLightSensor()) {
            setState(-1);
            Log.i(TAG, "Can not get Sensor.TYPE_LIGHT");
            return;
        } else {
            mSensorManager = Utils.safeTypeConvert(getSystemService(Context.SENSOR_SERVICE),
                SensorManager.class).orElse(null);
            if (mSensorManager == null) {
                setState(-1);
                Log.e(TAG, "Can not get SENSOR_SERVICE");
                return;
            }
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // init sensor
        if (sensor == null || mHandler == null) {
            mIsOpenFail = true;
            setState(3);
            Log.e(TAG, "Can not get Sensor.TYPE_LIGHT");
            return;
        } else {
            // The listener is registered before both timers start, so events arrive at once but
            // are discarded until setDelayReady flips mIsDelayReady.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            mHandler.postDelayed(runnable, TIMER_THREE_THOUSAND);
            // set light sensor ready
            setDelayReady();
        }
    }

    /**
     * Uses a fresh main-thread Handler that finish does not clear.
     */
    private void setDelayReady() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsDelayReady = true;
                Log.i(TAG, "setDelayReady: " + mIsDelayReady);
            }
        }, TIMER_ONE_THOUSAND);
    }

    @Override
    protected int getActionBarTitle() {
        // The position flags are set as a side effect here. onDetectReady and the runnable read
        // them, so they stay false until this method runs.
        mIsBelowLight = isBelowLight();
        mIsUnderScreenLight = isUnderScreenLight();
        return R.string.dt_mmi_lightsensor;
    }

    /**
     * Chooses the starting image and text. Under-screen sensors also switch to the dark
     * full-screen style, and foldables in display mode 1 use the tah image.
     */
    @Override
    protected void onDetectReady() {
        if (mIsBelowLight) {
            setSensorContent(R.drawable.dt_mmi_envi_light_below_init,
                R.string.dt_mmi_lightsensor_ready);
        } else {
            if (mIsUnderScreenLight) {
                setUnderScreenStyle();
                mSensorTitle.setTextColor(mContext.getColor(R.color.mgrey_light));
                mSensorNotice.setTextColor(mContext.getColor(R.color.mgrey_light));
                if (HwFoldScreenManagerEx.isFoldable()) {
                    if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
                        setSensorContent(R.drawable.dt_mmi_envi_light_init,
                            R.string.dt_mmi_lightsensor_ready);
                    } else {
                        setSensorContent(R.drawable.dt_mmi_envi_light_screen_tah_init,
                            R.string.dt_mmi_lightsensor_ready);
                    }
                } else {
                    setSensorContent(R.drawable.dt_mmi_envi_light_init,
                        R.string.dt_mmi_lightsensor_ready);
                }
            } else {
                setSensorContent(R.drawable.dt_mmi_envi_light_init,
                    R.string.dt_mmi_lightsensor_ready);
            }
        }
    }

    /**
     * Refreshes the image after a configuration change such as folding; this does nothing on
     * non-foldable devices.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setFoldScreenContent();
    }

    /**
     * The image follows both the display mode and the phase: init images while collecting, active
     * images after the thresholds are set.
     */
    private void setFoldScreenContent() {
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        if (HwFoldScreenManagerEx.getDisplayMode() != 1) {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
            }
        } else {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah);
            }
        }
    }

    /**
     * State 3 saves result 1 with advice code 845005008 if the sensor could not open, else
     * 845005002. State 2 saves result 0 plus fault id 845005001. State -1 saves result -1 with
     * advice level 3. State -2 saves only result 1. The XML result is always saved afterwards.
     */
    @Override
    protected void saveDdtResultSaver() {
        switch (mState) {
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "light_sensor", 1);
                if (mIsOpenFail) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "light_sensor",
                        "845005008",
                        "545005008",
                        1);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "light_sensor",
                        "845005002",
                        "545005002",
                        1);
                }
                break;
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "light_sensor", 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                    "light_sensor",
                    "845005001",
                    0);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "light_sensor",
                    -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "light_sensor",
                    "845005003",
                    "545005003",
                    3);
                break;
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "light_sensor",
                    1);
                break;
            default:
                Log.i(TAG, "mState : nothing be cased !");
                break;
        }
        saveXmlResult();
    }

    @Override
    public void onClick(View view) {
        // The third result button is the user's manual fail; every other view is handled by the
        // base class.
        if (view.getId() == R.id.fourbt_button3) {
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    /**
     * The live test runs directly when no calibration is needed. Calibration fault 845005010
     * records its advice with level 1 and ends the test as state -2 without the live test. Fault
     * 845005009 records advice with level 0 and still runs the live test. Any other value just
     * runs the live test.
     */
    @Override
    protected void startDetect() {
        if (!LightSensorCalibrationUtil.isNeedLightCalibration()) {
            startLightSensorTest();
            return;
        }
        String lightCalFault =
            CalibrationResultSaver.getInstance().getExtra("cal_light_sensor",
                "light_calibration_result_fault");
        String lightCalAdv =
            CalibrationResultSaver.getInstance().getExtra("cal_light_sensor",
                "light_calibration_result_advice");
        Log.i(TAG, "lightCalFault:" + lightCalFault + ",lightCalAdv:" + lightCalAdv);
        if (TextUtils.equals(lightCalFault, "845005010")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                "light_sensor", lightCalFault, lightCalAdv,
                1);
            setState(-2);
        } else {
            if (TextUtils.equals(lightCalFault,
                "845005009")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "light_sensor", lightCalFault, lightCalAdv,
                    0);
            }
            startLightSensorTest();
        }
    }

    /**
     * Non-positive readings are skipped. For example, readings 100, 200 and 0 give count 2 and
     * average 150, so max = 112.5 and min = 52.5. With no positive reading the average is 20, so
     * max = 15 and the floored average 20 gives min = 7. With an average of 8, max = 6 but the
     * floor of 10 gives min = 3.5.
     */
    private void doGetLimit() {
        int count = 0;
        float average = 0f;
        float totalValue = 0f;

        // count average
        for (float value : mLightValueList) {
            if (value <= 0) {
                continue;
            }
            count++;
            totalValue += value;
        }

        // get average number
        if (count > 0) {
            average = totalValue / count;
        } else {
            average = AVERAGE_TWENTY;
        }

        // average number multi 0.75 percent get max limit
        mMaxLimit = AVERAGE_SEVENTY_FIVE_PERCENT * average;

        // average number multi 0.35 percent get min limit
        average = average < AVERAGE_TEN ? AVERAGE_TEN : average;
        mMinLimit = AVERAGE_THIRTY_PERCENT * average;

        Log.i(TAG, "mMaxLimit:" + mMaxLimit + ";mMinLimit" + mMinLimit);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        if (event.sensor == null) {
            Log.e(TAG, "event sensor null error");
            return;
        }

        // values[0] is read and logged before the sensor type is checked.
        float values = event.values[0];
        Log.i(TAG, "values: " + values);

        // check if not environmental light sensor
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
            Log.i(TAG, "onSensorChanged: Not environmental light sensor");
            return;
        }

        // Every light reading is shown to the user, including negative ones, which are not
        // processed further.
        mSensorNotice.setText(
            getString(R.string.dt_mmi_lightsensor_value, MathUtils.getFormatFloatValue(values)));

        if (values < 0) {
            return;
        }
        checkEventValue(values);
    }

    /**
     * While collecting, readings are stored once the delay is ready and are otherwise ignored.
     * After that each reading counts as low, high or neither. With max 112.5 and min 52.5, the
     * readings 150, 40, 80 and 200 give high 2 and low 1, so the test passes; the 80 counts toward
     * nothing.
     */
    private void checkEventValue(float values) {
        // check the init event
        if (mIsInitLimit) {
            if (mIsDelayReady) {
                mLightValueList.add(values);
            }
            return;
        }

        // count the event number
        if (values <= mMinLimit) {
            mLowLimitCount++;
        } else {
            if (values > mMaxLimit) {
                mHeightLimitCount++;
            } else {
                Log.i(TAG, "event values not match");
            }
        }

        if (mLowLimitCount >= 1 && mHeightLimitCount >= LIMIT_COUNT) {
            // deal test is pass
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
            }
            setState(2);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stops sensor delivery and cancels a pending threshold runnable. If finish happens before 3
     * s, the countdown UI never appears.
     */
    @Override
    public void finish() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
            runnable = null;
            mHandler = null;
        }
        super.finish();
    }

    /**
     * A forced failure uses state -2, which saveDdtResultSaver records as result 1 with no fault
     * advice.
     */
    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void stopDetect() {
    }

    private boolean isBelowLight() {
        final int position = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isBelowLight position : " + position);

        return (position == AMBIENT_BELOW);
    }

    /**
     * Every foldable device counts as having an under-screen sensor, whatever the property says.
     */
    private boolean isUnderScreenLight() {
        if (HwFoldScreenManagerEx.isFoldable()) {
            return true;
        }
        final int position = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isUnderScreenLight position : " + position);

        return (position == AMBIENT_INNER);
    }

    /**
     * Applied only for under-screen sensors. It gives a dark full-screen layout with its own title
     * bar and restyled button, so the screen area over the sensor can be darkened.
     */
    private void setUnderScreenStyle() {
        setFullScreensFlag();
        hideActionBar();
        setBackgroundLight();
        showTitleBar();
        setButtonAttribute();
    }

    /**
     * Detect flag 2 also adds system bar and navigation flags and hands key handling to
     * MmiTestHelper.
     */
    private void setFullScreensFlag() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WINDOW_FLAG);
        if (mDetectFlag == 2) {
            window.getDecorView().setSystemUiVisibility(23068672);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            DetectHelper.addHwWindowFlag(window);
            MmiTestHelper.handleKeyEvent(getWindow());
        }
    }

    private void hideActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.hide();
    }

    /**
     * The custom title bar sends a synthetic back key down, since the action bar is hidden in this
     * style. Brightness is then set to MAX_BRIGHTNESS_HALF.
     */
    private void setBackgroundLight() {
        LinearLayout llBackground = findViewById(R.id.ll_sensor_background);
        llBackground.setBackgroundColor(getColor(R.color.envi_light_black));

        RelativeLayout rlTitleBar = findViewById(R.id.rl_top_tilte);
        rlTitleBar.setOnClickListener(view -> {
           onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
               KeyEvent.KEYCODE_BACK));
        });
        CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS_HALF);
    }

    private void showTitleBar() {
        View titleBar = findViewById(R.id.top_title);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the third button dark-theme colours and 16 dp horizontal padding, because it sits on
     * the black background.
     */
    private void setButtonAttribute() {
        mResultButton3.setTextColor(mContext.getResources().getColor(
            R.color.background_normal_text));
        mResultButton3.setBackground(mContext.getResources().getDrawable(
            R.drawable.selector_bg_dark_btn));
        mResultButton3.setPadding(Utils.dip2px(mContext, BUTTON_PADDING),
            mResultButton3.getTop(), Utils.dip2px(mContext, BUTTON_PADDING),
            mResultButton3.getBottom());
    }
}
