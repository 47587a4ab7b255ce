/*
 * Counts the phone's SIM slots by reflectively calling getPhoneCount on the system
 * TelephonyManager through CompatUtils. It falls back to MSimTelephonyManager when that call
 * yields no Integer or throws UnsupportedOperationException.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;

/**
 * TelephonyUtil to get SimCount
 *
 */
public class TelephonyUtil {
    private static final String TAG = "TelephonyUtil";

    private static final String METHOD_NAME_PHONE_COUNT = "getPhoneCount";

    private TelephonyUtil() {
    }

    /**
     * to get sim count
     *
     * @param context context
     * @return simCount
     */
    public static int getSimCount(Context context) {
        int simCount = 0;
        // Returns 0 when there is no context or the telephony service is not a TelephonyManager,
        // so callers get zero slots rather than an error.
        if (context == null) {
            Log.d(TAG, "context is null");
            return simCount;
        }
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof TelephonyManager)) {
            Log.d(TAG, "Number of SIM cards not obtained");
            return simCount;
        }
        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        try {
            Object resultObj =
                    CompatUtils.invokeMethod(METHOD_NAME_PHONE_COUNT, telephonyManager, null);
            if (resultObj instanceof Integer) {
                simCount = (Integer) resultObj;
            } else {
                // Any result that is not an Integer, including null, falls back to the
                // MSimTelephonyManager count.
                simCount = MSimTelephonyManager.getDefault().getPhoneCount();
            }
        } catch (UnsupportedOperationException exception) {
            simCount = MSimTelephonyManager.getDefault().getPhoneCount();
        }
        return simCount;
    }
}
