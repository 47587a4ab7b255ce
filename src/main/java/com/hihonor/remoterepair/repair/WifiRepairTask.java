/*
 * Switches Wi‑Fi on or off with WifiManager.setWifiEnabled according to the task state. It returns
 * "true" on success and JSON fail or unsupport results otherwise. The checks run in a fixed order:
 * the service is available, the platform is not the one flagged by isDraPlatform, and then the
 * state is valid.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.AirModePreProcessor;
import com.hihonor.remoterepair.repairutil.DisplayFilter;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Wifi
 *
 */
public class WifiRepairTask extends RepairTask {
    private static final String TAG = WifiRepairTask.class.getSimpleName();

    private static final int STATE_SWITCH_ON = 1;
    private static final int STATE_SWITCH_OFF = 0;

    /**
     * 构造函数
     */
    public WifiRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new AirModePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // The instanceof test guards the cast; a null or foreign service object gives null and an
        // unsupport result.
        WifiManager manager = mContext.getSystemService(Context.WIFI_SERVICE) instanceof WifiManager ?
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE) : null;
        if (manager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }

        // The platform check comes before any state change, so no Wi‑Fi toggle happens on that
        // platform.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }

        return performWifiRepairResult(manager);
    }

    private String performWifiRepairResult(WifiManager manager) {
        boolean result = false;
        if (mData.getState() == STATE_SWITCH_ON) {
            result = manager.setWifiEnabled(true);
        } else if (mData.getState() == STATE_SWITCH_OFF) {
            // Switching off proceeds only for repair type "RemoteDiagnosticType". Other types get
            // unsupport: 104201000 when display action is 0 and DisplayFilter reports airplane
            // mode, else 199202000.
            if (!"RemoteDiagnosticType".equals(mData.getRepairType())) {
                if (mData.getDisplayAction() == 0 && DisplayFilter.isAirMode(mContext)) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104201000");
                }
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199202000");
            }
            result = manager.setWifiEnabled(false);
        } else {
            // A state other than 0 or 1 leaves result false and ends in the fail JSON below.
            Log.e(TAG, "repair state error");
        }
        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }

        // Only reached with result true, so this always yields "true".
        return String.valueOf(result);
    }
}
