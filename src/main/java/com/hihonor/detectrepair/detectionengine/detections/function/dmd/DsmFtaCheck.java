/*
 * Turns the fault tree analysis results for one detection module into saved fault items.
 * parseDmdFta builds a FaultTreeInstance, parses the module's default fault tree configuration and
 * takes its normal detection results. saveFtaResult then stores the fault tree details under the
 * caller's input key and, for each result, builds a ResultItem from its first suggestion, repair
 * ids and level. Each result is routed to one or more test items through the static sModules map,
 * looked up by module name first and by tree id second, and is added only to test items in the
 * known result item list. Every write goes to the saver picked by the detection flag given at
 * construction.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.dmd;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.utils.FtaUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 硬件类检测结果转换到FTA处理
 *
 */
public class DsmFtaCheck {
    /**
     * Public module names: TP, FINGERPRINT and LCD are also keys in sModules, but AUDIO, BATTERY,
     * CHARGER and CAMERA are not, so those modules fall back to the tree id lookup.
     */
    public static final String TP = "TP";
    private static final String TAG = "DsmFtaCheck";
    public static final String LCD = "LCD";
    public static final String AUDIO = "Audio";
    /**
     * Tree ids, each mapped in initModules to the test item, or the slash-separated test items,
     * that its faults are saved under.
     */
    private static final String AUDIO_SPK_VOICE_NOICE = "Audio_SpkVoiceNoice";
    private static final String AUDIO_SPK_PLAY_SILENCE = "Audio_SpkPlaySilence";
    private static final String AUDIO_EAR_VOICE_NOISE = "Audio_EarVoiceNoise";
    private static final String AUDIO_MAIN_MIC_VOICE = "Audio_MainMICVoice";
    private static final String AUDIO_RCV_VOICE_SILENCE = "Audio_RcvVoiceSilence";
    private static final String AUDIO_EARPIECE_PLAY_NOISE = "Audio_EarpiecePlayNoise";
    private static final String AUDIO_AUDIO_MIC_RECORDING_ISSUE = "Audio_AUIDIO_MIC_RECORDING_ISSUE";
    public static final String BATTERY = "Battery";
    private static final String CHARGE_NOT_CHARGING_BATTERY = "Charge_not_charging_battery";
    private static final String CHARGE_SOC_INACCURACY_BATTERY = "Charge_soc_inaccuracy_battery";
    public static final String CHARGER = "Charger";
    private static final String CHARGE_FAST_DIRECT_CHARGE_ISSUE = "Charge_fast_direct_charge_issue";
    private static final String CHARGE_CHARGING_PERCEPTION_ABNORMAL = "Charge_charging_perception_abnormal";
    private static final String CHARGE_CHARGING_INDICATION_ABNORMAL = "Charge_charging_indication_abnormal";
    private static final String CHARGE_SOC_INACCURATE = "Charge_soc_inaccurate";
    private static final String CHARGE_SLOW_CHARGING = "Charge_slow_charging";
    private static final String CHARGE_NOT_CHARGING = "Charge_not_charging";
    public static final String CAMERA = "Camera";
    private static final String CAMERA_FORE_CAMERA_CAN_NOT_OPEN = "Camera_ForeCameraCanNotOpen";
    private static final String CAMERA_MAIN_CAMERA_CAN_NOT_OPEN = "Camera_MainCameraCanNotOpen";
    private static final String CAMERA_AUTO_FOCUS_ERROR_REAR = "Camera_AUTO_FUCOS_ERROR_REAR";
    private static final String CAMERA_CANNOT_FOCUS_FORE = "Camera_Cannot_focus_fore";
    private static final String CAMERA_FLASH_NOT_FLASH = "Camera_FlashNotFlash";
    private static final String CAMERA_CAN_NOT_FOCUS = "Camera_CanNotFocus";
    private static final String CAMERA_CAMERA_CAN_NOT_OPEN = "Camera_CameraCanNotOpen";
    private static final String CAMERA_PHOTO_BLURRED = "Camera_Photo_blurred";
    public static final String FINGERPRINT = "Fingerprint";
    private static final String CHARGE_CONSUMPTION_FAULT = "Charge_consumption_fault";
    private static final String CHARGE_HOT_WITH_CHARGING = "Charge_hot_with_charging";
    private static final String CHARGE_NOT_CHARGING_CHG_EXP_AUX = "Charge_not_charging_chg_exp_aux";
    private static final String CHARGE_CHG_SLOW_CHG_EXP_AUX = "Charge_chg_slow_chg_exp_aux";
    private static final String CHARGE_BATTERY_CAPACITY_INACCURACY = "Charge_battery_capacity_inaccuracy";
    private static final String CHARGE_NOT_CHG_BATT_EXP_FAIL = "Charge_not_chg_batt_exp_fail";
    private static final String CHARGE_NOT_CHG_CHG_APR_FAIL = "Charge_not_chg_chg_apr_fail";
    private static final String CHARGE_OTG_ABNORMAL = "Charge_otg_abnormal";
    private static final String CHARGE_CHARGE_CONSUMPTION_FAIL = "Charge_Charge_consumption_fail";
    private static final String CHARGE_BATTERY_TEMPERATURE_FAULT = "Charge_battery_temperature_fault";

