/*
 * Applies one remote SIM settings repair, chosen by the repair data's type: the dual-SIM 4G
 * capability, a reset of APNs to default, whether the power button ends a call, or the VoLTE HD
 * call (IMS) switch. performRepairTaskResult caches the TelephonyManager and returns an
 * unsupported JSON on DRA platforms; otherwise it dispatches through getStringOfRepairResult to
 * one branch method. Each branch either returns an unsupported JSON from a capability check or a
 * "true"/"false" string, and "false" is then turned into a fail JSON. The APN branch instead
 * builds a per-SIM JSON from the success and fail buffers. Vendor telephony calls are wrapped so
 * that a missing class or method becomes a logged default value.
 */
package com.hihonor.remoterepair.repair;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.hihonor.remoterepair.repairutil.SimCardUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;

import java.util.List;

/**
 * class for sim settings
 *
 */
public class SimSettingsTask extends RepairTask {
    private static final String TAG = SettingRepairTask.class.getSimpleName();

    /**
     * Restore URI used per subscription; resetApnToDefault appends a subscription id to it.
     */
    private static final String URL_RESTORE_APN_USING_SUB_ID_VALUE = "content://telephony/carriers/restore/subId";

    /**
     * Generic restore URI, used when the device is not multi-SIM or when the property read into
     * mtkPlatform is true.
     */
    private static final String DEFAULT_APN_URI_VALUE = "content://telephony/carriers/restore";

    /**
     * Written by setDouble4G as "1" or "0" and then read back to check that the write took effect.
     */
    private static final String PROPERTY_DUAL_LTE_CAP = "persist.radio.dualltecap";

    /**
     * Boolean system property; when true, the per-subscription APN URI is not used.
     */
    private static final String APN_SETTING_CONDITION = "ro.config.mtk_platform_apn";

    private static final int SIM_1 = 0;

    private static final int SIM_2 = 1;


    private static final int DEFAULT_BUFFER_SIZE = 64;

    /**
     * Default used when reading the property back, so a missing property matches neither "1" nor
     * "0" and the check fails.
     */
    private static final int STATE_SWITCH_FAILED = -1;

    private static final int STATE_SWITCH_OFF = 0;

    private static final int STATE_SWITCH_ON = 1;

    /**
     * power button behavior 1
     */
    private static final int INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF = 1;

    /**
     * power button behavior 2
     */
    private static final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;

    /**
     * ability off state 0
     */
    private static final int ABILITY_OFF = 0;

    /**
     * ability on state 1
     */
    private static final int ABILITY_ON = 1;

    /**
     * empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * delete apn success condition
     */
    private static final int DELETE_SUCCESS_CODE = 1;

    /**
     * Built up across the loop in resetApnToDefault as comma-separated entries, then passed to
     * generateToJson.
     */
    private StringBuffer mFailBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mSuccessBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mUnsupportBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private final ParseRepairTask mParseRepairTask = ParseRepairTask.getInstances();

