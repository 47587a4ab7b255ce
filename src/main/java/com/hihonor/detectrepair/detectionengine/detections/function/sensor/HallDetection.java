/*
 * Checks the Hall sensor by decoding one event's bitmask into on and off flags for the north and
 * south poles of a left and a right Hall unit. These flags are then judged against the unit and
 * port counts read from TestParameters. Outcomes are kept in shared preferences under the "hall"
 * item: fail counts go to ddt_fail_times and a readable flag summary to ddt_extra_string.
 * checkAccessibility, which SensorDetection calls first, loads the configuration and records a
 * missing sensor. checkSensor then judges a single event and signals completion through
 * processEventChanged.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestParameters;

/**
 * Hall sensor detection.
 *
 */
public class HallDetection extends SensorDetection {
    private static final String TAG = "HallDetection";

    /**
     * Only the first event is judged; later events that arrive before the listener is removed are
     * ignored.
     */
    private static final int MAX_TEST_TIMES = 1;

    private int mHallSensorTestTimes = 0;

    /**
     * Type number used to find and register the sensor; SensorDetection also matches incoming
     * events against it.
     */
    private static final int SENSOR_TYPE_HALL = 10002;

    /**
     * Bit masks over the integer state in values[0]: bit 0 is left north, bit 1 left south, bit 2
     * right north and bit 3 right south.
     */
    private static final int RIGHT_S = 0x0008;

    private static final int RIGHT_N = 0x0004;

    private static final int LEFT_S = 0x0002;

    private static final int LEFT_N = 0x0001;

    /**
     * Expected values of hallSensorNum and hallSensorPort from TestParameters.
     */
    private static final int ONE_HALL = 1;

    private static final int TWO_HALLS = 2;

    private static final int ONE_PORT = 1;

    private static final int TWO_PORT = 2;

    /**
     * Flag summary built by whichever pass check ran last; it is saved to ddt_extra_string after
     * each judgement.
     */
    private String mHallResultString = "";

    // left Hall north pole is on
    private boolean mIsLeftNorthOn = false;

    // right Hall north pole is on
    private boolean mIsRightNorthOn = false;

    // left Hall south pole is on
    private boolean mIsLeftSouthOn = false;

    // right Hall south pole is on
    private boolean mIsRightSouthOn = false;

    /**
     * The off flags mirror the on flags: each processed event sets exactly one flag of the on/off
     * pair for every pole.
     */
    private boolean mIsLeftNorthOff = false;

    private boolean mIsRightNorthOff = false;

    private boolean mIsLeftSouthOff = false;

    private boolean mIsRightSouthOff = false;

    // Hall Num
    private int mHallNum = 0;

    // Number of Hall port
    private int mHallPort = 0;

    /**
     * Set once a positive unit count is read, and never cleared on this object.
     */
    private boolean mIsHallDetected = false;

    /**
     * HallDetection Constructor
     *
     * @param context  Application environment variable
     * @param detectId detect activity flag
     */
    public HallDetection(Context context, int detectId) {
        super(context, detectId);
    }

    @Override
    protected boolean checkAccessibility(Context mContext) {
        if (null == mContext) {
            return false;
        }

        // Loads the unit and port counts; a unit count of zero or less means no Hall sensor is
        // configured.
        getHallNum();
        if (mHallNum > 0) {
            mIsHallDetected = true;
        }

        // Records a run, a failure increment and the text Not detected, so the item has a result
        // even though no event will be read.
        if (!mIsHallDetected) {
            Utils.updateTimesOfTestItem(this.mContext, "hall");
            Utils.setPreferenceValue(this.mContext, "ddt_fail_times", "hall",
                Utils.getPreferenceValue(this.mContext, "ddt_fail_times", "hall") + 1);
            Utils.setPreferenceStringValue(this.mContext,
                "ddt_extra_string", "hall", "Not detected");
        }

        return mIsHallDetected;
    }

    @Override
    protected void checkSensor(SensorEvent event,
        SensorDetectionListenerInterface listenerInterface) {
        if (listenerInterface == null) {
            return;
        }
        if (event == null) {
            return;
        }

        if (mHallSensorTestTimes < MAX_TEST_TIMES) {
            // Example: a state of 5 has bits 0x1 and 0x4 set, giving left north on, right north
            // on, left south off and right south off. The float value is truncated to int.
            int hallState = (int) event.values[0];
            if ((hallState & LEFT_N) == LEFT_N) {
                mIsLeftNorthOn = true;
            } else {
                mIsLeftNorthOff = true;
            }

            if ((hallState & RIGHT_N) == RIGHT_N) {
                mIsRightNorthOn = true;
            } else {
                mIsRightNorthOff = true;
            }

            if ((hallState & LEFT_S) == LEFT_S) {
                mIsLeftSouthOn = true;
            } else {
                mIsLeftSouthOff = true;
            }

            if ((hallState & RIGHT_S) == RIGHT_S) {
                mIsRightSouthOn = true;
            } else {
                mIsRightSouthOff = true;
            }

            // Judged before the counter is incremented, so this runs for the first event only.
            processEventChanged(listenerInterface);
            mHallSensorTestTimes++;
        }
    }

