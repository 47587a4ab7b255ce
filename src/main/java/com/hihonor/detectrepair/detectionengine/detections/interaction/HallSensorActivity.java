/*
 * Checks the hall sensor by waiting for a reading of 1. hasFeature runs isSupportHall, which
 * fetches the SensorManager, requires a non-empty sensor list for the hall type and requires a
 * small-window system property with exactly four comma-separated fields; any failed check sets
 * state -1. startDetect turns the hall setting off if it was on and registers this activity on the
 * first hall sensor. A reading of 1 gives state 2, and the error button gives state 3. stopDetect
 * unregisters, drops the manager and broadcasts a restore request when the setting had been turned
 * off.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;

/**
 * Hall Sensor detection activity of interaction detection
 */
public class HallSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    private static final String TAG = "HallSensorActivity";

    private static final int PASS_VALUE = 1;

    private static final int SENSOR_TYPE_HALL = 65538;

    private static final String SMALLWINDOW = "ro.config.huawei_smallwindow";

    private static final int COVER_WINDOW_LENGTH = 4;

    private static final int HALL_SWITCH_ON = 1;

    private static final int HALL_SWITCH_OFF = 0;

    private Sensor mHallSensor;

    /**
     * Set by isSupportHall and cleared by stopDetect; startDetect ends in state -1 when it is
     * null.
     */
    private SensorManager mSensorManager;

    /**
     * True when startDetect found the hall setting on and turned it off, so stopDetect knows to
     * request its restore.
     */
    private boolean mIsHallSettingOn;

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_hallsensor;
    }

    @Override
    protected boolean hasFeature() {
        return isSupportHall();
    }

    protected void initDdtResultSaver() {
    }

    protected void saveDdtResultSaver() {
        // State 2 stores 0; state 3 stores 1 with one fault advice pair; state -1 stores -1 with
        // another advice pair; other states only log.
        switch (mState) {
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("hall", 0);
                break;
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("hall", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("hall", "845009002", "545009002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("hall", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("hall", "845009001", "545009001", 3);
                break;
            default:
                Log.i(TAG, "mState : nothing be cased !");
        }
    }

    protected void onDetectReady() {
        if (PlatformUtils.isTablet()) {
            setSensorContent(R.drawable.img_hall_sensor_table, R.string.dt_mmi_manual_hall_start);
        } else {
            setSensorContent(R.drawable.img_hall_sensor, R.string.dt_mmi_manual_hall_start);
        }
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
    }

    public void onClick(View v) {
        // Only the third button reacts, reporting a failure declared by the user.
        if (v.getId() == R.id.fourbt_button3) {
            setState(3);
        }
    }

    protected void startDetect() {
        // Records the original setting before changing it, so the same flag drives the restore in
        // stopDetect.
        mIsHallSettingOn = SystemOriginalState.getHallState(mContext) == HALL_SWITCH_ON;
        if (mIsHallSettingOn) {
            SystemOriginalState.setHallState(this, HALL_SWITCH_OFF);
        }
        if (mSensorManager != null) {
            List<Sensor> sensors = mSensorManager.getSensorList(SENSOR_TYPE_HALL);
            // An empty list means no hall sensor, so the run ends in state -1 without registering
            // a listener.
            if (sensors.isEmpty()) {
                setState(-1);
                Log.e(TAG, "Can not get sensor list");
                return;
            }
            mSensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            setState(-1);
            Log.e(TAG, "Can not get SENSOR_SERVICE");
        }
    }

    protected void stopDetect() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            // Nulling the manager means a later startDetect needs isSupportHall to set it again.
            mSensorManager = null;
        }
        if (mIsHallSettingOn) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("restoreHallAction"));
        }
    }

    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        if (event.sensor == null) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        // Only a first value of exactly 1 passes; any other reading is ignored and the test keeps
        // waiting.
        if (event.values[0] == PASS_VALUE) {
            setState(2);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private boolean isSupportHall() {
        Object object = getSystemService(Service.SENSOR_SERVICE);
        if (object instanceof SensorManager) {
            mSensorManager = (SensorManager) object;
        }
        if (mSensorManager == null) {
            setState(-1);
            Log.e(TAG, "Can not get SENSOR_SERVICE");
            return false;
        }

        List<Sensor> sensors = mSensorManager.getSensorList(SENSOR_TYPE_HALL);
        if (NullUtil.isNull(sensors)) {
            setState(-1);
            Log.i(TAG, "Hall components are not supported");
            return false;
        }
        // The property must split into exactly four comma-separated parts; an empty value or any
        // other count fails with state -1. Example: a value with three commas passes, one with two
        // commas fails.
        String str = SystemPropertiesEx.get(SMALLWINDOW, "");
        if (!TextUtils.isEmpty(str)) {
            String[] splitArray = str.split(",");
            if (splitArray.length == COVER_WINDOW_LENGTH) {
                return true;
            }
        }
        setState(-1);
        Log.i(TAG, "smart cover window length is error");
        return false;
    }
}
