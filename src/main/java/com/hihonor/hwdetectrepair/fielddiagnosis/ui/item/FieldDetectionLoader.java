/*
 * Builds the list of field diagnosis items on a pool thread and hands it to a listener.
 * startLoadConfigurations submits a runnable. On that thread the first load, held under the
 * instance lock and skipped while the list is non-empty, reads the stored switch preferences and
 * builds two maps: task name to switch keys, and task name to display title. It then walks the
 * ordered task items, keeping RootStatus unconditionally and any other task with at least one
 * enabled switch. Charging may become an MMI item moved next to RootStatus. The listener then
 * receives the internal list itself.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui.item;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.TaskItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * FieldDetectionLoader
 *
 */
public class FieldDetectionLoader {

    private static final String TAG = "FieldDetectionLoader";

    /**
     * Initial HashMap capacities; both maps receive more entries than this and simply grow.
     */
    private static final int NAME_MAP_SIZE = 35;

    private static final int PARAMETER_MAP_SIZE = 36;

    private static final int LIST_SIZE = 10;

    /**
     * Task type that makes an item's type 1; any other task type gives 0.
     */
    private static final String MMI_RESK_TYPE = "mmi";

    /**
     * May be null, in which case loading still runs but nobody is notified.
     */
    private LoadDetectItemListener mListener;

    private Map<String, String[]> mParameterMap;

    private Map<String, String> mNameMap;

    /**
     * Filled once by the first successful load and reused by later calls, which skip reloading
     * while it is non-empty.
     */
    private List<FieldDetectionItem> mDetectionItems = new ArrayList<>(LIST_SIZE);

    private Context mAppContext = BaseApplication.getAppContext();

    public FieldDetectionLoader(LoadDetectItemListener loadDetectItemListener) {
        mListener = loadDetectItemListener;
    }

