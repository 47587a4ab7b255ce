/*
 * Builds the self-detection item list for a chosen tab, runs detections through the shared
 * DetectTaskManager, and turns the finished results into a filtered, sorted list for the attached
 * DetectionUi. loadDetectItem does the setup work, picks a tab initializer that fills
 * mDetectionList, and passes that list to the UI. startDetection and startDetections each pass a
 * fresh DetectionCallBack. That callback forwards each item's result as it completes. On finish,
 * it reads the saved results, may write them to an XML file, asks the UI to upload, and then
 * delivers the formatted list. attachDetectUi must be called before loading or detecting, because
 * every UI call goes through mUi without a null check.
 */
package com.hihonor.hwdetectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.ui.DetectionUi;
import com.hihonor.hwdetectrepair.utils.FaultMap;
import com.hihonor.hwdetectrepair.utils.SelfDetectionTestItem;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Normal Presenter
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NormalPresenter implements DmPresenter {

    private static final String TAG = "NormalPresenter";

    /**
     * FaultMap lookups return int. In the comparisons below, the int is widened to double, so a
     * returned -1 matches this value.
     */
    private static final double UNKNOWN_ID = -1.0f;

    private static final String SAVE_MODE = "847001006";

    private static final String SAVE_MODE_CLICK = "1";

    private static final String SAVE_MODE_ACTION = "{\"activity\":\"com.huawei.systemmanager."
        + "power.ui.HwPowerManagerActivity\",\"package\":\"com.hihonor.systemmanager\"}";

    private static final String POWER_KEY_HANGUP = "804003006";

    private static final String POWER_KEY_HANGUP_ACTION = "{\"activity\":\"com.android.phone."
        + "MSimCallFeaturesSetting\",\"package\":\"com.android.phone\"}";

    /**
     * Initial capacity only. The lists grow past ten entries as needed.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Initial capacity for mTypeMap, which holds five entries.
     */
    private static final int MAP_SIZE = 10;

    private static final String SYSTEM = "system";

    private static final String COMMUNICATION = "communication";

    /**
     * Used both as the rank-3 key in mTypeMap and as the handle type dropped from the final list
     * in super power save mode.
     */
    private static final String AUTO_REPAIR = "AutoRepair";

    /**
     * Holds the handle type "ManualRepair", which ranks 4 in mTypeMap.
     */
    private static final String SAVE_MODE_MANUAL = "ManualRepair";

    private static final String SIM = "sim";

    private static final String NETWORK_SIGNAL = "networkSignal";

    private static final String CALL = "call";

    private static final String GPRS = "gprs";

    private static final String POWER = "power";

    /**
     * Passed as the fault tree version by most tab initializers, and used as the label of the
     * app_message record.
     */
    private static final String EMPTY_STRING = "";

    private static final String HARDWARE = "hardware";

    private static final double EMUI_P = 9;

    private static final double EMUI_O = 8;

    /**
     * Singleton fetched in the instance initializer. It runs the detections and reports to each
     * DetectionCallBack it is given.
     */
    private DetectTaskManager mDetectionManager;

    /**
     * One list object is reused for every tab load: each initializer clears and refills it. The
     * same object is passed to onItemsLoadComplete, so a later load changes what the UI received
     * unless the UI copied it.
     */
    private List<DetectionRecord> mDetectionList;

    /**
     * Maps a result's handle type to its sort rank. Lower ranks come first in formatResult.
     */
    private Map<String, Integer> mTypeMap = new HashMap<>(MAP_SIZE);

    private Context mContext;

    /**
     * Set only by attachDetectUi. It is read by loadDetectItem, by uploadDetectResult, and by the
     * callback paths.
     */
    private DetectionUi mUi;

    {
        // The instance initializer runs before the constructor body, so the list and manager exist
        // before any method can be called.
        mDetectionList = new ArrayList<>(LIST_SIZE);
        mDetectionManager = DetectTaskManager.getInstance();
    }

    /**
     * NormalPresenter
     *
     * @param context context
     */
    public NormalPresenter(Context context) {
        mContext = context;
        // Ranks are MajorTip 1, CustomerRepair 2, AutoRepair 3, ManualRepair 4, MinorTip 5. Every
        // result's handle type must be one of these keys, because the comparator unboxes the
        // looked-up Integer.
        mTypeMap.put("MajorTip", 1);
        mTypeMap.put("CustomerRepair", 2);
        mTypeMap.put(AUTO_REPAIR, 3);
        mTypeMap.put(SAVE_MODE_MANUAL, 4);
        mTypeMap.put("MinorTip", 5);
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        // Replaces any earlier UI; the old one gets no further calls.
        mUi = ui;
    }

    @Override
    public void loadDetectItem(String tabTag) {
        // These setup steps run on every call, before the tag is checked, even for unknown tags.
        // FaultMap is loaded here, and handleCompatibility later reads it to map fault and advice
        // resources.
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Utils.saveSystemStates(mContext);
        RepairIdMap.initRepairMap();
        FaultMap.loadRes(mContext);
        FaultMap.printFaultMap();
        // Each tab initializer clears mDetectionList and refills it, except hardware, which only
        // clears it.
        switch (tabTag) {
            case SYSTEM: {
                initSystemData();
                break;
            }
            case COMMUNICATION: {
                initCommunicationData();
                break;
            }
            case SIM: {
                initSimData();
                break;
            }
            // A literal tag with no constant. This is the only tab whose single record has an
            // empty label.
            case "app_message": {
                initAppMsgData();
                break;
            }
            case NETWORK_SIGNAL: {
                initNetworkSignalData();
                break;
            }
            case CALL: {
                initCallData();
                break;
            }
            case GPRS: {
                initGprsData();
                break;
            }
            case POWER: {
                initPowerData();
                break;
            }
            case HARDWARE: {
                initHardwareData();
                break;
            }
            // The list is not cleared here. On a presenter that already loaded a tab, the previous
            // tab's items stay and are sent to the UI again.
            default:
                Log.i(TAG, "no this detection");
                break;
        }

        // The UI is told only when items exist. The hardware tab, or an unknown tag on a fresh
        // presenter, leaves the list empty, and onItemsLoadComplete is not called.
        if (mDetectionList.size() > 0) {
            mUi.onItemsLoadComplete(mDetectionList);
        }
    }

    @Override
    public void uploadDetectResult() {
        // Also called by DetectionCallBack.onFinished, before the results are formatted and
        // delivered.
        mUi.onUploadDetectionResult();
    }

    @Override
    public void startDetection(String detectItem) {
        // Each call creates a new DetectionCallBack. As an inner class, it shares this presenter's
        // mUi and mContext.
        mDetectionManager.startSpecificDetection(detectItem, new DetectionCallBack());
    }

    @Override
    public void startDetections(List<String> idItems) {
        // Same as startDetection, but for a list of item ids in one run.
        mDetectionManager.startDetections(idItems, new DetectionCallBack());
    }

    /**
     * Forwards a single item's result to the UI as soon as the manager reports it.
     */
    private void uiUpdateDetectionResul(String itemId, ResultRecord result) {
        mUi.updateDetectionResult(itemId, result);
    }

    private void finishDetect(List<SelfDetectResult> list) {
        mUi.onDetectionFinish(list);
    }

    /**
     * Each initializer builds records from an id, a localized label and the value 1, then calls
     * the matching SelfDetectionTestItem init. This one and initPowerData do not reset the fault
     * tree version; the other tab initializers do.
     */
    private void initSystemData() {
        mDetectionList.clear();
        DetectionRecord detectItem1 = new DetectionRecord("performance", mContext
            .getString(R.string.self_initial_performance), 1);
        DetectionRecord detectItem2 = new DetectionRecord("LogDiagnostic",
            mContext.getString(R.string.self_initial_LogDiagnostic), 1);
        DetectionRecord detectItem3 = new DetectionRecord("ThirdPartyApp",
            mContext.getString(R.string.self_initial_ThirdPartyApp), 1);

        mDetectionList.add(detectItem1);
        mDetectionList.add(detectItem2);
        mDetectionList.add(detectItem3);
        SelfDetectionTestItem.initSystemItems();
    }

    /**
     * The four record ids here are the same strings as the sim, networkSignal, call and gprs tab
     * tags handled by loadDetectItem.
     */
    private void initCommunicationData() {
        mDetectionList.clear();
        DetectionRecord itemSim = new DetectionRecord("sim",
            mContext.getString(R.string.self_initial_sim),
            1);
        DetectionRecord itemNetworkSignal = new DetectionRecord("networkSignal",
            mContext.getString(R.string.self_initial_signal),
            1);
        DetectionRecord itemCall = new DetectionRecord("call",
            mContext.getString(R.string.self_initial_call),
            1);
        DetectionRecord itemGprs = new DetectionRecord("gprs",
            mContext.getString(R.string.self_initial_gprs),
            1);

        mDetectionList.add(itemSim);
        mDetectionList.add(itemNetworkSignal);
        mDetectionList.add(itemCall);
        mDetectionList.add(itemGprs);

        SelfDetectionTestItem.initCommunicationItems();
        // Sets the fault tree version to the empty string for this tab.
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * init data of power detect item
     */
    private void initPowerData() {
        mDetectionList.clear();

        DetectionRecord consumption = new DetectionRecord("consumption", mContext
            .getString(R.string.self_initial_consumption), 1);
        DetectionRecord temperature = new DetectionRecord("temperature", mContext
            .getString(R.string.self_initial_temperature), 1);
        DetectionRecord battery = new DetectionRecord("battery", mContext
            .getString(R.string.self_initial_battery), 1);
        DetectionRecord charging = new DetectionRecord("charging", mContext
            .getString(R.string.self_initial_charging), 1);

        mDetectionList.add(consumption);
        mDetectionList.add(temperature);
        mDetectionList.add(battery);
        mDetectionList.add(charging);

        SelfDetectionTestItem.initPowerItems();
    }

    private void initSimData() {
        mDetectionList.clear();
        DetectionRecord detectSimState = new DetectionRecord("simState",
            mContext.getString(R.string.sim_state_detect),
            1);
        DetectionRecord detectSimAbrasion = new DetectionRecord("simAbrasion",
            mContext.getString(R.string.sim_abrasion_detect),
            1);
        DetectionRecord detectSimAging = new DetectionRecord("simAging",
            mContext.getString(R.string.sim_ageing_detect),
            1);
        DetectionRecord detectSimFile = new DetectionRecord("simFile",
            mContext.getString(R.string.sim_file_detect),
            1);
        mDetectionList.add(detectSimState);
        mDetectionList.add(detectSimAbrasion);
        mDetectionList.add(detectSimAging);
        mDetectionList.add(detectSimFile);

        SelfDetectionTestItem.initSimItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initAppMsgData() {
        mDetectionList.clear();
        // The empty label comes from EMPTY_STRING rather than from a string resource.
        DetectionRecord detectAppMsg = new DetectionRecord("app_message", EMPTY_STRING,
            1);
        mDetectionList.add(detectAppMsg);

        SelfDetectionTestItem.initAppMsgItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initNetworkSignalData() {
        mDetectionList.clear();
        // rfHardware and phoneSignal also appear in the call and gprs tabs, with the same ids and
        // labels.
        DetectionRecord rf = new DetectionRecord("rfHardware",
            mContext.getString(R.string.rf_detect),
            1);
        DetectionRecord signal = new DetectionRecord("phoneSignal", mContext
            .getString(R.string.signal_detect), 1);
        DetectionRecord apn = new DetectionRecord("apnConfig",
            mContext.getString(R.string.apn_detect),
            1);
        DetectionRecord netSet = new DetectionRecord("netSet", mContext
            .getString(R.string.network_settings_detect), 1);
        mDetectionList.add(rf);
        mDetectionList.add(signal);
        mDetectionList.add(apn);
        mDetectionList.add(netSet);

        SelfDetectionTestItem.initSignalItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initCallData() {
        mDetectionList.clear();
        DetectionRecord rf = new DetectionRecord("rfHardware",
            mContext.getString(R.string.rf_detect),
            1);
        DetectionRecord signal = new DetectionRecord("phoneSignal", mContext
            .getString(R.string.signal_detect), 1);
        DetectionRecord callSet = new DetectionRecord("callSet", mContext
            .getString(R.string.call_settings_detect), 1);
        DetectionRecord real = new DetectionRecord("realtimeCall",
            mContext.getString(R.string.realtime_call_detect),
            1);
        DetectionRecord history = new DetectionRecord("historyCall",
            mContext.getString(R.string.history_call_detect),
            1);
        mDetectionList.add(rf);
        mDetectionList.add(signal);
        mDetectionList.add(callSet);
        mDetectionList.add(real);
        mDetectionList.add(history);

        SelfDetectionTestItem.initCallItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initGprsData() {
        mDetectionList.clear();
        DetectionRecord rf = new DetectionRecord("rfHardware", mContext
            .getString(R.string.rf_detect), 1);
        DetectionRecord signal = new DetectionRecord("phoneSignal", mContext
            .getString(R.string.signal_detect), 1);
        DetectionRecord apn = new DetectionRecord("apnConfig",
            mContext.getString(R.string.apn_detect),
            1);
        DetectionRecord connect = new DetectionRecord("networkConnect",
            mContext.getString(R.string.network_connect_detect),
            1);
        DetectionRecord netSet = new DetectionRecord("netSet",
            mContext.getString(R.string.network_settings_detect),
            1);
        DetectionRecord appNetwork = new DetectionRecord("appNetwork",
            mContext.getString(R.string.app_networking_detect),
            1);
        DetectionRecord backgroundNetwork = new DetectionRecord("backgroundNetwork",
            mContext.getString(R.string.background_networking_detect),
            1);

        // The list follows these add calls, not the order of construction above: netSet is added
        // last, after backgroundNetwork.
        mDetectionList.add(rf);
        mDetectionList.add(signal);
        mDetectionList.add(apn);
        mDetectionList.add(connect);
        mDetectionList.add(appNetwork);
        mDetectionList.add(backgroundNetwork);
        mDetectionList.add(netSet);

        SelfDetectionTestItem.initGprsItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Unlike the other tabs, this one adds no records. It only clears mDetectionList.
     */
    private void initHardwareData() {
        mDetectionList.clear();
        SelfDetectionTestItem.initHardwareItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * filter results, attach fault and advice resources, and sort them by handle type
     *
     * @param results results
     * @return List<SelfDetectResult> list
     */
    private List<SelfDetectResult> formatResult(List<SelfDetectResult> results) {
        // A null or empty input gives an empty list. finishDetect is still called with it, so the
        // UI is always told that detection ended.
        if (results == null || results.size() == 0) {
            Log.e(TAG, "result is empty");
            return Collections.emptyList();
        }

        // Filtering uses the application context rather than mContext.
        List<SelfDetectResult> filterResults = SelfDetectFilter.getInstance(BaseApplication.getAppContext())
            .filter(results);
        Log.i(TAG, "filterResults size: " + filterResults.size());

        // results now points to the new list built by handleCompatibility. The sort below reorders
        // that list, not the caller's.
        results = handleCompatibility(filterResults);

        // The comparator subtracts ranks in the range 1 to 5, so it cannot overflow. For example,
        // MinorTip against AutoRepair gives 5 - 3 = 2, so the MinorTip result sorts after.
        Collections.sort(results, (ResultLhs, resultRhs) -> {
            String typeLhs = ResultLhs.getHandleType();
            String typeRhs = resultRhs.getHandleType();
            return mTypeMap.get(typeLhs) - mTypeMap.get(typeRhs);
        });
        return results;
    }

    /**
     * handleCompatibility
     *
     * @param results results
     * @return List<SelfDetectResult> list
     */
    private List<SelfDetectResult> handleCompatibility(List<SelfDetectResult> results) {
        // A new list is built, so entries dropped here never reach the sort.
        List<SelfDetectResult> filterResult = new ArrayList<>(LIST_SIZE);

        for (SelfDetectResult result : results) {
            String description = result.getFaultDescriptionId();
            // A result whose description id has no fault resource is skipped entirely. If the
            // fault resource exists but the advice lookup returns -1, the result is kept without
            // advice text.
            int descriptionRid = FaultMap.getFaultRes(description);

            if (descriptionRid == UNKNOWN_ID) {
                continue;
            }
            result.setFaultDes(descriptionRid);

            int adviseRid = FaultMap.getAdviceRes(description);
            if (adviseRid != UNKNOWN_ID) {
                result.setAdviseDes(adviseRid);
            }
            filterResult.add(result);
        }
        return filterResult;
    }

    /**
     * DetectionCallBack
     *
     */
    class DetectionCallBack implements DetectionListenerInterface {
        /**
         * Only logs. Per-item results arrive through onDetectionComplete.
         */
        @Override
        public void onDetectionBegin(String itemId) {
            Log.d(TAG, "start detect: " + itemId);
        }

        @Override
        public void onDetectionComplete(String itemId, ResultRecord result) {
            Log.i(TAG, "detection " + itemId + " complete for result : " + result);
            // Calls the presenter's helper, which passes the item id and its ResultRecord straight
            // to the UI.
            uiUpdateDetectionResul(itemId, result);
        }

        @Override
        public void onFinished() {
            // Only a SelfResultSaver supplies results. With any other saver, resultList stays
            // empty, and formatResult returns an empty list.
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
            List<SelfDetectResult> resultList = new ArrayList<>(LIST_SIZE);
            if (saver instanceof SelfResultSaver) {
                SelfResultSaver selfSaver = (SelfResultSaver) saver;
                resultList = selfSaver.getSelfDetectionResult();
                // The XML file is written only when a network connection exists. Without one, the
                // results are still formatted and delivered.
                if (Utils.isNetworkConnected(mContext)) {
                    long mTestDuration = Utils.getPreferenceLongValue(mContext,
                        "current_preferences", "ddt_test_duration");
                    // The duration is read from the current_preferences key ddt_test_duration,
                    // paired with 0 as the second value.
                    Pair<Long, Long> testDuration = new Pair<>(mTestDuration, 0L);
                    selfSaver.saveResultXmlFile(
                        com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils.getLogFileDir()
                            + Constants.SEPARATOR + "self_test_result.xml", testDuration, mContext,
                        DetectResultSaver.DetectionType.SELF_DETECTION_TYPE, itemId ->
                            SelfDetectFilter.getInstance(mContext).isInWhitelist(itemId));
                }
            }

            // The upload request is sent before filtering, whatever kind of saver was returned.
            uploadDetectResult();

            List<SelfDetectResult> filterResults = formatResult(resultList);
            // In super power save mode, results whose handle type equals AutoRepair, ignoring
            // case, are removed. For example, a sorted list of MajorTip, AutoRepair and MinorTip
            // reaches the UI as MajorTip and MinorTip.
            if (SystemPropertiesEx.getBoolean("sys.super_power_save", false)) {
                List<SelfDetectResult> superPowerResults = new ArrayList<>(LIST_SIZE);
                if (filterResults != null && filterResults.size() > 0) {
                    for (SelfDetectResult tmp : filterResults) {
                        if (!AUTO_REPAIR.equalsIgnoreCase(tmp.getHandleType())) {
                            superPowerResults.add(tmp);
                        }
                    }
                }
                finishDetect(superPowerResults);
            } else {
                finishDetect(filterResults);
            }
        }
    }

    /**
     * Nothing is loaded. Callers get no configuration callback from this implementation.
     */
    @Override
    public void loadConfig() {
        // do nothing for this implementation
    }

    /**
     * The DetectionLoaderListener callback is ignored, so any list passed in is dropped.
     */
    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> list) {
        // do nothing for this implementation
    }

    /**
     * Nothing is released: mUi keeps its reference, and mDetectionList keeps its items.
     */
    @Override
    public void onDetectUiDestroyed(DetectionUi detectionUi) {
        // do nothing for this implementation
    }
}
