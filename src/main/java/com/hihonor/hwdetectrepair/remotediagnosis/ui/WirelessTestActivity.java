/*
 * Runs a remote diagnosis session on the device and reports its progress. onCreate may reset the
 * coulometer, loads the stored task order and sets window flags, then on a pool thread turns the
 * intent's field_diagnose names into an ordered task list. That list is built by resetResultSaver,
 * setParameters and getRemoteDetectionTasks, which rename, dedupe and reorder the names into
 * mDetectTaskList. The presenter runs that list, and calibration, when present, runs first and
 * returns through onActivityResult. Progress comes back through updateDetectProcess, and every
 * third newly finished item posts a JSON schedule to the handler.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.detectrepair.detectionengine.utils.MmiTestHelper;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.TaskItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.presenter.WirelessTestPresenter;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WirelessTestActivity extends RemoteViewActivity implements RemoteViewInterface {
    private static final String TAG = WirelessTestActivity.class.getSimpleName();

    /**
     * Starting capacity for mAllOrderTaskList, the stored task order.
     */
    private static final int TASK_LIST_SIZE = 35;

    private static final int TASK_DEFAULT_SIZE = 100;

    private static final int DEFAULT_CAPACITY = 10;

    private static final String SUB_MIC_TEST2 = "sub_mic_2";

    private static final String MAIN_MIC_TEST2 = "main_mic_2";

    private static final String HALL = "hall";

    private static final String EAEPHONE_MMI = "earphone";

    private static final String GYROSCOPE_TEST = "gyroscope";

    private static final String GRAVITY_TEST = "gravity";

    private static final String COMPASS_TEST = "compass";

    private static final String CALL_TEST = "CallTest";

    private static final String SPEAKER_TEST = "speaker";

    private static final String RECEIVER_TEST = "receiver";

    private static final String KEYPAD_TEST = "keypad";

    private static final String LIGHT_SENSOR_TEST = "light_sensor";

    private static final String PROXIMITY_SENSOR_TEST = "proximity_sensor";

    private static final String GYROSCOPE_SENSOR_TEST = "gyroscope_sensor";

    private static final String GRAVITY_SENSOR_TEST = "gravity_sensor";

    private static final String COMPASS_SENSOR_TEST = "compass_sensor";

    private static final String FINGER_PRINT_TEST = "finger_print";

    private static final String SPEAKER = "speaker";

    private static final String FLASH_LIGHT_TEST = "flashlight";

    private static final String LCD_DISPLAY_TEST = "lcd_display";

    private static final String BATTERY_HEALTH_STATUS = "battery_health_status";

    private static final String AUTO_AUDIO_TEST = "AutoAudio";

    private static final String SD_TEST = "sd";

    private static final String FRONT_CAMERA_TEST = "front_camera";

    private static final String REAR_CAMERA_TEST = "rear_camera";

    private static final String LED_TEST = "led";

    private static final String ITEM_INDICATOR_LED = "indicator_led";

    private static final String BT_TEST = "bt";

    private static final String MAIN_MIC_TEST = "main_mic";

    private static final String SUB_MIC_TEST = "sub_mic";

    private static final String RECEIVER_TEST_API_NAME = "receiver";

    private static final String STORAGE_TEST = "storage";

    private static final String FINGER_TOUCH = "finger_touch";

    private static final String KEYBOARD = "keyboard";

    private static final String FLASH_LIGHT = "flash_light";

    private static final String BLUETOOTH = "bluetooth";

    private static final String CHARGING_EXCEPTION_TEST = "charging_exception";

    private static final String TELEPHONE_RECEIVER = "telephone_receiver";

    private static final String PROXIMITY_MMI = "proximity_mmi";

    private static final String TP_TEST = "tp";

    private static final String LIGHT_MMI = "light_mmi";

    private static final String COMMUNICATION = "communication";

    private static final String HALL_TEST = "hall";

    private static final String MAIN_SIM = "main_sim";

    private static final String SUB_SIM = "sub_sim";

    private static final String LOUD_SPEAKER = "loud_speaker";

    private static final String MICRO_PHONE = "micro_phone";

    private static final String CHARGING = "charging";

    private static final String NETWORK_CONNECTION = "network_connection";

    private static final String STRING_EMPTY = "";

    /**
     * Result-saver renames applied in resetResultSaver. Both entries currently map a name to
     * itself.
     */
    private Map<String, String> mSaveNamesMap;

    private static final int SAVE_NAMES_MAP_SIZE = 2;

    /**
     * Maps raw field_diagnose names to task names. Several mic tests share micro_phone and both
     * SIM names share network_connection, so they collapse into one task after deduplication. No
     * value here is also a different key, so the HashMap's iteration order does not change the
     * outcome.
     */
    private Map<String, String> mTaskNamesMap;

    private static final int TASK_NAMES_MAP_SIZE = 25;

    private static final int DETECT_ITEMS_SIZE = 60;

    private static final int UPLOAD_TIMES = 3;

    private static final String COMPLETED_DIAGNOSE = "completedDiagnose";

    private static final String DETECT_DIAGNOSE = "detectDiagnose";

    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private static final String SPLIT = ",";

    private static final String NO_SERVER = "no_server";

    private static final int BATTERY_RESET_THRESHOLD = 90;

    private static final int PERCENT_ONE_HUNDRED = 100;

    private static final String URL_TYPE = "url_type";

    private static final String ROOT_STATUS = "RootStatus";

    private String mConfigVersion;

    /**
     * Only replaced under lock detection, by the bundle's ConfiguredDetectionItems, which can make
     * it null if that extra is absent.
     */
    private ArrayList<String> mConfiguredDetectionItems = new ArrayList<String>(TASK_DEFAULT_SIZE);

    private WirelessTestPresenter mWirelessTestPresenter = null;


    /**
     * Task names in the order loaded by CommonUtils.loadOrderedItem. setTaskList uses it to sort
     * the requested tasks.
     */
    private List<String> mAllOrderTaskList = new ArrayList<String>(TASK_LIST_SIZE);

    /**
     * The ordered task list handed to the presenter. getRemoteDetectionTasks returns this same
     * object, so initDiaTest's later adds land here too until addRootCheck copies mDetectItems.
     */
    private List<String> mDetectTaskList = new ArrayList<String>(TASK_DEFAULT_SIZE);

    /**
     * Item names already reported as finished, without duplicates, in the order reported. Its size
     * drives the schedule uploads.
     */
    private List<String> mFinishedDetectItems = new ArrayList<String>(DETECT_ITEMS_SIZE);

    private static final int FLAG_LOCAL_FOCUS_MODE = 0x10000000;
    private static final String BATTERY = "battery";
    private static final String DETECTION_RESULT = "detection_result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Detection type 2 is also the value getDetectType returns and the type passed to
        // SaveResultManager.
        Utils.setDetectionFlag(2);
        resetCoulometer();
        initOrderList();
        initSaveNamesMap();
        initTaskNamesMap();
        addWindowFlags();
        mIsBindService = false;
        Intent intent = getIntent();
        // With url_type no_server, only the no-server view is shown. The presenter is never
        // created, so mWirelessTestPresenter stays null, which onDestroy checks for.
        if (intent != null && NO_SERVER.equals(intent.getStringExtra(URL_TYPE))) {
            showNoServerView();
            return;
        }
        // The task setup runs off the main thread. The calibration query's callback is posted back
        // to mHandler, so starting diagnosis or calibration happens on the handler's thread.
        ThreadPoolManager.getInstance().execute(() -> {
            initPresenter();
            initSystemFirstly();
            // 初始化检测项测试项映射表
            initDiaTest(mFieldDiagnoses);
            // Must follow initDiaTest, which assigns mDetectItems.
            addRootCheck();
            // 查询检测项目
            CalibrationLoader.getInstance().getAllCalibrationItem(
                    this, itemList -> mHandler.post(() -> {
                        // A null or empty list goes straight to diagnosis. Any calibration items
                        // launch calibration first.
                        if (NullUtil.isNull(itemList)) {
                            // 进行其他检测逻辑
                            startDianosisTest();
                        } else {
                            // 进行校准项目
                            startCalibration();
                        }
                    }));
        });
    }

    @SuppressWarnings("PMD.CommentSize")
    @Override
    protected void getExtraInformation() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing transactionid becomes the empty string instead of null.
                mTransactionId = bundle.getString("transactionid", STRING_EMPTY);
                try {
                    mFieldDiagnoses = bundle.getStringArray("field_diagnose");
                    // Lock-detection extras are read in the same try, so an
                    // IndexOutOfBoundsException from either call is only logged.
                    getExtraForLockDetection(bundle);
                } catch (IndexOutOfBoundsException exception) {
                    Log.e(TAG, "field_diagnose : is null !");
                }
            }
        }
    }

    private void resetCoulometer() {
        // Runs only in final test. If the full capacity is below 90% of the design capacity, a
        // string is written to the power calibration reset node. Integer division: 3500 * 100 /
        // 4000 = 87 triggers the reset, while 3600 * 100 / 4000 = 90 does not. A design capacity
        // of 0 skips the check, avoiding a division by zero.
        if (DetectHelper.isFinalTest()) {
            int chargeFullDesign = BatteryCheck.modifyFullDesign(BatteryCheck.chargeFullDesign());
            int chargeFull = BatteryCheck.chargeFull();
            if (chargeFullDesign != 0
                    && (chargeFull * PERCENT_ONE_HUNDRED / chargeFullDesign
                    < BATTERY_RESET_THRESHOLD)) {
                Log.i(TAG, "battery is lower than " + BATTERY_RESET_THRESHOLD);

                Utils.isWriteStrIntoFile("hidl 1",
                        "/sys/class/hw_power/power_cali/reset");
            } else {
                Log.i(TAG, "no need to reset coulometer");
            }
        }
    }

    @SuppressWarnings("PMD.CommentSize")
    private void getExtraForLockDetection(Bundle bundle) {
        // Config version and configured items are only read in lock detection. filterDetectItems
        // and initPresenter depend on them.
        if (LockDetection.getIsLockDetection()) {
            mConfigVersion = bundle.getString("ConfigVersion");
            mConfiguredDetectionItems = bundle.getStringArrayList("ConfiguredDetectionItems");
        }
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
        startAnimation();
    }

    private void initOrderList() {
        List<TaskItem> taskItemList = CommonUtils.loadOrderedItem(getBaseContext());
        // A null order list leaves mAllOrderTaskList empty. setTaskList then keeps the requested
        // tasks in their own order.
        if (taskItemList == null) {
            Log.e(TAG, "taskItems is null");
            return;
        }
        for (TaskItem temItem : taskItemList) {
            mAllOrderTaskList.add(temItem.getTaskName());
        }
    }

    private void initSaveNamesMap() {
        mSaveNamesMap = new HashMap<>(SAVE_NAMES_MAP_SIZE);
        mSaveNamesMap.put(MAIN_SIM, MAIN_SIM);
        mSaveNamesMap.put(SUB_SIM, SUB_SIM);
    }

    private void initTaskNamesMap() {
        mTaskNamesMap = new HashMap<>(TASK_NAMES_MAP_SIZE);
        mTaskNamesMap.put(CALL_TEST, COMMUNICATION);
        mTaskNamesMap.put(SPEAKER_TEST, LOUD_SPEAKER);
        mTaskNamesMap.put(RECEIVER_TEST, TELEPHONE_RECEIVER);
        mTaskNamesMap.put(MAIN_MIC_TEST, MICRO_PHONE);
        mTaskNamesMap.put(SUB_MIC_TEST, MICRO_PHONE);
        mTaskNamesMap.put(MAIN_MIC_TEST2, MICRO_PHONE);
        mTaskNamesMap.put(SUB_MIC_TEST2, MICRO_PHONE);
        mTaskNamesMap.put(TP_TEST, FINGER_TOUCH);
        mTaskNamesMap.put(FLASH_LIGHT_TEST, FLASH_LIGHT);
        mTaskNamesMap.put(BT_TEST, BLUETOOTH);
        mTaskNamesMap.put(CHARGING_EXCEPTION_TEST, CHARGING);
        mTaskNamesMap.put(FLASH_LIGHT_TEST, FLASH_LIGHT);
        mTaskNamesMap.put(FLASH_LIGHT_TEST, FLASH_LIGHT);
        mTaskNamesMap.put(BATTERY_HEALTH_STATUS, BATTERY);
        mTaskNamesMap.put(MAIN_SIM, NETWORK_CONNECTION);
        mTaskNamesMap.put(SUB_SIM, NETWORK_CONNECTION);
        mTaskNamesMap.put(SD_TEST, STORAGE_TEST);
        mTaskNamesMap.put(LED_TEST, ITEM_INDICATOR_LED);
        mTaskNamesMap.put(COMPASS_SENSOR_TEST, COMPASS_TEST);
        mTaskNamesMap.put(GYROSCOPE_SENSOR_TEST, GYROSCOPE_TEST);
        mTaskNamesMap.put(GRAVITY_SENSOR_TEST, GRAVITY_TEST);
        mTaskNamesMap.put(PROXIMITY_SENSOR_TEST, PROXIMITY_MMI);
        mTaskNamesMap.put(LIGHT_SENSOR_TEST, LIGHT_MMI);
        mTaskNamesMap.put(HALL, HALL_TEST);
        mTaskNamesMap.put(KEYPAD_TEST, KEYBOARD);
        mTaskNamesMap.put(EAEPHONE_MMI, EAEPHONE_MMI);
    }

    private void initPresenter() {
        // The presenter is built and attached on the pool thread, before initDiaTest fills
        // mDetectTaskList.
        mWirelessTestPresenter = new WirelessTestPresenter(this);
        mWirelessTestPresenter.attachDetectUi(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing ddt_test_start_time extra gives a start time of 0.
            mWirelessTestPresenter.setStartTime(
                    intent.getLongExtra("ddt_test_start_time", 0));
        }
        if (LockDetection.getIsLockDetection()) {
            // mConfigVersion is set only by getExtraForLockDetection, so it is null here unless
            // that ran with lock detection on.
            mWirelessTestPresenter.setLockDetectConfigVer(mConfigVersion);
        }
    }

    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "ERROR CODE : KEY_ACTIVITY_WINDOW_NULL");
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        // The screen stays on, shows over the lock screen and turns on, so the test can run
        // without user unlock.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(FLAG_LOCAL_FOCUS_MODE);
        DetectHelper.addHwWindowFlag(window);
    }

    private void initSystemFirstly() {
        DetectHelper.setFullBrightness(WirelessTestActivity.this);
        Utils.startNfcServiceBroadcast(mContext);
    }

    private String[] filterDetectItems(String[] fieldDiagnoses) {
        List<String> tempList = new ArrayList<>(TASK_DEFAULT_SIZE);
        // Keeps only names present in the configured list, in their original order. When the
        // configured list is null, every item is marked untested and the result is empty. A null
        // fieldDiagnoses array throws at the loop.
        for (String item : fieldDiagnoses) {
            if (mConfiguredDetectionItems != null
                    && mConfiguredDetectionItems.contains(item)) {
                tempList.add(item);
            } else {
                // add result untested
                SaveResultManager.getInstance().changeDetectItemResult(2, item, -1);
            }
        }
        String[] filtedItems = new String[tempList.size()];
        for (int index = 0; index < tempList.size(); index++) {
            filtedItems[index] = tempList.get(index);
        }
        return filtedItems;
    }

    /**
     * initDiaTest
     *
     * @param fieldDiagnoses
     */
    private void initDiaTest(String[] fieldDiagnoses) {
        ParametersUtils.getInstance().initLogFileDir(this);
        // The result saver is reset with the unfiltered names, even in lock detection, so
        // filtered-out items still have slots for their untested result.
        resetResultSaver(fieldDiagnoses);
        // 在锁条码的情况下需要过滤下被测测试项与结果项
        if (LockDetection.getIsLockDetection()) {
            Log.i(TAG, "mFieldDiagnoses: " + Arrays.toString(mFieldDiagnoses));
            String[] filtedFieldDiagnoses = filterDetectItems(mFieldDiagnoses);
            Log.i(TAG, "filteredFieldDiagnoses: " + Arrays.toString(filtedFieldDiagnoses));
            // Passing the filtered array means parameters, AutoAudio and renaming only see
            // configured items.
            mDetectItems = getRemoteDetectionTasks(filtedFieldDiagnoses);
        } else {
            mDetectItems = getRemoteDetectionTasks(mFieldDiagnoses);
        }
        // The log capture and upload steps are appended after the ordered tasks, so they always
        // run last in mDetectItems. add() relies on getRemoteDetectionTasks returning a growable
        // list.
        mDetectItems.add("nff_log_capture");
        mDetectItems.add("nff_log_upload");
        // The round progress view starts from zero before the remote service is bound.
        mRoundProcess.setNumberByProgressWithStartDetect(0, 0);
        bindRemoteService();
        // The wifi state is recorded only when wifi is a task, so it can be compared or restored
        // later.
        mIsContainWifi = mDetectItems.contains("wifi");
        if (mIsContainWifi) {
            mIsOriginalState = SystemOriginalState.getWifiState(mContext);
        }
        saveMobileSetting();
    }

    /**
     * Reset ResultSaver
     *
     * @param group
     */
    private void resetResultSaver(String[] group) {
        // A null group leaves the result saver untouched.
        if (group == null) {
            Log.e(TAG, "group is null in resetResultSaver");
            return;
        }
        List<String> taskList = new ArrayList<>(TASK_DEFAULT_SIZE);
        // Null names are dropped before renaming.
        for (String taskName : group) {
            if (taskName != null) {
                taskList.add(taskName);
            }
        }
        // indexOf replaces only the first occurrence of each key. The LinkedHashSet then removes
        // repeats and keeps first-seen order, e.g. [bt, null, bt] becomes [bt].
        Iterator<Map.Entry<String, String>> it = mSaveNamesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            int index = taskList.indexOf(entry.getKey());
            if (index >= 0) {
                taskList.set(index, entry.getValue());
            }
        }
        Set<String> set = new LinkedHashSet<>(taskList);
        taskList.clear();
        taskList.addAll(set);
        SaveResultManager.getInstance().resetResultSaver(
                2,
                taskList.toArray(new String[0]));
    }

    /**
     * getRemoteDetectionTasks
     *
     * @param group
     * @return List<String>
     */
    private List<String> getRemoteDetectionTasks(String[] group) {
        // The static wireless item list is cleared on every call, including the empty case. The
        // test item map is cleared only when there is work to do.
        com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils
                .sWirelessTestItemsArrays.clear();
        // An empty or null group returns a new list rather than mDetectTaskList, so the presenter
        // list stays as it was.
        if (null == group || group.length == 0) {
            // Returns a growable list, so callers may add to it.
            return new ArrayList<>(0);
        }
        com.hihonor.hwdetectrepair.commonlibrary.saveresult
                .parameter.ParametersUtils.clearTestItemMap();
        // Switches are registered before initResultItemArray, so the result array is built from
        // this call's switches.
        setParameters(group);
        com.hihonor.hwdetectrepair.commonlibrary.saveresult
                .parameter.ParametersUtils.initResultItemArray();
        List<String> taskList = new ArrayList<>(TASK_DEFAULT_SIZE);
        for (String taskItem : group) {
            taskList.add(taskItem);
            // The static list records raw field_diagnose names, before any renaming.
            com.hihonor.hwdetectrepair.commonlibrary.saveresult
                    .parameter.ParametersUtils.sWirelessTestItemsArrays.add(taskItem);
        }
        // handle auto_audio
        String[] audioTests = getResources().getStringArray(R.array.mic_mmi_tests);
        // One AutoAudio task is added if any mic MMI test from the resource array is requested,
        // however many match.
        for (String test : audioTests) {
            if (taskList.contains(test)) {
                taskList.add(AUTO_AUDIO_TEST);
                break;
            }
        }
        // Renames the first occurrence of each mapped name. For example [main_mic, sub_mic, bt]
        // becomes [micro_phone, micro_phone, bluetooth], and deduplication leaves [micro_phone,
        // bluetooth].
        Iterator<Map.Entry<String, String>> it = mTaskNamesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            int index = taskList.indexOf(entry.getKey());
            if (index >= 0) {
                taskList.set(index, entry.getValue());
            }
        }
        Set<String> set = new LinkedHashSet<>(TASK_DEFAULT_SIZE);
        set.addAll(taskList);
        taskList.clear();
        taskList.addAll(set);
        // setTaskList appends to mDetectTaskList without clearing it, then the same list object is
        // returned.
        setTaskList(taskList);
        return mDetectTaskList;
    }

    @SuppressWarnings({"PMD.LongVariable", "PMD.NPathComplexity",
            "PMD.CyclomaticComplexity"})
    private void updateProcessWebUtil(String itemName) {
        // Repeat reports of an item are ignored, so each item counts once toward the upload
        // schedule.
        if (mFinishedDetectItems.contains(itemName)) {
            return;
        }
        mFinishedDetectItems.add(itemName);
        int size = mFinishedDetectItems.size();
        // Uploads happen only when the finished count is a multiple of 3. Counts 1 and 2 return
        // early, 3 uploads, 4 and 5 do not, 6 uploads, and so on.
        if (size < UPLOAD_TIMES) {
            return;
        } else if (size % UPLOAD_TIMES == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(DETECT_DIAGNOSE,
                        LEFT_BRACKET + mWirelessTestPresenter.getNextDetectItemName() + RIGHT_BRACKET);
                jsonObject.put(COMPLETED_DIAGNOSE, listToString());
            } catch (JSONException e) {
                Log.i(TAG, "jsonException");
            }
            // The payload is the JSON text with the next and completed item names.
            Message msg = mHandler.obtainMessage(DIATEST_UPLOAD_SCHEDULE_TO_WEB, jsonObject.toString());
            mHandler.sendMessage(msg);
        }
    }

    private String listToString() {
        // Joins the finished items with commas inside brackets, e.g. [bt, wifi] gives "[bt,wifi]"
        // and an empty list gives "[]".
        StringBuffer sb = new StringBuffer();
        sb.append(LEFT_BRACKET);
        int size = mFinishedDetectItems.size();
        for (int index = 0; index < size; index++) {
            if (index == size - 1) {
                sb.append(mFinishedDetectItems.get(index));
            } else {
                sb.append(mFinishedDetectItems.get(index) + SPLIT);
            }
        }
        sb.append(RIGHT_BRACKET);
        return sb.toString();
    }

    @SuppressWarnings({"PMD.TooMuchCode", "PMD.LongVariable",
            "PMD.CommentSize", "PMD.CyclomaticComplexity", "PMD.NPathComplexity"})
    private void setParameters(String[] group) {
        // Arrays.asList gives a fixed-size view, which is enough since the list is only searched.
        List<String> groupList = Arrays.asList(group);
        setParametersMic(groupList);
        // dsmCheckSwitch is set for every non-empty group, whatever it contains.
        setItem("dsmCheckSwitch");
        if (groupList.contains(TP_TEST)) {
            setItem("MMITPTestSwitch");
        }
        if (groupList.contains(LCD_DISPLAY_TEST)) {
            setItem("MMILCDDisplayTestSwitch");
        }
        if (groupList.contains(FINGER_PRINT_TEST)) {
            setItem("fingerPrintSensorTestSwitch");
        }
        if (groupList.contains(REAR_CAMERA_TEST)) {
            setItem("rearCameraTestSwitch");
        }
        if (groupList.contains(FRONT_CAMERA_TEST)) {
            setItem("frontCameraTestSwitch");
        }
        if (groupList.contains(FLASH_LIGHT_TEST)) {
            setItem("MMIFlashLightTestSwitch");
        }
        if (groupList.contains(CHARGING_EXCEPTION_TEST)) {
            setItem("chargeMonitorSwitch");
        }
        if (groupList.contains(BATTERY_HEALTH_STATUS)) {
            setItem("batteryTestSwitch");
        }
        // Called after all switches are set, so the item queue sees them.
        DetectHelper.initHwdetectrepairItemQueue();
    }

    private void setItem(String item) {
        // Registers the switch with an empty parameter map and turns it on.
        com.hihonor.hwdetectrepair.commonlibrary
                .saveresult.parameter.ParametersUtils.setTestItem(
                item, new HashMap<>(TASK_DEFAULT_SIZE));
        com.hihonor.hwdetectrepair.commonlibrary
                .saveresult.parameter.ParametersUtils.setItemValueBool(
                item, true);
    }

    private void setItem2(String item, String value) {
        // Like setItem, but the parameter map carries the given itemKeyName.
        Map<String, Object> params = new HashMap<>(TASK_DEFAULT_SIZE);
        params.put("itemKeyName", value);
        com.hihonor.hwdetectrepair.commonlibrary
                .saveresult.parameter.ParametersUtils.setTestItem(item, params);
        com.hihonor.hwdetectrepair.commonlibrary
                .saveresult.parameter.ParametersUtils.setItemValueBool(item, true);
    }

    @SuppressWarnings("PMD.LongVariable")
    private void setParametersMic(List<String> groupList) {
        if (NullUtil.isNull(groupList)) {
            return;
        }
        if (groupList.contains(MAIN_MIC_TEST)) {
            // Each of the four mic loop switches is given itemKeyName main_mic.
            setItem2("MMIMicLoopTestSwitch", "main_mic");
        }
        if (groupList.contains(SUB_MIC_TEST)) {
            setItem2("MMISubMicLoopTestSwitch", "main_mic");
        }
        if (groupList.contains(MAIN_MIC_TEST2)) {
            setItem2("MMIMicLoop2TestSwitch", "main_mic");
        }
        if (groupList.contains(SUB_MIC_TEST2)) {
            setItem2("MMISubMicLoop2TestSwitch", "main_mic");
        }
        // Both constants compared here equal the strings receiver and speaker, which are also keys
        // in mTaskNamesMap.
        if (groupList.contains(RECEIVER_TEST_API_NAME)) {
            setItem("MMIReceiverTestSwitch");
        }
        if (groupList.contains(SPEAKER)) {
            setItem("MMISpeakerTestSwitch");
        }
    }

    /**
     * setTaskList
     *
     * @param tempTaskList
     */
    private void setTaskList(List<String> tempTaskList) {
        // Requested tasks found in the stored order go first, in that order. The remaining
        // requested tasks follow in their own order. With stored order [bt, wifi, charging] and
        // requested [charging, micro_phone, bt], the result is [bt, charging, micro_phone].
        for (String detectTaskItem : mAllOrderTaskList) {
            if (detectTaskItem != null && tempTaskList.contains(detectTaskItem)) {
                mDetectTaskList.add(detectTaskItem);
            }
        }
        for (String detectTaskItem : tempTaskList) {
            // contains also skips tasks already present from earlier calls, since the list is
            // never cleared here.
            if (detectTaskItem != null && !mDetectTaskList.contains(detectTaskItem)) {
                mDetectTaskList.add(detectTaskItem);
            }
        }
        handleSpecialItem();
    }

    @SuppressWarnings("PMD.LongVariable")
    private void handleSpecialItem() {
        // When charging MMI is supported, charging is moved directly in front of RootStatus. If
        // RootStatus is absent, charging keeps its place.
        if (mDetectTaskList.contains(CHARGING) && mDetectTaskList.contains(ROOT_STATUS)
                && ChargingUtil.isSupportChargingMmiDetect(mContext)) {
            // Example: [charging, wifi, RootStatus] becomes [wifi, charging, RootStatus]. The
            // index is read after the removal, so the insert lands directly before RootStatus.
            mDetectTaskList.remove(CHARGING);
            int index = mDetectTaskList.indexOf(ROOT_STATUS);
            mDetectTaskList.add(index, CHARGING);
        }
    }

    private void addRootCheck() {
        // The copy separates mDetectItems from mDetectTaskList, so RootStatus goes only into
        // mDetectItems. It is added once, after the log steps already appended by initDiaTest.
        mDetectItems = new ArrayList<>(mDetectItems);
        if (!mDetectItems.contains(ROOT_STATUS)) {
            mDetectItems.add(ROOT_STATUS);
        }
    }

    /**
     * Records the mobile data setting before the test
     */
    private void saveMobileSetting() {
        // -1 is stored when the mobile_data setting does not exist.
        mMobileState = Settings.Global.getInt(getContentResolver(), "mobile_data", -1);
    }

    /**
     * Enter the correction process here
     */
    private void startCalibration() {
        try {
            Intent intent = new Intent(this,
                    CalibrationActivity.class);
            // The request code here must match the check in onActivityResult, which starts
            // diagnosis once calibration returns.
            startActivityForResult(intent, 818005070);
        } catch (ActivityNotFoundException exception) {
            // If the calibration screen cannot start, diagnosis is not started from here.
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * 开始诊断测试
     */
    private void startDianosisTest() {
        // Outside final test, the calibration result saver is reset before the presenter gets the
        // task list.
        setStateAndUpdate();
        if (!DetectHelper.isFinalTest()) {
            CalibrationResultSaver.resetResultSaver();
        }
        mWirelessTestPresenter.initialize(mDetectTaskList);
    }

    @Override
    public void onDetectFinished(int flag) {
        Log.i(TAG, "onDetectFinished ");
        // Flag 0 stops the animation and delays DIATEST_DONE by 200 ms. Flag 1 sends it at once. Auto
        // brightness is restored for any flag.
        if (flag == 0) {
            stopAnimation();
            // The delay gives the stopped animation time before DIATEST_DONE is handled.
            mHandler.sendEmptyMessageDelayed(DIATEST_DONE, 200L);
        } else if (flag == 1) {
            mHandler.sendEmptyMessage(DIATEST_DONE);
        } else {
            Log.e(TAG, "invalid onDetectFinished flag");
        }
        DetectHelper.resetAutoBrightness(this);
    }

    @Override
    public void updateDetectProcess(String itemName) {
        // The on-screen progress is updated for every report, while the web upload in
        // updateProcessWebUtil counts only new items.
        updateProcess(itemName);
        updateProcessWebUtil(itemName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWirelessTestPresenter != null) {
            mWirelessTestPresenter.releaseHandler();
        }
        // Lock-detection cleanup runs once and clears the flag, so a later session starts without
        // lock detection.
        if (LockDetection.getIsLockDetection()) {
            LockDetection.removeNetWork(this);
            LockDetection.setIsLockDetection(false);
            LockDetection.resetWlanStatus(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode :" + requestCode);
        Log.i(TAG, "resultCode :" + resultCode);
        if (data != null) {
            // Any DetectionResult returned by the finished activity is saved, whatever the request
            // code.
            Serializable serializable = data.getSerializableExtra(DETECTION_RESULT);
            if (serializable instanceof DetectionResult) {
                Log.i(TAG, "save result");
                DetectionResult result = (DetectionResult) serializable;
                DetectTaskManager.getInstance().saveInteractionDetectionResultForPlugin(result);
            }
        }
        // The calibration return starts diagnosis and skips the progress handling below.
        if (requestCode == 818005070) {
            startDianosisTest();
            return;
        }

        // Finds the presenter list's head item in mDetectItems. If the item before it is an MMI
        // test, it is reported finished. If the head is an MMI test and not last, progress moves
        // to the next item. An empty mDetectTaskList throws at get(0).
        int currentIndex = mDetectItems.indexOf(mDetectTaskList.get(0));
        if (currentIndex - 1 >= 0) {
            String mmiName = mDetectItems.get(currentIndex - 1);
            if (mWirelessTestPresenter.isMmiTest(mmiName)) {
                updateProcessWebUtil(mmiName);
            }
        }

        if (mDetectTaskList.size() > 0
                && mWirelessTestPresenter.isMmiTest(mDetectTaskList.get(0))
                && currentIndex < mDetectItems.size() - 1) {
            updateProcess(mDetectItems.get(currentIndex + 1));
        }
        // Detection continues on the presenter's work thread after each returned activity other
        // than calibration.
        mWirelessTestPresenter.startDetectOnWorkThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar state is set on resume and reset to 0 in onPause, so it applies only
        // while this screen is in front.
        DetectHelper.setStatusBarStatus(this, 65536);
        hideNavigation();
    }

    /**
     * Method: hideNavigation
     * Description: Used to set full screen
     */
    protected void hideNavigation() {
        // Immersive mode hides the navigation bar and keeps it hidden until the user swipes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DetectHelper.setStatusBarStatus(this, 0);
    }

    @Override
    protected int getDetectType() {
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, menu, back, volume and power presses are consumed so they cannot interrupt the
        // test. Other keys return false without calling the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_POWER:
                return true;
            default:
                return false;
        }
    }
}