    /**
     * startLoadConfigurations
     */
    public void startLoadConfigurations() {
        try {
            // If the pool rejects the task, the failure is only logged and the listener is never
            // called.
            ThreadPoolManager.getInstance().execute(new DetectionLoaderRunnable());
        } catch (RejectedExecutionException ex) {
            Log.e(TAG, "Thread pool is full");
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the pool thread, so onLoadItemComplete is also delivered on that thread, not on the
     * UI thread.
     */
    private void startLoadConfigurationInner() {
        startLoadConfigurationInnerLocked();
        if (mListener != null) {
            // Passes the live internal list, so the listener and this loader share one object
            // across calls.
            mListener.onLoadItemComplete(genericRecords());
        }
    }

    private void startLoadConfigurationInnerLocked() {
        // The lock and the empty check make concurrent or repeated calls load only once; a load
        // that kept no items leaves the list empty, so the next call tries again.
        synchronized (this) {
            if (mDetectionItems.isEmpty()) {
                // Preferences must be loaded before the loop below asks
                // ParametersUtils.isItemValueOk about each switch.
                ParametersUtils.loadSharedPreferences(mAppContext);
                handleAtFirstPeriod();
            }
        }
    }

    private void handleAtFirstPeriod() {
        // Both maps are rebuilt from scratch on each load.
        mParameterMap = new HashMap<>(PARAMETER_MAP_SIZE);
        mNameMap = new HashMap<>(NAME_MAP_SIZE);
        setParameterMap();
        setNameMap();
        // Guarantees the list starts empty even if this method is reached with leftover items.
        mDetectionItems.clear();
        int type;
        boolean mmiEnabled = false;
        // CommonUtils.loadOrderedItem fixes the order of the resulting list, apart from the
        // charging move in adjustItemOrder.
        for (TaskItem item : CommonUtils.loadOrderedItem(mAppContext)) {
            // Recomputed for each task, so a type forced to 1 for charging does not carry over to
            // later tasks.
            type = MMI_RESK_TYPE.equals(item.getTaskType()) ? 1 : 0;
            // RootStatus bypasses the switch check and is always added in idle state when it
            // appears among the ordered tasks.
            if ("RootStatus".equals(item.getTaskName())) {
                FieldDetectionItem rootStatusAdd = new FieldDetectionItem(item.getTaskName(),
                    mNameMap.get(item.getTaskName()), FieldDetectionItem.STAT_IDLE, type);
                mDetectionItems.add(rootStatusAdd);
                continue;
            }

            // Tasks with no switch entry are skipped; for example, front_camera has no entry on
            // foldable devices, so it never appears there.
            String[] parameters = mParameterMap.get(item.getTaskName());
            if (parameters == null || parameters.length == 0) {
                continue;
            }
            boolean isItemOK = false;

            // One enabled switch is enough, but the loop still visits every key; for AutoAudio,
            // any of its six microphone, speaker or receiver switches being enabled keeps the
            // item.
            for (String parameter: parameters) {
                if (ParametersUtils.isItemValueOk(parameter)) {
                    isItemOK = true;
                    // Charging becomes an MMI item only when a switch is enabled, MMI charging
                    // detection is supported and Utils.getSideDetectionFlag returns 6; mmiEnabled
                    // then triggers the reordering after the loop.
                    if ("charging".equals(item.getTaskName()) &&
                        ChargingUtil.isSupportChargingMmiDetect(mAppContext) &&
                        Utils.getSideDetectionFlag() == 6) {
                        type = 1;
                        mmiEnabled = true;
                    }
                }
            }
            // Every kept item starts in STAT_IDLE with its title looked up from mNameMap.
            if (isItemOK) {
                FieldDetectionItem newMMI = new FieldDetectionItem(
                            item.getTaskName(), mNameMap.get(item.getTaskName()),
                            FieldDetectionItem.STAT_IDLE, type);
                mDetectionItems.add(newMMI);
            }
        }
        // Reordering happens only after all items are collected, because it needs the final
        // positions of RootStatus and charging.
        adjustItemOrder(mmiEnabled);
        Log.i(TAG,"size of test items list is : " + mDetectionItems.size());
        // Called once per real load, after the item list is complete.
        DetectHelper.initHwdetectrepairItemQueue();
    }

    /**
     * Moves charging to the index RootStatus held. For [wifi, RootStatus, gps, charging],
     * RootStatus is at 1; removing charging and inserting at 1 gives [wifi, charging, RootStatus,
     * gps]. Nothing moves if mmiEnabled is false or either item is absent.
     */
    private void adjustItemOrder(boolean mmiEnabled) {
        if (!mmiEnabled) {
            return;
        }
        int position = -1;
        FieldDetectionItem charging = null;
        for (FieldDetectionItem item : mDetectionItems) {
            if ("RootStatus".equals(item.getDetectName())) {
                // The index is taken before charging is removed, so if charging came earlier in
                // the list, the insert lands one slot after RootStatus instead of before it.
                position = mDetectionItems.indexOf(item);
                break;
            }
        }
        if (position == -1) {
            return;
        }
        for (FieldDetectionItem item : mDetectionItems) {
            if ("charging".equals(item.getDetectName())) {
                charging = item;
                break;
            }
        }
        if (charging == null) {
            return;
        }
        mDetectionItems.remove(charging);
        mDetectionItems.add(position, charging);
    }

    /**
     * Maps each task name to its localized title, so every kept item gets a readable name.
     */
    private void setNameMap() {
        mNameMap.put("finger_print", getNameString(R.string.field_initial_fingerprint));
        mNameMap.put("keyboard", getNameString(R.string.field_initial_keyboard));
        mNameMap.put("nfc", getNameString(R.string.field_initial_nfc));
        mNameMap.put("flash_light", getNameString(R.string.field_initial_flash));
        mNameMap.put("front_camera", getNameString(R.string.field_initial_frontcamera));
        mNameMap.put("rear_camera", getNameString(R.string.field_initial_rearcamera));
        mNameMap.put("AutoAudio", getNameString(R.string.field_initial_audio));
        mNameMap.put("loud_speaker", getNameString(R.string.field_initial_speaker));
        mNameMap.put("telephone_receiver", getNameString(R.string.field_initial_receiver));
        mNameMap.put("micro_phone", getNameString(R.string.field_initial_main_vice));
        mNameMap.put("lcd_display", getNameString(R.string.field_initial_microphone));
        mNameMap.put("vibrator", getNameString(R.string.field_initial_vibrator));
        mNameMap.put("finger_touch", getNameString(R.string.field_title_touch_screen));
        mNameMap.put("proximity_mmi", getNameString(R.string.field_initial_closetolight));
        mNameMap.put("light_mmi", getNameString(R.string.field_initial_ambientlight));
        mNameMap.put("indicator_led", getNameString(R.string.field_initial_indicator_lcd));
        mNameMap.put("RootStatus", getNameString(R.string.field_initial_roor));
        mNameMap.put("upgrade", getNameString(R.string.field_initial_update_test));
        mNameMap.put("communication", getNameString(R.string.field_initial_communications));
        mNameMap.put("networkOfCall", getNameString(R.string.dt_networkcall_title));
        mNameMap.put("network_connection", getNameString(R.string.field_initial_sim));
        mNameMap.put("storage", getNameString(R.string.field_initial_storage_new));
        mNameMap.put("performance", getNameString(R.string.field_initial_Jank));
        mNameMap.put("LogDiagnostic", getNameString(R.string.field_initial_Stability));
        mNameMap.put("ThirdPartyApp", getNameString(R.string.field_initial_wechat_test));
        mNameMap.put("AppCrash", getNameString(R.string.field_initial_app_crash_test));
        // The wifi title resolves its resource id by name through Utils.getString instead of an
        // R.string constant.
        mNameMap.put("wifi", mAppContext.getResources().getString(Utils.getString("field_initial_wifi_test")));
        mNameMap.put("bluetooth", getNameString(R.string.field_initial_bluetooth));
        mNameMap.put("gps", getNameString(R.string.field_initial_gps));
        mNameMap.put("charging", getNameString(R.string.field_initial_charging));
        mNameMap.put("battery", getNameString(R.string.field_initial_battery));
        mNameMap.put("consumption", getNameString(R.string.field_initial_consumption));
        mNameMap.put("temperature", getNameString(R.string.field_initial_temperature));
        mNameMap.put("compass", getNameString(R.string.field_initial_compass));
        mNameMap.put("gyroscope", getNameString(R.string.field_initial_gyro));
        mNameMap.put("gravity", getNameString(R.string.field_initial_gravity));
        mNameMap.put("hall", getNameString(R.string.field_initial_hall));
        mNameMap.put("Security_chip_test", getNameString(R.string.dt_mmi_security_chip_title));
        mNameMap.put("KnownFault", getNameString(R.string.field_initial_known_fault));
        mNameMap.put("PictureLost", getNameString(R.string.field_initial_picture_lose));
        mNameMap.put("ContactDetection", getNameString(R.string.field_initial_contact_test));
        mNameMap.put("LcdDropDetection", getNameString(R.string.dt_mmi_drop_title));
        mNameMap.put("callAudio", getNameString(R.string.dt_mmi_call_voice_title));
        mNameMap.put("AbroadDetection", getNameString(R.string.field_initial_abroad));
        mNameMap.put("SingleAppDetection", getNameString(R.string.field_initial_single_app));
        setNameMapSecond();
    }

    /**
     * Continues the title map; setNameMap calls it last.
     */
    private void setNameMapSecond() {
        mNameMap.put("EsimTest", getNameString(R.string.dt_mmi_esim_title));
        mNameMap.put("SMSDetection", getNameString(R.string.field_initial_sms_test));
        mNameMap.put("earphone", getNameString(R.string.dt_mmi_headset_detection));
    }

    /**
     * Reads from the application context's resources, so titles follow the app locale, not an
     * activity theme.
     */
    private String getNameString(int resId) {
        return mAppContext.getResources().getString(resId);
    }

    /**
     * Maps each task name to the preference keys whose enabled state decides whether the task is
     * listed.
     */
    private void setParameterMap() {
        mParameterMap.put("finger_print", new String[]{"fingerPrintSensorTestSwitch"});
        mParameterMap.put("keyboard", new String[]{"MMIKeypadTestSwitch"});
        mParameterMap.put("nfc", new String[]{"nfcTestSwitch"});
        mParameterMap.put("flash_light", new String[]{"MMIFlashLightTestSwitch"});
        mParameterMap.put("rear_camera", new String[]{"rearCameraTestSwitch"});
        // AutoAudio shares its keys with the loud_speaker, telephone_receiver and micro_phone
        // entries, so one enabled switch can keep several items.
        mParameterMap.put("AutoAudio", new String[]{"MMIMicLoopTestSwitch", "MMISubMicLoopTestSwitch",
            "MMIMicLoop2TestSwitch", "MMISubMicLoop2TestSwitch", "MMISpeakerTestSwitch",
            "MMIReceiverTestSwitch"});
        mParameterMap.put("loud_speaker", new String[]{"MMISpeakerTestSwitch"});
        mParameterMap.put("telephone_receiver", new String[]
                {"MMIReceiverTestSwitch"});
        mParameterMap.put("micro_phone", new String[]{"MMIMicLoopTestSwitch",
            "MMIMicLoop2TestSwitch", "MMISubMicLoopTestSwitch", "MMISubMicLoop2TestSwitch"});
        mParameterMap.put("lcd_display", new String[]{"MMILCDDisplayTestSwitch"});
        mParameterMap.put("finger_touch", new String[]{"MMITPTestSwitch"});
        // Foldable devices get no front_camera entry, which drops that task in
        // handleAtFirstPeriod.
        if (!FoldScreenUtils.isFoldable()) {
            mParameterMap.put("front_camera", new String[]{"frontCameraTestSwitch"});
        }
        mParameterMap.put("vibrator", new String[]{"MMIVibratorTestSwitch"});
        mParameterMap.put("proximity_mmi", new String[]{"approachSensorTestSwitch"});
        mParameterMap.put("light_mmi", new String[]{"environmentLightSensorTestSwitch"});
        setParameterMapSecond();
    }

    /**
     * Continues the switch map; setParameterMap calls it last.
     */
    private void setParameterMapSecond() {
        mParameterMap.put("indicator_led", new String[]{"MMILedTestSwitch"});
        mParameterMap.put("upgrade", new String[]{"updateCheckSwitch"});
        mParameterMap.put("communication", new String[]{"callTestSwitch"});
        mParameterMap.put("networkOfCall", new String[]{"networkOfCallTestSwitch"});
        // The connection item is kept if either the primary or the secondary SIM switch is
        // enabled.
        mParameterMap.put("network_connection", new String[]{"simTestSwitch", "subSimTestSwitch"});
        mParameterMap.put("storage", new String[]{"sdTestSwitch"});
        mParameterMap.put("performance", new String[]{"jankCheckSwitch"});
        mParameterMap.put("LogDiagnostic", new String[]{"stabilityCheckSwitch"});
        mParameterMap.put("ThirdPartyApp", new String[]{"thirdPartyAppCheckSwitch"});
        mParameterMap.put("AppCrash", new String[]{"AppCrashCheckSwitch"});
        mParameterMap.put("wifi", new String[]{"wifiTestSwitch"});
        mParameterMap.put("bluetooth", new String[]{"btTestSwitch"});
        mParameterMap.put("gps", new String[]{"gpsTestSwitch"});
        // The charging switch is the one that also allows charging to be promoted to an MMI item.
        mParameterMap.put("charging", new String[]{"chargeMonitorSwitch"});
        mParameterMap.put("battery", new String[]{"batteryTestSwitch"});
        mParameterMap.put("consumption", new String[]{"consumptionCheckSwitch"});
        mParameterMap.put("temperature", new String[]{"temperatureCheckSwitch"});
        mParameterMap.put("compass", new String[]{"compassSensorTestSwitch"});
        mParameterMap.put("gyroscope", new String[]{"gyroscopeSensorTestSwitch"});
        mParameterMap.put("gravity", new String[]{"gravitySensorTestSwitch"});
        mParameterMap.put("hall", new String[]{"hallSensorTestSwitch"});
        mParameterMap.put("Security_chip_test", new String[]{"pcbaChipTestSwitch"});
        mParameterMap.put("KnownFault", new String[]{"KnownFaultCheckSwitch"});
        mParameterMap.put("PictureLost", new String[]{"PictureLostCheckSwitch"});
        mParameterMap.put("ContactDetection", new String[]{"contactFemTestSwitch"});
        mParameterMap.put("LcdDropDetection", new String[]{"lcdDropCheckSwitch"});
        mParameterMap.put("callAudio", new String[]{"callAudioTestSwitch"});
        mParameterMap.put("AbroadDetection", new String[]{"abroadUseCheckSwitch"});
        mParameterMap.put("SingleAppDetection", new String[]{"SingleAppCheckSwitch"});
        mParameterMap.put("EsimTest", new String[]{"esimCardTestSwitch"});
        mParameterMap.put("SMSDetection", new String[]{"SMSCheckSwitch"});
        mParameterMap.put("earphone", new String[]{"MMIHeadsetMicTestSwitch"});
    }

    /**
     * getter record
     * @return record
     */
    private List<FieldDetectionItem> genericRecords() {
        // Returns the internal list itself, not a copy.
        return mDetectionItems;
    }

    /**
     * Inner class so the pool thread can call back into this loader's private load method.
     */
    private class DetectionLoaderRunnable implements Runnable {

        @Override
        public void run() {
            startLoadConfigurationInner();
        }
    }

}
