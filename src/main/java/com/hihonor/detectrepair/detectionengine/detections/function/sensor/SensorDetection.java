/*
 * Turns asynchronous sensor callbacks into one blocking check. startCheck registers a listener
 * through SensorManagerDelegate and waits up to five seconds on mHookLock. On the sensor thread,
 * each event of the matching type goes to the subclass's checkSensor. When the subclass calls
 * onDetectionComplete, the result is stored, the listener is unregistered and the waiting thread
 * is woken. Subclasses supply the sensor type, a support check, event judging and result saving.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * sensor detection superclass
 *
 */
public abstract class SensorDetection {
    private static final long WAIT_HOOK_TIME_OUT = 5000L;

    /**
     * Holds -1 until a completion callback sets it, and is never reset between calls, so a later
     * startCheck on the same object starts from the previous outcome.
     */
    protected int mResult = -1;

    protected Context mContext;

    protected int mDetectFlag;

    private final Object mHookLock = new Object();

    /**
     * Set false outside the lock by startCheck and true under the lock by releaseHook; volatile
     * makes the unlocked write visible across threads.
     */
    private volatile boolean mHookReleased;

    private static final String TAG = "SensorDetection";

    private SensorEventListener mEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "sensor changed at : " + event.sensor.getType());
            // Events of any other type are ignored.
            if (event.sensor.getType() == getSensorType()) {
                // A new completion callback is built for every event, so a subclass that completes
                // on several events runs the unregister and release steps each time.
                checkSensor(event, new SensorDetectionListenerInterface() {
                    @Override
                    public void onDetectionComplete(int result) {
                        // Stored before releaseHook, so the woken thread reads the final value.
                        SensorDetection.this.mResult = result;
                        SensorManagerDelegate.getInstance()
                                .unregisterListener(getSensorType(),
                                        mEventListener);
                        releaseHook();
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorDetection(Context context, int flag) {
        mContext = context;
        mDetectFlag = flag;
    }

    /**
     * check the sensor for abnormal
     *
     * @param mContext context used to check sensor support
     * @return result
     */
    public int startCheck(Context mContext) {
        // On an unsupported device, the current mResult (-1 on a fresh object) is recorded and
        // returned without registering a listener.
        if (!checkAccessibility(mContext)) {
            Log.w(TAG, "phone does not support gravity sensor, stop detection");
            setTestResult(mResult);
            return mResult;
        }

        // Cleared before registering, because a callback may arrive as soon as registration
        // succeeds; clearing afterwards could erase that release and force a timeout.
        mHookReleased = false;
        if (!SensorManagerDelegate.getInstance().isRegisterSensorListener(getSensorType(),
                mEventListener)) {
            // A failed registration counts as a failed check with result 1.
            mResult = 1;
            setTestResult(mResult);
            return mResult;
        }

        if (!hookThread()) {
            Log.e(TAG, "waiting sensor callback timeout, detection failed");
            SensorManagerDelegate.getInstance().unregisterListener(getSensorType(), mEventListener);
            // With mDetectFlag 0, the timeout is returned as 1 but nothing is recorded.
            if (mDetectFlag != 0) {
                setTestResult(1);
            }
            return 1;
        }
        return mResult;
    }

    protected abstract void setTestResult(int result);

    protected abstract int getSensorType();

    protected abstract boolean checkAccessibility(Context context);

    protected abstract void checkSensor(SensorEvent event,
            SensorDetectionListenerInterface result);

    /**
     * Without a release, a timeout is inferred from elapsed time, so an interrupt or a wakeup
     * close to the limit is judged by the clock alone. A release sent before wait starts is kept,
     * and the method then returns without waiting.
     */
    private boolean hookThread() {
        boolean result = true;
        synchronized (mHookLock) {
            long start = System.currentTimeMillis();
            try {
                if (!mHookReleased) {
                    mHookLock.wait(WAIT_HOOK_TIME_OUT);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "thread interrupted");
            }
            // Example: a release after 1200 ms gives true; no release and a wakeup at 5003 ms
            // gives false; an interrupt at 300 ms without a release gives true.
            result = mHookReleased || (System.currentTimeMillis() - start) < WAIT_HOOK_TIME_OUT;
        }
        return result;
    }

    private void releaseHook() {
        // Setting the flag under the same lock as the wait means a release either lands before the
        // flag check or wakes the waiter, and is never lost in between.
        synchronized (mHookLock) {
            mHookReleased = true;
            mHookLock.notifyAll();
        }
    }
}