    private static final int FTA_CONTAINER_INITIAL_CAPACITY = 10;
    /**
     * Static and shared by every instance; each constructor call puts the same entries again, so
     * the contents stay the same after the first call.
     */
    private static Map<String, String> sModules = new HashMap<>(FTA_CONTAINER_INITIAL_CAPACITY);
    private static final String INCLINED_BAR = "/";
    /**
     * Used for every DetectResultSaverFactory lookup made by this instance.
     */
    private int mDetectFlag;
    /**
     * Key for the fault tree details, set on each parseDmdFta call; when it is empty or null the
     * details are not saved.
     */
    private String mInputKey;
    /**
     * Holds the latest parse result; checkFtaTreeDetails reads it, so it must be set before
     * saveFtaResult runs.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private List<DetectionNormalResult> mFtaResultList =
            new ArrayList<>(FTA_CONTAINER_INITIAL_CAPACITY);

    /**
     * 初始化模块映射并记录检测标志
     *
     * @param detectFlag 检测标志
     */
    DsmFtaCheck(int detectFlag) {
        // Fills the shared map before any parse can look it up.
        initModules();
        this.mDetectFlag = detectFlag;
    }

    /**
     * Method for PARSE_DMD_FTA check
     *
     * @param context 上下文
     */
    void parseDmdFta(Context context, String inputKey, String module) {
        Log.i(TAG, "Enter into Fta, module checking: " + module);
        // A null context returns before mInputKey or the previous results are touched.
        if (context == null) {
            return;
        }
        mInputKey = inputKey;
        if (mFtaResultList != null) {
            // Clears the previous run's list; the field is then pointed at the list returned for
            // the new module.
            mFtaResultList.clear();
        }
        FaultTreeInstance instance = new FaultTreeInstance(context);
        // The tree configuration must be parsed before getNormalDetectionResult is called for the
        // same module.
        instance.parseFaultTreeConfig(module, FaultTreeInstance.FaultTreeType.DEFAULT);
        mIncludeTreeInfoResult = instance.getNormalDetectionResult(module);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        saveFtaResult(context, module, mFtaResultList);
    }

    private void initModules() {
        sModules.put(TP, "tp");
        sModules.put(FINGERPRINT, "finger_print");
        sModules.put(LCD, "lcd_display");
        sModules.put(AUDIO_SPK_VOICE_NOICE, "speaker");
        sModules.put(AUDIO_SPK_PLAY_SILENCE, "speaker");
        sModules.put(AUDIO_EAR_VOICE_NOISE, "headset_mic");
        sModules.put(AUDIO_MAIN_MIC_VOICE, "main_mic");
        sModules.put(AUDIO_RCV_VOICE_SILENCE, "receiver");
        sModules.put(AUDIO_EARPIECE_PLAY_NOISE, "headset_mic");
        sModules.put(AUDIO_AUDIO_MIC_RECORDING_ISSUE, "main_mic");
        sModules.put(CHARGE_NOT_CHARGING_BATTERY, "battery_health_status");
        sModules.put(CHARGE_SOC_INACCURACY_BATTERY, "battery_health_status");
        sModules.put(CHARGE_FAST_DIRECT_CHARGE_ISSUE, "charging_exception");
        sModules.put(CHARGE_CHARGING_PERCEPTION_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_CHARGING_INDICATION_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_SOC_INACCURATE, "charging_exception");
        sModules.put(CHARGE_SLOW_CHARGING, "charging_exception");
        sModules.put(CHARGE_NOT_CHARGING, "charging_exception");
        sModules.put(CAMERA_FORE_CAMERA_CAN_NOT_OPEN, "front_camera");
        sModules.put(CAMERA_MAIN_CAMERA_CAN_NOT_OPEN, "rear_camera");
        sModules.put(CAMERA_AUTO_FOCUS_ERROR_REAR, "rear_camera");
        sModules.put(CAMERA_CANNOT_FOCUS_FORE, "front_camera");
        sModules.put(CAMERA_FLASH_NOT_FLASH, "flashlight");
        sModules.put(CAMERA_CAN_NOT_FOCUS, "rear_camera");
        sModules.put(CAMERA_CAMERA_CAN_NOT_OPEN, "rear_camera");
        sModules.put(CAMERA_PHOTO_BLURRED, "rear_camera");
        sModules.put(CHARGE_CONSUMPTION_FAULT, "consumption");
        // Holds two test items separated by "/", which saveFtaResult splits, so a
        // hot-while-charging fault is added to both temperature and charging_exception.
        sModules.put(CHARGE_HOT_WITH_CHARGING, "temperature/charging_exception");
        sModules.put(CHARGE_NOT_CHARGING_CHG_EXP_AUX, "charging_exception");
        sModules.put(CHARGE_CHG_SLOW_CHG_EXP_AUX, "charging_exception");
        sModules.put(CHARGE_BATTERY_CAPACITY_INACCURACY, "battery_health_status");
        sModules.put(CHARGE_NOT_CHG_BATT_EXP_FAIL, "battery_health_status/charging_exception");
        sModules.put(CHARGE_NOT_CHG_CHG_APR_FAIL, "charging_exception");
        sModules.put(CHARGE_OTG_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_CHARGE_CONSUMPTION_FAIL, "consumption");
        sModules.put(CHARGE_BATTERY_TEMPERATURE_FAULT, "temperature");
    }

