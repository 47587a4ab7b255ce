/*
 * Reads display colour settings from the system and secure settings tables and from the UI mode
 * service. For each value that differs from the expected state, it writes a fault advice and a
 * matching repair entry, all at level 3, into the result saver picked by the detection flag.
 * startCheck runs the checks in a fixed order and then records the "ColorSettings" test item
 * result as 0. Each setting is read with -1 as its default, so a key missing from the settings
 * table is skipped rather than reported. The private checks share no state; each takes only the
 * context, the module name and the saver.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.display;

import android.app.UiModeManager;
import android.content.Context;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * 检查显示色彩相关设置是否偏离默认值
 */
public class ColorSettingsDetection {
    /**
     * Keys read from Settings.System, except the two accessibility keys, which are read from
     * Settings.Secure.
     */
    public static final String PROP_NATURAL_TONE_DISPLAY = "hw_natural_tone_display_switch";
    public static final String PROP_COLOR_MODE_MODE = "color_mode_switch";
    public static final String PROP_COLOR_TEMPERATURE_MODE = "color_temperature_mode";
    public static final String PROP_EYES_PROTECTION = "eyes_protection_mode";
    public static final String PROP_EYES_COMFORT_SCHEDULE = "eye_comfort_schedule_switch";
    public static final String PROP_ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED =
            "accessibility_display_daltonizer_enabled";
    public static final String PROP_ACCESSIBILITY_DISPLAY_INVERSION_ENABLED =
            "accessibility_display_inversion_enabled";

    /**
     * Repair identifiers passed to addFaultRepairResult; each fault below is paired with one of
     * these, and the three colour temperature faults share a single one.
     */
    public static final String REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH =
            "REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH";
    public static final String REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH =
            "REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH";
    public static final String REPAIR_SETTING_COLOR_TEMPERATURE_MODE =
            "REPAIR_SETTING_COLOR_TEMPERATURE_MODE";
    public static final String REPAIR_SETTING_UI_MODE_NIGHT_SWITCH =
            "REPAIR_SETTING_UI_MODE_NIGHT_SWITCH";
    public static final String REPAIR_SETTING_EYES_PROTECTION_MODE_SWITCH =
            "REPAIR_SETTING_EYES_PEOTECTION_MODE_SWITCH";
    public static final String REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH =
            "REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH";
    public static final String REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH =
            "REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH";
    public static final String REPAIR_SETTING_ACCESSIBLE_DISPLAY_INVERSION_ENABLE_SWITCH =
            "REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH";

    /**
     * Values of color_temperature_mode as checkColorTemperature reads them: 1 is the expected
     * state and is not reported, while 0, 2 and 3 each raise their own fault.
     */
    public static final int SETTING_STATE_USER_SELECT = 0;
    public static final int SETTING_STATE_USER_DEFAULT = 1;
    public static final int SETTING_STATE_COLOR_TEMP_WARM = 2;
    public static final int SETTING_STATE_COLOR_TEMP_COLL = 3;

    public static final String SETTINGS_ITEM_COLOR_TEMPERATURE_RGB = "color_temperature_rgb";
    public static final String SETTINGS_ITEM_COLOR_TEMPERATURE_POS = "color_temperature_pos";

    /**
     * Display feature numbers passed to Utils.isSupportDisplayFeature, so natural tone and colour
     * mode faults are raised only on devices that report the feature.
     */
    public static final int FEATURE_COLOR_MODE = 11;
    public static final int FEATURE_NATURAL_COLOR = 23;

