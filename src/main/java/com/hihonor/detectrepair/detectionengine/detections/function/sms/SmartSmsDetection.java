/*
 * Runs a smart SMS check only when the detect flag is 1; any other flag stops it at once. On
 * builds that fail Utils.isChinaVersion it reports result 0 with no faults. Otherwise it records a
 * repairable fault when the inherited default SMS app check fails, and another fault when neither
 * plugin package is installed. Both faults are saved before a single updateResult(0), so the
 * result code stays 0 even when faults are recorded.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * 获取智能短信详细信息
 *
 */
public class SmartSmsDetection extends SmsDetection {
    private static final String TAG = "SmartSmsDetection";
    private static final String FAULT_ID_SUPPORT_SMART_SMS = "849003007";
    private static final String ADVICE_ID_SUPPORT_SMART_SMS = "549003007";
    private static final String FAULT_ID_DEFAULT_SMS_APP = "849003006";
    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003006";
    private static final String REPAIR_ID_DEFAULT_SMS_APP = "REPAIR_SETTING_DEFAULT_APPS_MMS";
    private static final String THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME = "com.xy.smartmmsplugin.remote";
    private static final String HW_SMART_SMS_PLUGIN_PACKAGE_NAME = "com.huawei.hbm";

    /**
     * Only set here. The parent's field of the same name is private and separate, so the checks
     * run from this class never change it.
     */
    private boolean mIsDetectSuccess = true;

    public SmartSmsDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "SMART_SMS";
    }

    /**
     * 是否详细检测成功
     */
    public boolean getDetectResult() {
        return this.mIsDetectSuccess;
    }

    /**
     * 智能短信详细检测信息
     */
    public void startDetection() {
        // Any other flag logs a warning and returns without calling updateResult.
        if (mDetectFlag != 1) {
            Log.w(TAG, "current detection is not remote detection");
            return;
        }
        if (!Utils.isChinaVersion()) {
            Log.i(TAG, "The phone is not china version");
            updateResult(0);
            return;
        }
        if (!isDefaultSmsApp()) {
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP,
                    3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_ID_DEFAULT_SMS_APP,
                    3);
        }

        boolean supportXmSmartSms = Utils.isAppInstalled(mContext, THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME);
        boolean supportHwSmartSms = Utils.isAppInstalled(mContext, HW_SMART_SMS_PLUGIN_PACKAGE_NAME);
        // A fault is raised only when both installed-package lookups fail; either plugin alone is
        // enough.
        if (!(supportXmSmartSms || supportHwSmartSms)) {
            saveFaultAndAdvice(FAULT_ID_SUPPORT_SMART_SMS, ADVICE_ID_SUPPORT_SMART_SMS,
                    3);
        }
        updateResult(0);
    }
}
