/*
 * Turns mobile data on for a remote repair request after three checks: the telephony service
 * exists, PlatformUtils.isDraPlatform is false, and a SIM is present. State 1 enables data, first
 * switching airplane mode off when the display action is 1. State 0 only reports success when the
 * display action is also 0. Results are either the string "true" or a JSON fail or unsupport code,
 * and MobilePreProcessor handles preprocessing.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.MobilePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class DataConnTask extends RepairTask {
    /**
     * Mode value passed to Utils.setAirPlaneMode to switch airplane mode off; DataRoamingTask uses
     * it too.
     */
    public static final int AITPLANE_MODE_DISABLED = 0;

    private static final String TAG = DataConnTask.class.getSimpleName();

    private TelephonyManager mTelephonyManager;

    public DataConnTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new MobilePreProcessor(data, context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected String performRepairTaskResult() {
        // The instanceof guard leaves the field null when the service is missing or of another
        // type, and the next check turns that into a fail result.
        if (mContext.getSystemService(Context.TELEPHONY_SERVICE) instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mTelephonyManager == null) {
            // Checked before the platform and SIM checks, so a missing telephony service reports
            // fail rather than unsupport.
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        // 没插卡不支持修复
        if (!hasSimCard()) {
            Log.i(TAG, "No sim card installed");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104203000");
        }
        if (mData.getState() == 1) {
            if (mData.getDisplayAction() == 1) {
                // 关闭飞行模式
                Utils.setAirPlaneMode(mContext, DataConnTask.AITPLANE_MODE_DISABLED);
            }
            // The enable call's outcome is not read back; reaching the end of the method always
            // returns "true".
            mTelephonyManager.setDataEnabled(true);
        } else if (mData.getState() == 0) {
            if (mData.getDisplayAction() == 0) {
                return String.valueOf(true);
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
            }
        } else {
            // Any state other than 0 or 1 is only logged and falls through to return "true".
            Log.e(TAG, "repair state error");
        }
        return String.valueOf(true);
    }

    /**
     * Only UNKNOWN and ABSENT count as no card; every other SIM state, such as PIN required or
     * ready, counts as inserted.
     */
    private boolean hasSimCard() {
        int simState = mTelephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
            default:
                return true;
        }
    }
}