    /**
     * Fault and advice identifiers come in pairs with the same trailing digits, one beginning 842
     * for the fault and one beginning 542 for the advice, and each pair is passed together to
     * addFaultAdvice.
     */
    private static final String NATURAL_TONE_DISPLAY_OPEN_FAULT_ID = "842002017";
    private static final String NATURAL_TONE_DISPLAY_OPEN_ADV_ID = "542002017";
    private static final String COLOR_MODE_NOT_DEFAULT_FAULT_ID = "842002018";
    private static final String COLOR_MODE_NOT_DEFAULT_ADV_ID = "542002018";
    private static final String COLOR_TEMP_COLL_FAULT_ID = "842002020";
    private static final String COLOR_TEMP_COLL_FAULT_ID_ADV_ID = "542002020";
    private static final String COLOR_TEMP_WARM_FAULT_ID = "842002019";
    private static final String COLOR_TEMP_WARM_ADV_ID = "542002019";
    private static final String COLOR_TEMP_USER_SELECT_FAULT_ID = "842002021";
    private static final String COLOR_TEMP_USER_SELECT_ADV_ID = "542002021";
    private static final String NIGHT_MODE_ENABLED_FAULT_ID = "842002026";
    private static final String NIGHT_MODE_ENABLED_ADV_ID = "542002026";
    private static final String EYE_CONFORT_ENABLED_FAULT_ID = "842002022";
    private static final String EYE_CONFORT_ENABLED_ADV_ID = "542002022";
    private static final String EYE_CONFORT_SEHEDULE_FAULT_ID = "842002023";
    private static final String EYE_CONFORT_SEHEDULE_ADV_ID = "542002023";
    private static final String DISPLAY_DALTONIZER_ENABLED_FAULT_ID = "842002024";
    private static final String DISPLAY_DALTONIZER_ENABLED_ADV_ID = "542002024";
    private static final String DISPLAY_INVERSION_ENABLED_FAULT_ID = "842002025";
    private static final String DISPLAY_INVERSION_ENABLED_ADV_ID = "542002025";
    private static final String TAG = "ColorSettingsDetection";
    /**
     * Default returned by getInt when a key is absent; every check treats it as not set and adds
     * nothing for that item.
     */
    private static final int SETTINGS_ITEM_STATE_UNKNOWN = -1;
    private static final int SETTINGS_ITEM_STATE_ON = 1;

    /**
     * 检查各项色彩设置并保存结果
     */
    public int startCheck(Context context, int detectFlag) {
        // A null context ends the check at once with 0, without getting a saver or recording any
        // test item result.
        if (NullUtil.isNull(context)) {
            return 0;
        }
        // The saver is looked up once per run and passed to every check, so all entries from one
        // run go into the same saver.
        DetectResultSaver detectResultSaver =
                DetectResultSaverFactory.getDetectResultSaver(detectFlag);
        int naturalTone = Settings.System.getInt(context.getContentResolver(),
                PROP_NATURAL_TONE_DISPLAY, SETTINGS_ITEM_STATE_UNKNOWN);
        // Reported only when the switch is exactly 1 and the display supports feature 23; a value
        // of 0 or a missing key adds nothing.
        if (naturalTone != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(naturalTone)
                && Utils.isSupportDisplayFeature(FEATURE_NATURAL_COLOR)) {
            detectResultSaver.addFaultAdvice("ColorSettings",
                    NATURAL_TONE_DISPLAY_OPEN_FAULT_ID, NATURAL_TONE_DISPLAY_OPEN_ADV_ID, 3);
            detectResultSaver.addFaultRepairResult("ColorSettings",
                    NATURAL_TONE_DISPLAY_OPEN_FAULT_ID,
                    REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH, "", 3);
        }
        // Read from the system table with -1 as the missing default, like the natural tone switch
        // above.
        int colorMode = Settings.System.getInt(context.getContentResolver(), PROP_COLOR_MODE_MODE,
                SETTINGS_ITEM_STATE_UNKNOWN);
        // Unlike natural tone, colour mode is reported when it is anything but 1: a stored 0
        // raises the fault, while 1 or a missing key does not.
        if (colorMode != SETTINGS_ITEM_STATE_UNKNOWN && colorMode != SETTINGS_ITEM_STATE_ON
                && Utils.isSupportDisplayFeature(FEATURE_COLOR_MODE)) {
            detectResultSaver.addFaultAdvice("ColorSettings",
                    COLOR_MODE_NOT_DEFAULT_FAULT_ID, COLOR_MODE_NOT_DEFAULT_ADV_ID, 3);
            detectResultSaver.addFaultRepairResult("ColorSettings",
                    COLOR_MODE_NOT_DEFAULT_FAULT_ID, REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH, "", 3);
        }
        // The remaining checks write into the same saver under the same module name, and their
        // entries are added in the order of these calls.
        checkNightMode(context, "ColorSettings", detectResultSaver);
        checkColorTemperature(context, "ColorSettings", detectResultSaver);
        checkEyeComfortMode(context, "ColorSettings", detectResultSaver);
        checkDisplayDaltonizer(context, "ColorSettings", detectResultSaver);
        checkDisplayInversion(context, "ColorSettings", detectResultSaver);
        // Recorded after all checks no matter how many faults were added; the method returns 0 on
        // every path.
        detectResultSaver.updateResultOfTestItem("ColorSettings", 0);
        return 0;
    }

