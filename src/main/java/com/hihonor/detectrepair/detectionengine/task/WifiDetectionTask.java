/*
 * Runs a Wi-Fi detection on the asynchronous task base and turns its outcome into a ResultRecord.
 * asyncPerformDetection builds a WifiDetection, initialises it and starts it with this task as its
 * callback. finishTest ends that detection, and getWaitTime gives the base class a 60000 ms wait.
 * On failure, formDetectionRecord fetches the fault ids stored under this task id from the
 * detect-result saver. It then uses two fixed id tables to pick a heavier, lighter or generic
 * failure message.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.wifi.WifiDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * wifi detection task
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class WifiDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "WifiDetectionTask";
    private static final String FAULT_LIGHT = "fault_light";
    private static final String FAULT_WEIGHT = "fault_weight";
    private WifiDetection mWifiDetection;
    /**
     * Fault ids that select the lighter failure message; they are consulted only when no id from
     * mFaultWeights is present.
     */
    private String[] mFaultLights = {"830001001",
            "830001026",
            "830001017",
            "830001006",
            "830001007",
            "830001009"};
    /**
     * Fault ids that select the heavier failure message; they are checked before mFaultLights, so
     * they take priority.
     */
    private String[] mFaultWeights = {"830001025",
            "830001021",
            "830001020"};

    public WifiDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // A pass only sets status 2; the fault lookup and the message items are added only on the
        // failure path, which sets status 3.
        if (result) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            String faultStatus = getFailedStatus();
            Log.i(TAG, "faultStatus: " + faultStatus);
            // The generic text stays when getFailedStatus returns the empty string, meaning no
            // stored fault ids or none that match either table.
            int failedResId = R.string.dt_auto_fail_wifi_o_new;
            if (FAULT_WEIGHT.equals(faultStatus)) {
                failedResId = R.string.dt_auto_fail_wifi_o_adv_weight;
            } else if (FAULT_LIGHT.equals(faultStatus)) {
                failedResId = R.string.dt_auto_fail_wifi_o_adv_light;
            }
            int remark = R.string.dt_remarks;
            resultRecord.addAutoItem(failedResId, 2);
            resultRecord.addAutoItem(remark, 3);
            resultRecord.addAutoItem(3, 4);
        }
        return resultRecord;
    }

    /**
     * Returns FAULT_WEIGHT, FAULT_LIGHT or "". For example, stored ids {"830001001", "830001025"}
     * match both tables, but the weight loop runs first, so the result is FAULT_WEIGHT. A null or
     * empty list returns "" before either loop.
     */
    private String getFailedStatus() {
        String faultStatus = "";
        List<String> faultIds = DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds(getTaskId());
        List<String> faultWeights = new ArrayList<>(Arrays.asList(mFaultWeights));
        List<String> faultLights = new ArrayList<>(Arrays.asList(mFaultLights));
        if (null == faultIds || faultIds.size() == 0) {
            return faultStatus;
        }
        for (String weightId : faultWeights) {
            if (faultIds.contains(weightId)) {
                return FAULT_WEIGHT;
            }
        }
        for (String lightId : faultLights) {
            if (faultIds.contains(lightId)) {
                return FAULT_LIGHT;
            }
        }
        return faultStatus;
    }

    @Override
    protected void finishTest() {
        // mWifiDetection is created only in asyncPerformDetection, so this check keeps finishTest
        // harmless if it runs before detection has started.
        if (null != mWifiDetection) {
            mWifiDetection.finishTestWifi(mContext);
        }
    }

    @Override
    protected long getWaitTime() {
        return 60000L;
    }

    @Override
    protected void asyncPerformDetection() {
        // The detection is initialised before it is started. Each run replaces any earlier
        // instance, so finishTest acts on the latest one.
        mWifiDetection = new WifiDetection(mContext, mDetectFlag);
        mWifiDetection.initTestWifi();
        mWifiDetection.startTestWifi(this);
    }
}
