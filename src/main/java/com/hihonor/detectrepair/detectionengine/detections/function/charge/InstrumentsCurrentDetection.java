/*
 * Runs the charging exception check for a stored context and detection flag. startCheck builds a
 * ChargingExceptionCheck with them without keeping the object, and it returns 0 on every path.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.charge;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * instruments start test
 *
 */
public class InstrumentsCurrentDetection {
    private static final String TAG = "InstrumentsCurrent";
    private Context mContext;
    private int mDetectFlag;

    /**
     * construct
     *
     * @param context    context
     * @param detectFlag detectFlag
     */
    public InstrumentsCurrentDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * start to check result
     *
     * @param type type
     * @return int result
     */
    public int startCheck(int type) {
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_CURRENT_CONTEXT_NULL");
            return 0;
        }
        // The check runs outside final test, and during final test only when type is 1; type 0
        // during final test skips it.
        if (!DetectHelper.isFinalTest() || type == 1) {
            Log.i(TAG, "ChargingExceptionCheck");
            new ChargingExceptionCheck(mContext, mDetectFlag);
        }
        return 0;
    }
}
