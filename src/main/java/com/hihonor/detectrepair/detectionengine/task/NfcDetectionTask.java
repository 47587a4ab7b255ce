/*
 * Runs the NFC test asynchronously. asyncPerformDetection creates and initialises an NfcDetection
 * and starts it with this task as the listener. formDetectionRecord turns the boolean outcome into
 * a record, and finishTest hands the context back for teardown.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.nfc.NfcDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Locale;

/**
 * NFCdetection Task
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NfcDetectionTask extends AsyncDetectionTask {
    private NfcDetection mDetection;

    /**
     * Holds the outcome last given to formDetectionRecord; reset to false at each start.
     */
    private boolean mResult = false;


    public NfcDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mResult = false;
        mDetection = new NfcDetection(mContext, mDetectFlag);
        // init NFC detection
        mDetection.initTestNFC(false);

        // start NFC detection
        mDetection.startTestNFC(this);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean testResult) {
        Log.i("NfcDetectionTask",
                "nfc testResult: " + testResult);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (testResult) {
            resultRecord.setStatus(2);
            mResult = true;
        } else {
            resultRecord.setStatus(3);
            mResult = false;
            String remarks = mContext.getString(R.string.dt_remarks);
            // The not-supported text is a format pattern filled with 1 under the English locale,
            // so the number does not follow the device locale.
            String auto_fail_nfc_not_support = mContext.getString(R.string
                    .dt_auto_fail_nfc_not_support);
            resultRecord.addItem(String.format(Locale.ENGLISH, auto_fail_nfc_not_support, 1),
                    2);
            resultRecord.addItem(remarks, 3);
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        // Guards against finishTest running before asyncPerformDetection has created the
        // detection.
        if (mDetection != null) {
            mDetection.finishTestNFC(mContext);
        }
    }
}
