/*
 * Applies one remote settings repair to the device and reports the outcome as a string.
 * performRepairTaskResult picks a handler by the repair data's type: secure, global or system
 * settings writes, screen sleep time, or font size. The system path then dispatches again by the
 * field name that ParseRepairTask returns for the repair id. Each handler does one of two things:
 * it writes mData.getDataProp() with a value taken from the data and returns "true" or "false", or
 * it returns a ready JSON unsupported result when a device or state check fails. The only mutable
 * field, mIsHwSupportLed, is refreshed on each LED check.
 */
package com.hihonor.remoterepair.repair;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.DeviceInfoUtil;
import com.hihonor.remoterepair.repairutil.FingerprintManagerUtils;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.hihonor.remoterepair.repairutil.SilentVibrationUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

public class SettingRepairTask extends RepairTask {
    private static final String TAG = SettingRepairTask.class.getSimpleName();

    /**
     * RGB scale triple, as a comma-separated string, that repairColorTemperature writes to
     * color_temperature_rgb; it is paired with TEMP_COLL_POS_STRING.
     */
    private static final String TEMPERATURE_RGB_STRING_COLL = "0.9667356,0.9667736,1.0";

    private static final String TEMPERATURE_RGB_STRING_DEFAULT = "1.0,1.0,1.0";

    private static final String TEMPERATURE_RGB_STRING_WARM = "1.0,0.9999696,0.93351686";

    /**
     * Position pairs are written to color_temperature_pos alongside the RGB strings, one pair for
     * each temperature choice.
     */
    private static final String TEMP_COLL_POS_STRING = "520.0,440.0";

    private static final String TEMP_WARM_POS_STRING = "140.0,220.0";

    private static final String TEMP_DEFAULT_POS_STRING = "330.0,330.0";

    /**
     * Font scale values chosen by repair states 0, 1 and 2 in repairFontSize.
     */
    private static final float REPAIR_FONT_LOW = 0.85f;

    private static final float REPAIR_FONT_MID = 1.0f;

    private static final float REPAIR_FONT_HIGH = 1.15f;

    /**
     * Sleep time values chosen by repair states 0, 1 and 2 in repairScreenSleepTime and written
     * unchanged with putLong.
     */
    private static final int REPAIR_SLEEP_TIME_LOW = 15000;

    private static final int REPAIR_SLEEP_TIME_MID = 30000;

    private static final int REPAIR_SLEEP_TIME_HIGH = 60000;

    /**
     * Fallback for settings reads, so that an absent key reads as -1 rather than as a real 0.
     */
    private static final int DEFAULT_VALUE = -1;

    // the side finger magazine open permitted
    private static final String MAGAZINE_UNLOCK_ENABLED = "magazine_unlock_enabled";

    // repair screen sleep low
    private static final int STATE_PROGRESS_LOW = 0;

    // repair screen sleep mid
    private static final int STATE_PROGRESS_MID = 1;

    // repair screen sleep high
    private static final int STATE_PROGRESS_HIG = 2;

    private static final int STATE_CHILD_MODE_ON = 1;

    private static final String EMPTY_STRING = "";

    private static final String HW_SUPPORT_LED = "ro.config.hw_support_led";

    private static final String COMMA_STRING = ",";

    private static final String AIRPLANE_MODE_STATE = "state";

    private static final String STRING_TRUE = "true";

    private static final String STRING_FALSE = "false";

    private static final String STRING_CONFIG_HW_WIFI_ENABLE = "ro.config.hw_wifipro_enable";

    private static final String STRING_HW_WIFI_ENABLE = "hw_wifipro_enable";

    private static final String STRING_DEFAULT = "default";

    // SmartModeStatus value of the power saving mode
    private static final int LOW_POWER_MODE = 4;

    private static final String STRING_HIDE_SINGLE_HAND = "ro.config.hw_singlehand";

    private static final String STRING_SUPPORT_SINGLE_MODE = "ro.feature.wms.singlemode";

    /**
     * Maps a repair id to its field name; every name-based branch below compares against that
     * name.
     */
    private final ParseRepairTask mParseRepairTask = ParseRepairTask.getInstances();

    /**
     * Holds the last read of the LED support property; only isSupportLed writes it.
     */
    private boolean mIsHwSupportLed = false;