    /**
     * Only exactly 1 counts as on; -1 for a missing key and any other value count as off.
     */
    private boolean isSettingOn(int state) {
        return state == SETTINGS_ITEM_STATE_ON;
    }

    /**
     * Maps each non-default colour temperature mode to its own fault and advice pair, all sharing
     * one repair identifier.
     */
    private void checkColorTemperature(Context context, String module, DetectResultSaver saver) {
        int colorTemperature = Settings.System.getInt(context.getContentResolver(),
                PROP_COLOR_TEMPERATURE_MODE, SETTINGS_ITEM_STATE_UNKNOWN);
        // A missing key or the default state 1 needs no advice, so the switch below only sees
        // other values.
        if (colorTemperature == SETTINGS_ITEM_STATE_UNKNOWN
            || colorTemperature == SETTING_STATE_USER_DEFAULT) {
            return;
        }
        switch (colorTemperature) {
            case SETTING_STATE_USER_SELECT:
                saver.addFaultAdvice(module, COLOR_TEMP_USER_SELECT_FAULT_ID,
                        COLOR_TEMP_USER_SELECT_ADV_ID, 3);
                saver.addFaultRepairResult(module, COLOR_TEMP_USER_SELECT_FAULT_ID,
                        REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "", 3);
                break;
            case SETTING_STATE_COLOR_TEMP_WARM:
                saver.addFaultAdvice(module, COLOR_TEMP_WARM_FAULT_ID,
                        COLOR_TEMP_WARM_ADV_ID, 3);
                saver.addFaultRepairResult(module, COLOR_TEMP_WARM_FAULT_ID,
                        REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "", 3);
                break;
            case SETTING_STATE_COLOR_TEMP_COLL:
                saver.addFaultAdvice(module, COLOR_TEMP_COLL_FAULT_ID,
                        COLOR_TEMP_COLL_FAULT_ID_ADV_ID, 3);
                saver.addFaultRepairResult(module, COLOR_TEMP_COLL_FAULT_ID,
                        REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "", 3);
                break;
            // Values outside 0 to 3 are only logged and produce no fault.
            default:
                Log.e(TAG, "unknown color temperature :" + colorTemperature);
                break;
        }
    }

    /**
     * 夜间模式
     */
    private void checkNightMode(Context context, String module, DetectResultSaver saver) {
        // Night mode is checked only when the EMUI SDK level reported by Utils is above 20; on
        // lower levels this check adds nothing.
        if (Utils.getEmuiSdkInt() > 20) {
            Object nightModeManager = context.getSystemService(Context.UI_MODE_SERVICE);
            if (nightModeManager instanceof UiModeManager) {
                UiModeManager mode = (UiModeManager) nightModeManager;
                // getNightMode returns 1 (MODE_NIGHT_NO) when night mode is off, so any other
                // mode, such as automatic (0) or always on (2), raises the fault.
                if (mode.getNightMode() != 1) {
                    saver.addFaultAdvice(module, NIGHT_MODE_ENABLED_FAULT_ID,
                            NIGHT_MODE_ENABLED_ADV_ID, 3);
                    saver.addFaultRepairResult(module, NIGHT_MODE_ENABLED_FAULT_ID,
                            REPAIR_SETTING_UI_MODE_NIGHT_SWITCH, "", 3);
                }
            }
        }
    }

