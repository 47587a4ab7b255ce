/*
 * Runs the GPS test on the thread that calls asyncPerformDetection. It prepares a Looper if that
 * thread has none, starts a GPSDetection with this task as the callback, then blocks in
 * Looper.loop. formDetectionRecord turns the boolean outcome into a record and, on failure,
 * converts the detection's repair ids into fault advice. finishTest and the two getters delegate
 * to the detection, returning or doing nothing while it is not yet created.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.gps.GPSDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.List;

/**
 * Detection task of GPS.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GpsDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "GpsDetectionTask";

    /**
     * Null until asyncPerformDetection runs. Every method that uses it checks for null first.
     */
    private GPSDetection mDetection;

    /**
     * Constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public GpsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.i(TAG, "taskId: " + taskId);
    }

    /**
     * get gps satellite signal state result.
     *
     * @return test result
     */
    public boolean getSatellite() {
        // Returns false both before the test starts and when the detection reports no satellite
        // signal.
        if (mDetection == null) {
            return false;
        }
        return mDetection.getSatellite();
    }

    /**
     * get gps NFF test result.
     *
     * @return NFF test result
     */
    public boolean getTestGPSNFFResult() {
        if (mDetection == null) {
            return false;
        }
        return mDetection.getTestGPSNFFResult();
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (result) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            // On failure the record gets three auto items: the GPS fail string with 2, the remarks
            // string with 3, and the raw pair (3, 4).
            int name = R.string.dt_remarks;
            int id = R.string.dt_auto_fail_gps;
            resultRecord.addAutoItem(id,
                    2);
            resultRecord
                    .addAutoItem(name, 3);
            resultRecord.addAutoItem(3, 4);

            // When detection never started, the failed record still has its items but no fault
            // advice is saved.
            if (mDetection == null) {
                return resultRecord;
            }
            List<String> ids = mDetection.getGPSRepairIds();
            // The three ids are tested independently, so one failure can file advice 831001002,
            // 831001003 and 831001005 all together.
            if (!ids.isEmpty()) {
                if (ids.contains("REPAIR_SETTING_GPS_SWITCH_ON")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(
                                    "gps", "831001002", "531001002", 1);
                }
                if (ids.contains("REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(
                                    "gps", "831001003", "531001003", 3);
                }
                if (ids.contains("REPAIR_SETTING_WLAN_SCAN_SWITCH_ON")) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(
                                    "gps", "831001005", "531001005", 3);
                }
            }
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        if (mDetection == null) {
            return;
        }
        mDetection.finishTestGPS(mContext);
    }

    @Override
    protected void asyncPerformDetection() {
        // Looper.prepare throws if the thread already has a looper, so it is called only when
        // myLooper is null.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mDetection = new GPSDetection(mContext, mDetectFlag);
        mDetection.initTestGPS(false);
        mDetection.startTestGPS(this);
        // Blocks this thread, running the looper's message loop, until the looper quits. Code
        // placed after it would not run before then.
        Looper.loop();
    }
}