    /**
     * Adds the fault tree details to the result saver under mInputKey
     */
    private void checkFtaTreeDetails() {
        // Both conditions must hold; a null fault tree object or an empty input key skips the
        // details without affecting the fault items saved afterwards.
        if (!TextUtils.isEmpty(mInputKey) && mIncludeTreeInfoResult.getFaultTrees() != null) {
            Log.d(TAG, "FaultTree info size ==" + mIncludeTreeInfoResult
                    .getFaultTrees().getFaultTreeDetailsList().size());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultTreeDetails(mInputKey, mIncludeTreeInfoResult.getFaultTrees());
        }
    }

    /**
     * Here we store the FTA faults
     *
     * @param context        上下文
     * @param ftaResultList FTA结果
     */
    private void saveFtaResult(Context context, String module,
                               List<DetectionNormalResult> ftaResultList) {
        // Runs before the null check, so fault tree details are saved even when the result list is
        // null.
        checkFtaTreeDetails();
        List<String> suggestions;
        List<String> repairs;
        if (NullUtil.isNull(ftaResultList)) {
            Log.w(TAG, "ftaResultList is null");
            return;
        }
        Log.i(TAG, "suggest list NO: " + ftaResultList.size());
        String defaultId;
        int addOnLevel;
        int realLevel;
        for (int i = 0, size = ftaResultList.size(); i < size; i++) {
            DetectionNormalResult detectionNormalResult = ftaResultList.get(i);
            // Null entries are skipped, and the loop goes on with the next result.
            if (NullUtil.isNull(detectionNormalResult)) {
                continue;
            }
            defaultId = ftaResultList.get(i).getDefaultId();
            suggestions = ftaResultList.get(i).getSuggestionIds();
            repairs = ftaResultList.get(i).getRepairIds();
            ResultItem resultItem = new ResultItem(defaultId);
            // Only the first suggestion id becomes the advice; a null suggestion list gives an
            // empty advice id.
            resultItem.setAdviceId(!NullUtil.isNull(suggestions) ? suggestions.get(0) : "");
            // The same level is set on the result item and, below, turned into the failure count
            // for each test item.
            addOnLevel = FtaUtil.getFtaLevel(detectionNormalResult);
            resultItem.setLevel(addOnLevel);

            if (!NullUtil.isNull(repairs)) {
                for (String repairIda : repairs) {
                    // Every repair id is added, each with an empty second argument.
                    resultItem.addRepairAdvice(repairIda, "");
                }
            }
            // Null when neither the module nor the tree id is in sModules, and then this result is
            // not added to any test item.
            String TestItems = getModule(module, detectionNormalResult.getTreeId());
            if (TestItems != null) {
                // For example, "battery_health_status/charging_exception" yields two test items,
                // and each is handled separately.
                String[] modules = TestItems.split(INCLINED_BAR);
                for (String testItem : modules) {
                    // Test items that are not in the known result item list are ignored.
                    if (ParametersUtils.getResultItemArray().contains(testItem)) {
                        ModuleInfo.save(new ModuleInfo(null, testItem, defaultId));
                        realLevel = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .getResultOfTestItem(testItem);
                        // When the test item's current result is 1 or -3, its failure count is
                        // left unchanged; otherwise the count is set from the level and the module
                        // info is saved again.
                        if (realLevel != 1 && realLevel != -3) {
                            int faultnum = FtaUtil.getFtaResult(addOnLevel);
                            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                    .setTimesOfFailItem(testItem,faultnum);
                            ModuleInfo.save(new ModuleInfo(null, testItem, defaultId));
                        }

                        // Added to each listed test item whatever its current result, so one
                        // result item can end up under several test items.
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .addFaultItem(testItem, resultItem);
                    }
                }
            }
        }
    }

    /**
     * The module name wins over the tree id. For example, module "TP" gives "tp" for any tree,
     * while module "Audio" has no entry, so tree id "Audio_MainMICVoice" then gives "main_mic".
     */
    private String getModule(String module, String treeId) {
        String TestItems = null;
        if (module != null) {
            TestItems = sModules.get(module);
        }
        if (TestItems == null && treeId != null) {
            TestItems = sModules.get(treeId);
        }

        return TestItems;
    }
}
