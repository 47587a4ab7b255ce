/*
 * Handles location repairs only on devices that report the GPS feature; otherwise, or when no
 * PackageManager is available, it returns unsupported. For the location service type it writes
 * Settings.Secure.LOCATION_MODE from the requested state and returns "true" on success. The GPS
 * mode type is always unsupported. Any other type, like a failed write, reaches the fail JSON at
 * the end.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class LocationServiceTask extends RepairTask {
    private static final String TAG = "LocationServiceTask";
    private static final int STATE_SWITCH_OFF = 0;

    private static final int STATE_SWITCH_ON = 1;

    private static final int STATE_HIGH_ACCURACY = 0;

    private static final int STATE_BATTERY_SAVING = 1;

    private static final int STATE_SENSORS_ONLY = 2;

    public LocationServiceTask(@NonNull Context context, @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new RepairTaskPreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        PackageManager pm = mContext.getPackageManager();
        // pm is null-checked before use; a device without the GPS feature gets unsupported with
        // code 199207000 whatever the type.
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            boolean isRepaired;
            int type = mData.getType();
            switch (type) {
                case RemoteRepairData.LOCATION_SERVICE_TYPE:
                    isRepaired = setLocationService();
                    break;
                // The GPS mode type is always unsupported, even with GPS present.
                case RemoteRepairData.TYPE_REPAIR_SETTING_GPS_MODE:
                    return RepairResultToJsonUtil
                            .writeFailOrUnsupportResultToJson("unsupport", "199207000");
                // No break is needed because default is the last label, so control leaves the
                // switch with isRepaired false.
                default:
                    Log.i(TAG, "default repair");
                    isRepaired = false;
            }
            // Only success returns here; false falls through to the shared fail return with code
            // 199201000.
            if (isRepaired) {
                return String.valueOf(isRepaired);
            }
        } else {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
    }

    private boolean setLocationService() {
        boolean isSetGps;
        // State 0 turns location off and state 1 selects high accuracy; for example, state 2 is
        // logged and reported as a failed write.
        if (mData.getState() == 0) {
            isSetGps = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        } else if (mData.getState() == 1) {
            isSetGps = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            Log.e(TAG, "repair value error");
            isSetGps =  false;
        }
        return isSetGps;
    }



    /**
     * STATE_HIGH_ACCURACY 高精度
     * STATE_BATTERY_SAVING 省电
     * STATE_SENSORS_ONLY 仅设备
     */
    private boolean setGpsMode(int state) {
        // Modes are numbered differently from setLocationService: here 0 is high accuracy, 1
        // battery saving and 2 sensors only, and any other value logs and returns false.
        boolean isSetGpsMode = false;
        if (state == STATE_HIGH_ACCURACY) {
            isSetGpsMode = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else if (state == STATE_BATTERY_SAVING) {
            isSetGpsMode = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        } else if (state == STATE_SENSORS_ONLY) {
            isSetGpsMode = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        } else {
            Log.i(TAG, "repair value error");
        }
        return isSetGpsMode;
    }
}
