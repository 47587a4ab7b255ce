/*
 * Starts a caller-chosen activity for a fixed set of nine item numbers, passing the number in a
 * bundle under the key "STRING_ID". Any other number starts nothing, and the returned flag tells
 * the caller whether a launch happened.
 */
package com.hihonor.hwdetectrepair.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * This class is now used for startFixAdvices.
 *
 */
public class FixAdvicesUtils {
    private static final String TAG = "FixAdvicesUtils";

    // network problem
    public static final String NETWORK = "804002007";

    public static final String NETWORK_SIM1 = "804002021";

    public static final String NETWORK_SIM2 = "804002026";

    // call phone problem
    public static final String CALL_PHONE = "804003007";

    public static final String CALL_PHONE_SIM1 = "804003020";

    public static final String CALL_PHONE_SIM2 = "804003024";

    // charging problem
    public static final String BATTERY_PERFORMANCE = "820002019";

    public static final String BATTERY_EXCEPT = "820002020";

    // audio problem
    public static final String AUDIO = "804003008";

    /**
     * startFixAdvicesActivity.
     *
     * @param activityContext context.
     * @param cls             activity class to start.
     * @param itemNum       itemNumber.
     * @return boolean
     */
    public boolean startFixAdvicesActivity(Context activityContext, Class cls, @NonNull String itemNum) {
        // Becomes true only after startActivity returns normally; an unlisted item number or an
        // ActivityNotFoundException leaves it false.
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(activityContext, cls);
            Bundle bundle = new Bundle();
            // itemNum must be non-null, because switching on a null String throws
            // NullPointerException, which is not caught here.
            switch (itemNum) {
                case CALL_PHONE:
                case CALL_PHONE_SIM1:
                case CALL_PHONE_SIM2:
                case NETWORK:
                case NETWORK_SIM1:
                case NETWORK_SIM2:
                case BATTERY_PERFORMANCE:
                case BATTERY_EXCEPT:
                case AUDIO:
                    bundle.putString(
                            "STRING_ID", itemNum);
                    intent.putExtras(bundle);
                    // The intent is created before the switch, but only the listed numbers reach
                    // startActivity.
                    activityContext.startActivity(intent);
                    isSuccess = true;
                    break;
                default:
                    // Unlisted numbers are only logged, and the method returns false.
                    Log.i(TAG, "startFixAdvicesActivity: ");
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
        return isSuccess;
    }
}