    @Override
    protected void setTestResult(int result) {
        // Ignores the result argument. When no run and no failure have been recorded for the item
        // yet, it counts a run, sets the fail count to -2 and appends Overtime to the extra
        // string. SensorDetection calls it after an unsupported check, a failed registration or,
        // when mDetectFlag is not 0, a timeout.
        if (Utils.getPreferenceValue(mContext, "ddt_test_times", "hall") <= 0
                && Utils.getPreferenceValue(mContext, "ddt_fail_times", "hall") == 0) {
            Log.i(TAG, "hall sensor overtime occured");
            Utils.updateTimesOfTestItem(mContext, "hall");
            Utils.setPreferenceValue(mContext, "ddt_fail_times", "hall",
                -2);
            Utils.setPreferenceStringValue(mContext, "ddt_extra_string", "hall",
                Utils.getPreferenceStringValue(mContext, "ddt_extra_string", "hall")
                    + "Overtime, ");
        }
    }

    private int processEventChanged(SensorDetectionListenerInterface listenerInterface) {
        int result = 0;
        // Reloads the configuration, so a change between checkAccessibility and the event is
        // picked up.
        getHallNum();

        Log.i(TAG, "HallNum:" + mHallNum);
        switch (mHallNum) {
            case ONE_HALL:
                // The one-port check runs first and short-circuits; only when it fails does the
                // two-port check run and replace mHallResultString.
                if (isOnePortOfOneHallPassed() || isTwoPortsOfOneHallPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    Utils.setPreferenceValue(BaseApplication.getAppContext(), "ddt_fail_times",
                        "hall",
                        Utils.getPreferenceValue(BaseApplication.getAppContext(), "ddt_fail_times",
                            "hall")
                            + 1);
                    // 1 marks a failed judgement; a pass keeps 0.
                    result = 1;
                }
                listenerInterface.onDetectionComplete(result);
                break;
            case TWO_HALLS:
                if (isTwoHallsTestedPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    Utils.setPreferenceValue(mContext, "ddt_fail_times", "hall",
                        Utils.getPreferenceValue(mContext, "ddt_fail_times", "hall")
                            + 1);
                    result = 1;
                }
                listenerInterface.onDetectionComplete(result);
                break;
            // An unknown unit count returns -1 without calling onDetectionComplete, so the
            // listener stays registered and SensorDetection ends its wait by timeout.
            default:
                Log.w(TAG, "Wrong hall number ");
                result = -1;
                break;
        }
        // The run count and flag summary are stored on every branch, including the unknown count.
        Utils.updateTimesOfTestItem(BaseApplication.getAppContext(), "hall");
        Log.i(TAG, mHallResultString);
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "ddt_extra_string",
            "hall", mHallResultString);
        return result;
    }

    private boolean isOnePortOfOneHallPassed() {
        mHallResultString = "OnePort NOn:" + mIsLeftNorthOn + " NOff:"
            + mIsLeftNorthOff;
        // After one processed event either the on or the off flag is set, so this passes exactly
        // when the port count is one.
        if ((mHallPort == ONE_PORT) && (mIsLeftNorthOn || mIsLeftNorthOff)) {
            return true;
        }
        return false;
    }

    private boolean isTwoPortsOfOneHallPassed() {
        mHallResultString = "TwoPort NOn:" + mIsLeftNorthOn + " NOff:"
            + mIsLeftNorthOff + " SOn:" + mIsLeftSouthOn + " SOff:" + mIsLeftSouthOff;
        boolean isPortNum = (mHallPort == TWO_PORT);
        // After one event either a pole is on or both are off, so this is true and the port count
        // alone decides the outcome.
        boolean isNPolore = (mIsLeftNorthOn || mIsLeftSouthOn)
            || (mIsLeftNorthOff && mIsLeftSouthOff);

        if (isPortNum && (isNPolore)) {
            return true;
        }
        return false;
    }

    private boolean isTwoHallsTestedPassed() {
        mHallResultString = "TwoHall mIsLeftNorthOn:" + mIsLeftNorthOn + " mIsRightNorthOn:" + mIsRightNorthOn
                + " mIsLeftSouthOn:" + mIsLeftSouthOn + " mIsRightSouthOn:" + mIsRightSouthOn + " mIsLeftNorthOff:"
                + mIsLeftNorthOff + " mIsRightNorthOff:" + mIsRightNorthOff + " mIsLeftSouthOff:" + mIsLeftSouthOff
                + " mIsRightSouthOff:" + mIsRightSouthOff;

        // Any pole that is on passes at once; otherwise every pole must be off. After one event
        // one of these holds, so the method returns true.
        if (mIsLeftNorthOn) {
            return true;
        }

        if (mIsRightNorthOn) {
            return true;
        }

        if (mIsLeftSouthOn) {
            return true;
        }

        if (mIsRightSouthOn) {
            return true;
        }

        if (mIsLeftNorthOff && mIsRightNorthOff) {
            if (!mIsLeftSouthOff || !mIsRightSouthOff) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    private void getHallNum() {
        // Both counts are read fresh on every call rather than cached across runs.
        mHallNum = TestParameters.getItemValueInt("hallSensorNum");
        mHallPort = TestParameters.getItemValueInt("hallSensorPort");
    }

    @Override
    protected int getSensorType() {
        return SENSOR_TYPE_HALL;
    }
}