    /**
     * Set at the start of performRepairTaskResult and stays null if the service is not a
     * TelephonyManager; resetApnToDefault uses it for the multi-SIM check.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * constructor
     *
     * @param context context
     * @param data    remote repair data
     */
    public SimSettingsTask(Context context, RemoteRepairData data) {
        super(context, data);

        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Looked up before any branch runs, so resetApnToDefault can rely on it.
        Object obj = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) obj;
        }
        String finalRet;
        // On DRA platforms no repair runs and the whole task reports unsupported with code
        // 199207000.
        if (PlatformUtils.isDraPlatform()) {
            finalRet = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        } else {
            String ret = getStringOfRepairResult();
            finalRet = String.valueOf(false).equals(ret)
                    ? RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000")
                    : ret;
        }
        return finalRet;
    }

    private String getStringOfRepairResult() {
        String repairResult;
        // The four SIM setting types select the repair; any other type yields a fail JSON with code
        // 199202000.
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_SETTING_DUAL_SIM_4G_SWITCH:
                repairResult = repairSettingDualSimSwitch();
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_RESET_TO_DEFAULT_APN:
                repairResult = repairSettingResetToDefaultApn();
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH:
                repairResult = repairSettingPowerButtonEndsCallSwitch();
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH:
                repairResult = repairSettingVltHdCallsSwitch();
                break;
            default:
                repairResult = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199202000");
                break;
        }
        // A branch that returns String.valueOf(false) becomes a fail JSON with code 199201000;
        // "true" and JSON strings pass through unchanged.
        repairResult = String.valueOf(false).equals(repairResult)
                ? RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail", "199201000")
                : repairResult;
        return repairResult;
    }

    private String repairSettingDualSimSwitch() {
        return SimCardUtils.isSupportDouble4G(mContext)
                ? String.valueOf(setDouble4G())
                : returnUnsupportString("199207000");
    }

    private String repairSettingResetToDefaultApn() {
        return SimCardUtil.isSupportApnResetToDefault(mContext, mData)
                ? resetApnToDefault()
                : returnUnsupportString("199207000");
    }

    private String repairSettingPowerButtonEndsCallSwitch() {
        // Unsupported only when neither slot 0 nor slot 1 has an enabled card; one enabled card is
        // enough to go on.
        if (!SimCardUtils.isSimCardEnable(mContext, SIM_1)
                && !SimCardUtils.isSimCardEnable(mContext, SIM_2)) {
            return returnUnsupportString("104203000");
        }
        return String.valueOf(isSetValueSuccess());
    }

    private String repairSettingVltHdCallsSwitch() {
        return SimCardUtil.isSupportVolteHd(mContext)
                ? String.valueOf(settingVoLteHdCalls())
                : returnUnsupportString("199207000");
    }

    /**
     * Writes the requested state into the dual LTE property, then reads it back, and succeeds only
     * if the read value equals the request. Example: state 1 with default 4G slot 0 gives
     * notDefSlotId 1; the property is set to "1" and read as "1", so the method returns true and
     * slot 1 gets ABILITY_ON. The LTE ability call does not affect the returned value.
     */
    private boolean setDouble4G() {
        int state = mData.getState();
        int defSlotId = getDefault4gSlotId();
        // Any default slot other than 1, including -1 from a failed lookup, maps the other slot to
        // 1.
        int notDefSlotId = defSlotId == 1 ? 0 : 1;
        boolean ret = false;
        if (state == STATE_SWITCH_ON) {
            SystemPropertiesEx.set(PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_ON));
        } else if (state == STATE_SWITCH_OFF) {
            SystemPropertiesEx.set(PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_OFF));
        } else {
            // With a state other than 0 or 1 nothing is written, and ret stays false below.
            Log.e(TAG, "repair data state error");
        }
        String propertyResult = SystemPropertiesEx.get(
                PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_FAILED));
        if (state == STATE_SWITCH_ON) {
            ret = String.valueOf(STATE_SWITCH_ON).equals(propertyResult);
            setLteServiceAbility(notDefSlotId, ABILITY_ON);
        } else if (state == STATE_SWITCH_OFF) {
            ret = String.valueOf(STATE_SWITCH_OFF).equals(propertyResult);
            setLteServiceAbility(notDefSlotId, ABILITY_OFF);
        } else {
            Log.e(TAG, "check result error");
        }
        return ret;
    }

    /**
     * State 1 stores the hang-up behaviour (2); every other state stores screen-off (1). The
     * result is putInt's own success flag.
     */
    private boolean isSetValueSuccess() {
        Context context = mContext;
        if (mContext == null) {
            return false;
        }
        boolean value = false;
        if (mData.getState() == 1) {
            value = Settings.Secure.putInt(context.getContentResolver(),
                    "incall_power_button_behavior", INCALL_POWER_BUTTON_BEHAVIOR_HANGUP);
        } else {
            value = Settings.Secure.putInt(context.getContentResolver(),
                    "incall_power_button_behavior", INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF);
        }
        return value;
    }

    /**
     * Reset APN to initial status
     *
     * @return processed result
     */
    private String resetApnToDefault() {
        // The loop handles each associated item ("SIM1"/"SIM2", case-insensitive). Each active
        // card gets one restore delete; each inactive or failed card adds "name:199201000" to the
        // fail list.
        Uri apnSubIdUri = Uri.parse(URL_RESTORE_APN_USING_SUB_ID_VALUE);
        ContentResolver resolver = mContext.getContentResolver();
        // Declared outside the loop, so an unrecognised name reuses the previous item's slot, or
        // SIM_1 for the first item.
        int pos = 0;
        List<String> simNameList = mData.getAssociatedItems();
        for (String simName : simNameList) {
            if ("SIM1".equalsIgnoreCase(simName)) {
                pos = SIM_1;
            } else if ("SIM2".equalsIgnoreCase(simName)) {
                pos = SIM_2;
            } else {
                Log.e(TAG, "repair value error");
            }
            // getSimSubState returns -1 when the vendor API is missing, which sends the item to
            // the fail list.
            int state = getSimSubState(pos);
            // sub state 1 means the card is active
            if (state == 1) {
                Uri deleteApnUri = Uri.parse(DEFAULT_APN_URI_VALUE);
                boolean mtkPlatform = SystemPropertiesEx.getBoolean(APN_SETTING_CONDITION, false);
                if (TelephonyManagerEx.isMultiSimEnabled(mTelephonyManager)
                        && !mtkPlatform) {
                    deleteApnUri = ContentUris.withAppendedId(
                            apnSubIdUri, getSubIdBySlotId(pos));
                } else {
                    Log.e(TAG, "multiSimEnabled and apnstate error");
                }

                int deletedRecord = resolver.delete(deleteApnUri, null, null);
                // Only exactly one deleted row counts as success; 0 or several rows put the item
                // in the fail list.
                if (deletedRecord == DELETE_SUCCESS_CODE) {
                    mSuccessBuffer.append(simName).append(",");
                } else {
                    mFailBuffer.append(simName).append(":").append("199201000").append(",");
                }
            } else {
                mFailBuffer.append(simName).append(":").append("199201000").append(",");
            }
        }
        // Drops the trailing comma, e.g. "SIM1,SIM2," becomes "SIM1,SIM2" and "SIM2:199201000,"
        // becomes "SIM2:199201000".
        if (mSuccessBuffer.lastIndexOf(",") > 0) {
            mSuccessBuffer.deleteCharAt(mSuccessBuffer.lastIndexOf(","));
        }
        if (mFailBuffer.lastIndexOf(",") > 0) {
            mFailBuffer.deleteCharAt(mFailBuffer.lastIndexOf(","));
        }
        return RepairResultToJsonUtil.generateToJson(mFailBuffer.toString(), mSuccessBuffer
                .toString(), mUnsupportBuffer.toString());
    }

    /**
     * get sub id by sim slot index
     *
     * @param slotId slot index
     * @return sub id
     */
    public static int getSubIdBySlotId(int slotId) {
        int[] subIds;
        try {
            subIds = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub id array error.");
            subIds = null;
        }
        // Falls back to the slot index itself when NullUtil.isNull reports the array or the vendor
        // class is missing; otherwise uses the first subscription id of the slot.
        return NullUtil.isNull(subIds) ? slotId : subIds[0];
    }

    /**
     * Sets the IMS switch on the default 4G slot, then reads it back. ON succeeds if the switch
     * reads true, and OFF succeeds if it reads false. Any other state, or a missing vendor API,
     * returns false.
     */
    private boolean settingVoLteHdCalls() {
        boolean ret = false;
        int state = mData.getState();
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            int default4gSlotId = hwTelephonyManager.getDefault4GSlotId();
            if (state == STATE_SWITCH_ON) {
                hwTelephonyManager.setImsSwitch(default4gSlotId, true);
            } else if (state == STATE_SWITCH_OFF) {
                hwTelephonyManager.setImsSwitch(default4gSlotId, false);
            } else {
                Log.e(TAG, "repair data state error");
            }
            if (state == STATE_SWITCH_ON) {
                ret = hwTelephonyManager.getImsSwitch(default4gSlotId);
            } else if (state == STATE_SWITCH_OFF) {
                ret = !hwTelephonyManager.getImsSwitch(default4gSlotId);
            } else {
                Log.e(TAG, "check result error");
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        return ret;
    }

    /**
     * Wraps a reason code in the unsupported-result JSON shared by the branch methods.
     */
    private String returnUnsupportString(String reasonCode) {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", reasonCode);
    }


    /**
     * Returns -1 when the vendor API is missing; callers treat only 1 as an active card.
     */
    private int getSimSubState(int slotId) {
        int simSubState;
        try {
            simSubState = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim sub state error.");
            simSubState = -1;
        }
        return simSubState;
    }

    /**
     * Returns -1 when the vendor API is missing; setDouble4G then targets slot 1 as the
     * non-default slot.
     */
    private int getDefault4gSlotId() {
        int defaultSlotId;
        try {
            defaultSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default 4G slot id error.");
            defaultSlotId = -1;
        }
        return defaultSlotId;
    }

    /**
     * Failures are only logged, so setDouble4G's result does not depend on this call.
     */
    private void setLteServiceAbility(int slotId, int abilityState) {
        try {
            HwTelephonyManager.getDefault().setLteServiceAbility(slotId, abilityState);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set LTE service ability error.");
        }
    }

}
