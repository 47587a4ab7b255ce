/*
 * Runs an interactive proximity-sensor check built on SensorStyleBaseActivity. initExtra finds the
 * default proximity sensor, and on devices with the ps_support_mode file it may write 1 to the
 * switch-mode file. startDetect then registers this activity for sensor events. The first reading
 * is kept as a baseline; the first reading that differs stops listening and sets state 2, and the
 * third button sets state 3. saveDdtResultSaver maps the final mState to fault entries and a
 * result, and finish resets the switch file and unregisters the listener.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;

import java.util.ArrayList;

public class ApproachSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {

    private static final String TAG = "ApproachSensorActivity";
    /**
     * The support-mode file's existence turns on switch handling. setSwitchValue then sets the
     * switch-mode file, and recoverSwitchValue resets it.
     */
    private static final String PS_SUPPORT_MODE = "/sys/devices/platform/huawei_sensor/ps_support_mode";
    private static final String PS_SWITCH_MODE = "/sys/devices/platform/huawei_sensor/ps_switch_mode";
    private static final String SWITCH_MODE_VALUE = "1";
    private static final String SUPPORT_MODE_VALUE = "0";
    /**
     * These names select the alternative prompt and fault advice, and they are matched by exact
     * name.
     */
    private static final String APPROACH_TP_SENSOR = "proximity-tp";
    private SensorManager mSensorManager = null;
    private Sensor mProximitySensor;
    private boolean mIsInitialized = false;
    /**
     * This baseline reading holds a real value only once mIsInitialized is true.
     */
    private float mInitialValue = -1f;
    /**
     * This flag is set when no proximity sensor is obtained, so that state 3 records the
     * open-failure advice instead of the ordinary one.
     */
    private boolean mIsOpenFail = false;
    private boolean mIsPsSupportMode = false;
    private boolean mIsApproachReplaceSensor = false;
    private static final float DEFAULT_VALUE = -1f;
    private static final ArrayList<String> APPROACH_ULTRASONIC_SENSOR = new ArrayList<String>() {{
        add("Elliptic Proximity");
    }};

    @Override
    protected void initExtra() {
        // State -1 is set when proximity support is absent or the sensor service is unavailable. A
        // missing default sensor instead sets state 3 with mIsOpenFail.
        if (!SensorUtils.isSupportProximitySensor()) {
            setState(-1);
            return;
        }
        mSensorManager = Utils.safeTypeConvert(getSystemService(Context.SENSOR_SERVICE),
                SensorManager.class).orElse(null);
        if (NullUtil.isNull(mSensorManager)) {
            setState(-1);
            return;
        }
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (NullUtil.isNull(mProximitySensor)) {
            mIsOpenFail = true;
            setState(3);
            return;
        }

        // Here only the file's presence is checked. Its content decides, inside setSwitchValue,
        // whether anything is written.
        mIsPsSupportMode = Utils.isFileExists(PS_SUPPORT_MODE);
        Log.i(TAG, "mIsPsSupportMode：" + mIsPsSupportMode);
        if (mIsPsSupportMode) {
            setSwitchValue();
        }
        // This must follow the assignment of mProximitySensor, because it reads that sensor's
        // name. The flag drives both the prompt in onDetectReady and the advice in
        // saveDdtResultSaver.
        mIsApproachReplaceSensor = isApproachReplaceSensor();
        Log.i(TAG, "start approach test");
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_approach;
    }

    @Override
    protected void onDetectReady() {
        if (mIsApproachReplaceSensor) {
            setSensorContent(R.drawable.dt_mmi_approch_tp, R.string.dt_mmi_approach_prompt_tp_countdown);
        } else {
            setSensorContent(R.drawable.dt_mmi_approch, R.string.dt_mmi_approach_prompt_countdown);
        }
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
    }

    @Override
    public void onClick(View view) {
        // The third button records state 3 directly; every other view is handled by the base
        // class.
        if (view.getId() == R.id.fourbt_button3) {
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
        // result stays -1 for state -1 and for any unlisted state. States -2 and 3 give 1, and
        // state 2 gives 0.
        int result = -1;
        switch (mState) {
            case -2:
                result = 1;
                break;
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("proximity_sensor", "845002001", 0);
                result = 0;
                break;
            // Advice is chosen in priority order: a sensor that could not be obtained first, then
            // a sensor with a matched name, then the ordinary case.
            case 3:
                if (mIsOpenFail) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002007", "545002007", 1);
                } else if (mIsApproachReplaceSensor){
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002008", "545002008", 1);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002002", "545002002", 1);
                }
                result = 1;
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("proximity_sensor", "845002003", 3);
                break;
            default:
                Log.d(TAG, "mState : nothing be cased !");
                break;
        }
        // The item result and the XML output are written for every state, including unlisted ones
        // that only log.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("proximity_sensor", result);
        saveXmlResult();
    }

    @Override
    protected void startDetect() {
        // These checks match initExtra's outcomes: without a manager the state is -1, and without
        // a sensor mIsOpenFail is set along with state 3.
        if (mSensorManager == null) {
            Log.e(TAG, "get proximity sensor error");
            setState(-1);
            return;
        }
        if (mProximitySensor == null) {
            Log.e(TAG, "proximity sensor null");
            mIsOpenFail = true;
            setState(3);
            return;
        }
        // Events reach onSensorChanged on this listener until it is unregistered there or in
        // finish.
        mSensorManager.registerListener(this, mProximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        // Events from other sensor types and empty value arrays are ignored, and the baseline is
        // left untouched.
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        if (event.values == null || event.values.length < 1) {
            Log.e(TAG, "event value null error");
            return;
        }
        float eventVal = event.values[0];
        Log.i(TAG, "eventVal:" + eventVal);
        mSensorNotice.setText(getString(R.string.dt_mmi_proximity_sensor_value, MathUtils.getFormatFloatValue(eventVal)));
        // The first valid reading becomes the baseline. For example, a baseline of 5.0 followed by
        // 0.0 passes, while repeated 5.0 readings keep waiting.
        if (!mIsInitialized) {
            mInitialValue = eventVal;
            mIsInitialized = true;
        }
        // The floats are compared exactly, so any different reading counts as a change. The
        // manager is cleared after unregistering, so finish does not unregister a second time.
        if (mInitialValue != eventVal) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
            }
            setState(2);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void doForceFailed() {
        // A forced failure sets state -2, which saveDdtResultSaver maps to result 1 with no fault
        // entry.
        setState(-2);
    }

    @Override
    public void finish() {
        // The switch file is reset only when the support-mode file was found in initExtra.
        if (mIsPsSupportMode) {
            recoverSwitchValue();
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        super.finish();
    }

    private boolean isApproachReplaceSensor() {
        if (mProximitySensor == null) {
            Log.e(TAG, "ProximitySensor is null");
            return false;
        }
        String sensorName = mProximitySensor.getName();
        Log.i(TAG, "sensorName = " + sensorName);
        // TextUtils.equals accepts a null name, and the list lookup compares the one ultrasonic
        // name exactly.
        return TextUtils.equals(sensorName, APPROACH_TP_SENSOR) || APPROACH_ULTRASONIC_SENSOR.contains(sensorName);
    }

    private void setSwitchValue() {
        // The method writes 1 to the switch file unless the support file reads exactly "0".
        if (!TextUtils.equals(Utils.readFileByChars(PS_SUPPORT_MODE), SUPPORT_MODE_VALUE)) {
            Utils.isWriteStrIntoFile(SWITCH_MODE_VALUE, PS_SWITCH_MODE);
            Log.i(TAG, "setSwitchValue: " + Utils.readFileByChars(PS_SWITCH_MODE));
        }
    }

    private void recoverSwitchValue() {
        // The method writes 0 back only when the switch file currently reads "1", so any other
        // value is left unchanged.
        if (TextUtils.equals(Utils.readFileByChars(PS_SWITCH_MODE), SWITCH_MODE_VALUE)) {
            Utils.isWriteStrIntoFile("0", PS_SWITCH_MODE);
            Log.i(TAG, "recoverSwitchValue: " + Utils.readFileByChars(PS_SWITCH_MODE));
        }
    }
}