    /**
     * Reports the eye protection switch and its schedule as two separate faults, so both can be
     * added in one run.
     */
    private void checkEyeComfortMode(Context context, String module, DetectResultSaver saver) {
        int eyeComfortMode = Settings.System.getInt(context.getContentResolver(),
                PROP_EYES_PROTECTION, SETTINGS_ITEM_STATE_UNKNOWN);
        // When the eye protection key is missing, the schedule key is never read, so a schedule
        // that is switched on is not reported in that case.
        if (eyeComfortMode == SETTINGS_ITEM_STATE_UNKNOWN) {
            return;
        }
        if (isSettingOn(eyeComfortMode)) {
            saver.addFaultAdvice(module, EYE_CONFORT_ENABLED_FAULT_ID,
                    EYE_CONFORT_ENABLED_ADV_ID, 3);
            saver.addFaultRepairResult(module, EYE_CONFORT_ENABLED_FAULT_ID,
                    REPAIR_SETTING_EYES_PROTECTION_MODE_SWITCH, "", 3);
        }
        // Read with the same -1 default; only a value of 1 adds the schedule fault.
        int eyeComfortSchedule = Settings.System.getInt(context.getContentResolver(),
                PROP_EYES_COMFORT_SCHEDULE, SETTINGS_ITEM_STATE_UNKNOWN);
        if (isSettingOn(eyeComfortSchedule)) {
            saver.addFaultAdvice(module, EYE_CONFORT_SEHEDULE_FAULT_ID,
                    EYE_CONFORT_SEHEDULE_ADV_ID, 3);
            saver.addFaultRepairResult(module, EYE_CONFORT_SEHEDULE_FAULT_ID,
                    REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH, "", 3);
        }
    }

    /**
     * Inversion and daltonizer are read from Settings.Secure rather than Settings.System.
     */
    private void checkDisplayInversion(Context context, String module, DetectResultSaver saver) {
        // The value is 1 when the feature is on.
        int inversionEnable = Settings.Secure
                .getInt(context.getContentResolver(),
                        ColorSettingsDetection.PROP_ACCESSIBILITY_DISPLAY_INVERSION_ENABLED,
                        SETTINGS_ITEM_STATE_UNKNOWN);
        if (inversionEnable != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(inversionEnable)) {
            saver.addFaultAdvice(module, DISPLAY_INVERSION_ENABLED_FAULT_ID,
                    DISPLAY_INVERSION_ENABLED_ADV_ID, 3);
            saver.addFaultRepairResult(module, DISPLAY_INVERSION_ENABLED_FAULT_ID,
                    REPAIR_SETTING_ACCESSIBLE_DISPLAY_INVERSION_ENABLE_SWITCH, "", 3);
        }
    }

    /**
     * Same rule as display inversion: a value of 1 adds the daltonizer fault, while 0 or a missing
     * key adds nothing.
     */
    private void checkDisplayDaltonizer(Context context, String module, DetectResultSaver saver) {
        int daltonizerEnable = Settings.Secure
                .getInt(context.getContentResolver(),
                        ColorSettingsDetection.PROP_ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED,
                        SETTINGS_ITEM_STATE_UNKNOWN);
        if (daltonizerEnable != SETTINGS_ITEM_STATE_UNKNOWN
                && isSettingOn(daltonizerEnable)) {
            saver.addFaultAdvice(module, DISPLAY_DALTONIZER_ENABLED_FAULT_ID,
                    DISPLAY_DALTONIZER_ENABLED_ADV_ID, 3);
            saver.addFaultRepairResult(module, DISPLAY_DALTONIZER_ENABLED_FAULT_ID,
                    REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH, "", 3);
        }
    }
}