    /**
     * SettingTask constructor function.
     *
     * @param context context
     * @param data data
     */
    public SettingRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        // Installs a SuperSavePreProcessor, built from the same data and context, as this task's
        // pre-processor.
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String result = EMPTY_STRING;
        // Types 1, 2 and 3 map to the secure, global and system settings tables, and types 8 and 9
        // to screen sleep time and font size. Any other type leaves the result as the empty
        // string.
        switch (mData.getType()) {
            case 1 :
                result = repairSecureType();
                break;
            case 2 :
                result = repairGlobalType();
                break;
            case 3 :
                result = repairSystemType();
                break;
            case 8 :
                result = repairScreenSleepTime();
                break;
            case 9 :
                result = repairFontSize();
                break;
            default :
                Log.i(TAG, "default repair");
                break;
        }
        // Normalises the handler output: "true" passes through and "false" becomes a fail JSON
        // result. Any other string, such as an unsupported JSON result or the empty default, is
        // returned unchanged.
        if (String.valueOf(true).equals(result)) {
            return String.valueOf(true);
        } else if (String.valueOf(false).equals(result)) {
            result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
        }
        return result;
    }

    /**
     * repair dark night mode.
     *
     * @return dark mode is success
     */
    private String repairDarkNightMode() {
        // Versions below 21 report unsupported without touching the UI mode.
        if (Utils.getEmuiSdkInt() < 21) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199207000");
        }
        final String emuiUiModeService = "uimode";
        Object object = mContext.getSystemService(emuiUiModeService);
        // The instanceof check also rejects null, so a missing service falls to the "false"
        // branch, which performRepairTaskResult turns into a fail result. A prop value of 0 turns
        // night mode off; any other value turns it on.
        if (!NullUtil.isNull(object) && object instanceof UiModeManager) {
            // off
            final int nightModeNo = 1;
            // on
            final int nightModeYes = 2;
            ((UiModeManager) object)
                    .setNightMode(mData.getPropValue() == 0 ? nightModeNo : nightModeYes);
            return String.valueOf(true);
        } else {
            return String.valueOf(false);
        }
    }

    private String repairSecureType() {
        String result;
        // The two fingerprint gesture keys are reported unsupported when FingerprintManagerUtils
        // reports fingerprint support; otherwise they are written like any other secure key.
        boolean flag = "fp_take_photo".equals(mData.getDataProp())
                || "fp_answer_call".equals(mData.getDataProp());
        if (flag && FingerprintManagerUtils.isSupportFingerprint()) {
            result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199201000");
        } else if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH")
                && isMagazineUnlockForbidden(mContext)) {
            // The notification-bar auto screen switch is refused when isMagazineUnlockForbidden
            // finds the magazine unlock setting not enabled.
            result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "147201000");
        } else {
            // Settings.Secure.putInt returns whether the write succeeded, which becomes "true" or
            // "false".
            result = String.valueOf(Settings.Secure.putInt(mContext.getContentResolver(),
                    mData.getDataProp(), mData.getPropValue()));
        }
        return result;
    }

    private String repairGlobalType() {
        // USB debugging is only changed this way when none of three guards applies: developer
        // settings read as 0, the device is in manufacture mode, or the requested state is 1. An
        // absent developer setting reads as -1 and passes the first guard.
        if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_USBDEBUG_SWITCH")) {
            int isUsbDebugSwitch = Settings.Global.getInt(mContext.getContentResolver(),
                    "development_settings_enabled", DEFAULT_VALUE);
            if (isUsbDebugSwitch == 0) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199201000");
            }
            boolean isManufactureMode = DeviceInfoUtil.isManufactureMode();
            if (isManufactureMode) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199201000");
            }
            int repairState = mData.getState();
            final int repairStateOn = 1;
            if (repairState == repairStateOn) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199201000");
            }
        }
        // The write comes before the follow-up actions, and only its result is returned; the
        // broadcast and the vibration call run whatever the write returned.
        String globalResult = String.valueOf(Settings.Global.putInt(mContext.getContentResolver(),
                mData.getDataProp(), mData.getPropValue()));
        // broadcast the airplane mode change
        if (isRepairAirplaneMode()) {
            // Sends ACTION_AIRPLANE_MODE_CHANGED with a boolean "state" extra that is true only
            // for prop value 1; for example, 1 gives true and 0 gives false.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra(AIRPLANE_MODE_STATE, mData.getPropValue() == 1);
            mContext.sendBroadcast(intent);
        }
        if (isRepairSilentVibration()) {
            // Mirrors the vibrate-when-silent value through SilentVibrationUtil, turning it on
            // only for prop value 1.
            SilentVibrationUtil.enableVibrateWhenSilent(mContext,
                    mData.getPropValue() == 1);
        }
        return globalResult;
    }

    private String repairSystemType() {
        final int defaultValue = 1;
        int valueInt = defaultValue;
        // Upper-cased with Locale.ENGLISH so that the case-sensitive TextUtils.equals checks below
        // do not depend on the device locale.
        String repairFiledNameKey = mParseRepairTask.getFieldName(mData.getRepairId())
                .toUpperCase(Locale.ENGLISH);
        // valueInt drops to 0 only when the Wi-Fi pro setting is on and the current user is the
        // owner; the WLAN switch check below needs that 0.
        if (isWifiProEnable() && Utils.isOwnerUser()) {
            valueInt = 0;
        }
        if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH")) {
            // The traffic display switch is refused on builds where CountryUtils.isGlobal holds.
            if (CountryUtils.isGlobal()) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199204000");
            }
        }
        if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH")) {
            // The single-hand keyboard switch is reported unsupported in every case.
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199201000");
        }
        if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_NOTEBARLIGHT_SWITCH")) {
            // The LED switch needs the LED property; an unset property counts as supported.
            if (!isSupportLed()) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199207000");
            }
        }
        if (mParseRepairTask.getFieldName(mData.getRepairId())
                .equalsIgnoreCase("REPAIR_SETTING_WLAN_AND_SWITCH")) {
            if (valueInt != 0) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "199207000");
            }
        }
        // These four names go to dedicated handlers; any other name falls through to a plain
        // System.putInt of the prop value.
        if (TextUtils.equals(repairFiledNameKey, "REPAIR_SETTING_UI_MODE_NIGHT_SWITCH")) {
            return repairDarkNightMode();
        }
        if (TextUtils.equals(repairFiledNameKey, "REPAIR_SETTING_COLOR_TEMPERATURE_MODE")) {
            return repairColorTemperature();
        }
        if (TextUtils.equals(repairFiledNameKey, "REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH")) {
            return repairNatureTone();
        }
        if (TextUtils.equals(repairFiledNameKey, "REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH")) {
            return repairColorAdjust();
        }
        return String.valueOf(Settings.System.putInt(mContext.getContentResolver(),
                mData.getDataProp(), mData.getPropValue()));
    }

    private String repairNatureTone() {
        // The value is written as given, and only when Utils.isSupportDisplayFeature(23) holds.
        if (!Utils.isSupportDisplayFeature(23)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199207000");
        }
        return String.valueOf(Settings.System.putInt(mContext.getContentResolver(),
                mData.getDataProp(), mData.getPropValue()));
    }

    private String repairColorAdjust() {
        // The value is written as given, and only when Utils.isSupportDisplayFeature(11) holds.
        if (!Utils.isSupportDisplayFeature(11)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "199207000");
        }
        return String.valueOf(Settings.System.putInt(mContext.getContentResolver(),
                mData.getDataProp(), mData.getPropValue()));
    }

    private String repairColorTemperature() {
        final int coll = 2;
        final int warm = 3;
        // The stored state is the prop value plus one. Prop 1 gives state 2 and the WARM RGB and
        // position strings, prop 2 gives state 3 and the COLL strings, and any other prop, such as
        // 0, gives the default strings. The returned result reflects only the final putInt of
        // state, not the two string writes.
        int state = mData.getPropValue() + 1;
        String posSring = null;
        String colorTemperature = null;
        switch (state) {
            case coll :
                colorTemperature = TEMPERATURE_RGB_STRING_WARM;
                posSring = TEMP_WARM_POS_STRING;
                break;
            case warm :
                colorTemperature = TEMPERATURE_RGB_STRING_COLL;
                posSring = TEMP_COLL_POS_STRING;
                break;
            default :
                colorTemperature = TEMPERATURE_RGB_STRING_DEFAULT;
                posSring = TEMP_DEFAULT_POS_STRING;
                break;
        }
        Settings.System.putString(mContext.getContentResolver(), "color_temperature_rgb",
                colorTemperature);
        Settings.System.putString(mContext.getContentResolver(), "color_temperature_pos", posSring);
        return String.valueOf(
                Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(), state));
    }

    private String repairScreenSleepTime() {
        // When SmartModeStatus reads 4, the sleep time can only be set if the display action is 1.
        // In that case battery save mode is set first, and the calling thread sleeps 1 s before
        // the write. An interrupt is only logged, and the write still goes ahead.
        if (Settings.System.getInt(mContext.getContentResolver(), "SmartModeStatus", DEFAULT_VALUE)
                == LOW_POWER_MODE) {
            // 1--open battery save mode
            final int openBatterySave = 1;
            if (mData.getDisplayAction() != openBatterySave) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "103202000");
            } else {
                Utils.setBatterySaveMode(mContext);
                try {
                    // before setting screen sleep will sleep 1s
                    final int sleepTime = 1000;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException exception) {
                    Log.e(TAG, "InterruptedException");
                }
            }
        }
        // States 0, 1 and 2 pick 15000, 30000 and 60000. Any other state yields "false", which
        // performRepairTaskResult reports as a fail result.
        int state = mData.getState();
        String repairResult;
        switch (state) {
            case STATE_PROGRESS_LOW :
                repairResult = String.valueOf(Settings.System.putLong(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_SLEEP_TIME_LOW));
                break;
            case STATE_PROGRESS_MID :
                repairResult = String.valueOf(Settings.System.putLong(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_SLEEP_TIME_MID));
                break;
            case STATE_PROGRESS_HIG :
                repairResult = String.valueOf(Settings.System.putLong(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_SLEEP_TIME_HIGH));
                break;
            default :
                repairResult = STRING_FALSE;
                Log.i(TAG, "default state");
                break;
        }
        return repairResult;
    }

    private String repairFontSize() {
        int state = mData.getState();
        String repairResult;
        // States 0, 1 and 2 pick font scales 0.85, 1.0 and 1.15; any other state yields "false".
        switch (state) {
            case STATE_PROGRESS_LOW :
                repairResult = String.valueOf(Settings.System.putFloat(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_FONT_LOW));
                break;
            case STATE_PROGRESS_MID :
                repairResult = String.valueOf(Settings.System.putFloat(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_FONT_MID));
                break;
            case STATE_PROGRESS_HIG :
                repairResult = String.valueOf(Settings.System.putFloat(mContext.getContentResolver(),
                        mData.getDataProp(), REPAIR_FONT_HIGH));
                break;
            default :
                repairResult = STRING_FALSE;
                Log.i(TAG, "default state");
                break;
        }
        return repairResult;
    }

    private boolean isRepairAirplaneMode() {
        return "REPAIR_SETTING_AIRPLANE_MODE"
                .equalsIgnoreCase(mParseRepairTask.getFieldName(mData.getRepairId()));
    }

    private boolean isRepairSilentVibration() {
        return "REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH"
                .equalsIgnoreCase(mParseRepairTask.getFieldName(mData.getRepairId()));
    }

    private boolean isSupportLed() {
        // Reads the property again on each call and defaults to true when it is unset.
        mIsHwSupportLed = SystemPropertiesEx.getBoolean(HW_SUPPORT_LED, true);
        return mIsHwSupportLed;
    }

    /**
     * Check Side finger magazine open permitted
     *
     * @param context The context of application
     * @return True if Side finger magazine unlock is not enabled, false otherwise
     */
    public static boolean isMagazineUnlockForbidden(Context context) {
        // A null context reports not forbidden. The setting defaults to 1 when absent, so only a
        // stored value other than 1, such as 0, forbids the unlock.
        if (context == null) {
            return false;
        }
        int magazineUnlockEnabled = Settings.Global.getInt(context.getContentResolver(),
                MAGAZINE_UNLOCK_ENABLED, 1);
        return magazineUnlockEnabled != 1;
    }

    private boolean isWifiProEnable() {
        // Returns false on the platform that PlatformUtils.isDraPlatform detects, without reading
        // the setting.
        if (PlatformUtils.isDraPlatform()) {
            return false;
        }
        // True only when the global string equals "true", ignoring case; an absent setting yields
        // null, which equalsIgnoreCase treats as no match.
        if (STRING_TRUE.equalsIgnoreCase(Settings.Global.getString(mContext.getContentResolver(),
                STRING_HW_WIFI_ENABLE))) {
            return true;
        } else {
            return false;
        }
    }
}
