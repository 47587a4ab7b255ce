/*
 * Decides whether a remote repair task may run on the device by returning either the SUPPORT
 * marker or a fail/unsupport JSON string built by RepairResultToJsonUtil. Callers use preProcess,
 * which validates the shared data and context fields and then delegates to subPreProcess.
 * Subclasses override that hook to pick which protected checks apply (super power saving, airplane
 * mode, mobile network) and in which order. The base hook returns SUPPORT, so a plain instance
 * passes every task whose fields are non-null.
 */
package com.hihonor.remoterepair.repair.preprocess;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.os.SystemPropertiesEx;

/*
 * 修复任务预处理基类
 *
 */
public class RepairTaskPreProcessor {
    private static final String TAG = "RepairTaskPreProcessor";
    /**
     * Value of the global airplane_mode_on setting when airplane mode is enabled.
     */
    private static final int AIR_MODE_ON = 1;
    private static final int SWITCH_MODE_OFF = 0;
    /**
     * Marker returned for a passing check; callers compare results to it with equals, since any
     * other value is a JSON error string.
     */
    public static final String SUPPORT = "SUPPORT";

    protected RemoteRepairData mData;
    protected Context mContext;

    public RepairTaskPreProcessor(@NonNull RemoteRepairData data, @NonNull Context context) {
        mData = data;
        mContext = context;
    }

    /**
     * 修复任务预处理
     *
     * @return 预处理结果
     */
    public String preProcess() {
        // The data check comes first, so a task with both fields null reports the data failure
        // rather than the context one.
        if (mData == null) {
            String errorCode = "199202000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", errorCode);
        }

        if (mContext == null) {
            String errorCode = "199201000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", errorCode);
        }
        return subPreProcess();
    }

    /**
     * 子类预处理
     *
     * @return 预处理结果
     */
    protected String subPreProcess() {
        return SUPPORT;
    }

    /*
     * 超级省电模式预处理
     *
     * @return 预处理结果
     */
    protected String superSavePreProcess() {
        // The property is read before the repair-name exemption and defaults to false when unset,
        // which counts as mode off.
        boolean isSupperSave = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        String repairName = ParseRepairTask.getInstances().getFieldName(mData.getRepairId());
        // This repair is exempt and returns SUPPORT even while super power saving is on.
        if ("REPAIR_SETTING_NAVIDOCK_SWITCH".equals(repairName)) {
            return SUPPORT;
        }
        if (isSupperSave) {
            Log.w(TAG, "superSave mode not support: 103201000");
            String errorCode = "103201000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", errorCode);
        }
        return SUPPORT;
    }

    /*
     * 飞行模式预处理
     *
     * @return 预处理结果
     */
    protected String airModePreProcess() {
        // With a null context these defaults stand: setRadio stays empty and airplane mode reads
        // as off, so the Bluetooth and NFC types pass and others return SUPPORT.
        String setRadio = "";
        int airModeOn = SWITCH_MODE_OFF;
        if (mContext != null) {
            setRadio = Settings.System.getString(mContext.getContentResolver(),
                    "airplane_mode_toggleable_radios");
            airModeOn = Settings.Global.getInt(mContext.getContentResolver(),
                    "airplane_mode_on", SWITCH_MODE_OFF);
        }

        // 蓝牙开关在飞行模式下优先处理
        if (mData.getType() == RemoteRepairData.TYPE_BLUETOOTH) {
            // A missing toggleable-radio setting makes Bluetooth unsupported whether or not
            // airplane mode is on.
            if (setRadio == null) {
                String errorCodeNumber = "104201000";
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("unsupport", errorCodeNumber);
            }
            // The match is a substring test. Example: airplane mode on with radios
            // "bluetooth,wifi" passes here, while the same state fails the NFC branch below.
            if (airModeOn == AIR_MODE_ON && !setRadio.contains("bluetooth")) {
                Log.w(TAG, "bluetooth airMode not support:104201000");
                String errorCodeNumber = "104201000";
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("unsupport", errorCodeNumber);
            }
            return SUPPORT;
        }

        // NFC开关在飞行模式下优先处理
        if (mData.getType() == RemoteRepairData.TYPE_NFC_ENABLED) {
            if (setRadio == null) {
                String errorCodeNumber = "104201000";
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("unsupport", errorCodeNumber);
            }
            if (airModeOn == AIR_MODE_ON && !setRadio.contains("nfc")) {
                Log.w(TAG, "radio nfc airMode not support:104201000");
                String errorCodeNumber = "104201000";
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("unsupport", errorCodeNumber);
            }
            return SUPPORT;
        }

        // Every other repair type is refused while airplane mode is on, regardless of the radio
        // setting.
        if (airModeOn == AIR_MODE_ON) {
            Log.w(TAG, "airMode not support:104201000");
            String errorCode = "104201000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", errorCode);
        }
        return SUPPORT;
    }

    /*
     * 移动网络预处理
     *
     * @return 预处理结果
     */
    protected String mobileSkyPreProcess() {
        if (PlatformUtils.isDraPlatform()) {
            String errorCode = "199207000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", errorCode);
        }
        // Starts true so that when the telephony lookup throws a linkage error the check falls
        // through to unsupported.
        boolean isEnabled = true;
        try {
            isEnabled = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "judge is VSim enabled error.");
        }
        if (isEnabled) {
            Log.w(TAG, "mobileSky mode not support:  199201000");
            String errorCode = "104206000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", errorCode);
        }
        return SUPPORT;
    }
}
