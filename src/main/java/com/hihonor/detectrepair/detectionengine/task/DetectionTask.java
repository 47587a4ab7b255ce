/*
 * Base for every detection task. At construction it looks up the task id in a static table to get
 * a fault-tree category, and it builds a FaultTreeInstance only when that category is non-empty.
 * performDetection first parses the fault-tree config for that category, using NOTIFY when the
 * detect flag is 3 and DEFAULT otherwise. It then sets a running flag under a lock so that only
 * one caller runs the subclass's performDetectionInner at a time, and returns the result wrapped
 * in an Optional. Subclasses use the status helpers to turn a boolean or int outcome into a status
 * code of 2, 3 or -1.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * base detection task
 *
 */
public abstract class DetectionTask {
    private static final String TAG = "DetectionTask";
    private static final String WIFI_CATEGORY = "WIFI";
    private static final String BT_CATEGORY = "Bluetooth";
    private static final String GPS_CATEGORY = "GPS";
    private static final String BATTERY_CATEGORY = "Battery";
    private static final String STORAGE_CATEGORY = "Storage";
    private static final String SENSOR_CATEGORY = "Sensor";
    private static final String POWERTHERMAL_CATEGORY = "PowerThermal";
    private static final String RELIABILITY_CATEGORY = "Reliability";
    private static final String PERFORMANCE_CATEGORY = "Performance";
    private static final String ECOM_CATEGORY = "ECOM";
    private static final String APPLICATION_CATEGORY = "Application";
    private static final String CHARGER_CATEGORY = "Charger";
    private static final String APP_SYSTEM_CATEGORY = "App-SystemUpdate";
    private static final String SECURITY_CATEGORY = "Security";
    private static final String CHR_CATEGORY = "CHR";
    private static final String NFC_CATEGORY = "NFC";
    private static final String AUDIO_CATEGORY = "Audio";
    private static final String LCD_CATEGORY = "LCD";
    private static final String CAMERA_CATEGORY = "Camera";
    private static final String FINGERPRINT_CATEGORY = "Fingerprint";
    private static final String TP_CATEGORY = "TP";
    private static final String NULL_CATEGORY = "";
    private static final String PICTURE_LOST = "PictureLost";
    /**
     * Maps task ids to fault-tree categories. It is filled once in the static block below. An id
     * that is missing, or mapped to NULL_CATEGORY, gets no fault-tree instance.
     */
    private static Map<String, String> sTaskTreeMap;

    /**
     * Initial capacity hint only; HashMap rounds 45 up to a table of 64 and resizes as entries are
     * added.
     */
    private static final int INIT_MAP_SIZE = 45;

    static {
        sTaskTreeMap = new HashMap<>(INIT_MAP_SIZE);
        // An empty-string value makes TextUtils.isEmpty true in the constructor, so ids such as
        // "network_connection" or "gravity" get no FaultTreeInstance.
        sTaskTreeMap.put("network_connection", NULL_CATEGORY);
        sTaskTreeMap.put("wifi", WIFI_CATEGORY);
        sTaskTreeMap.put("bluetooth", BT_CATEGORY);
        sTaskTreeMap.put("gps", GPS_CATEGORY);
        sTaskTreeMap.put("battery", BATTERY_CATEGORY);
        sTaskTreeMap.put("storage", STORAGE_CATEGORY);
        sTaskTreeMap.put("gravity", NULL_CATEGORY);
        sTaskTreeMap.put("proximity", SENSOR_CATEGORY);
        sTaskTreeMap.put("light", SENSOR_CATEGORY);
        sTaskTreeMap.put("temperature", POWERTHERMAL_CATEGORY);
        sTaskTreeMap.put("consumption", POWERTHERMAL_CATEGORY);
        sTaskTreeMap.put("LogDiagnostic", RELIABILITY_CATEGORY);
        sTaskTreeMap.put("performance", PERFORMANCE_CATEGORY);
        sTaskTreeMap.put("communication", ECOM_CATEGORY);

        sTaskTreeMap.put("compass", SENSOR_CATEGORY);
        sTaskTreeMap.put("gyroscope", SENSOR_CATEGORY);
        sTaskTreeMap.put("ThirdPartyApp", APPLICATION_CATEGORY);
        sTaskTreeMap.put("AppCrash", APPLICATION_CATEGORY);
        sTaskTreeMap.put("WeChat_Performance", APPLICATION_CATEGORY);

        sTaskTreeMap.put("charging", CHARGER_CATEGORY);
        sTaskTreeMap.put("upgrade", APP_SYSTEM_CATEGORY);
        sTaskTreeMap.put("RootStatus", SECURITY_CATEGORY);
        sTaskTreeMap.put("dmd", NULL_CATEGORY);
        sTaskTreeMap.put("nfc_detection", NFC_CATEGORY);
        // The data task's module id "gprs" falls under the GPS category here, not ECOM.
        sTaskTreeMap.put("gprs", GPS_CATEGORY);
        sTaskTreeMap.put("networkSignal", CHR_CATEGORY);
        sTaskTreeMap.put("call", ECOM_CATEGORY);
        sTaskTreeMap.put("sim", CHR_CATEGORY);
        sTaskTreeMap.put("app_message", APPLICATION_CATEGORY);
        sTaskTreeMap.put("AutoAudio", AUDIO_CATEGORY);
        sTaskTreeMap.put("loud_speaker", AUDIO_CATEGORY);
        sTaskTreeMap.put("telephone_receiver", AUDIO_CATEGORY);
        sTaskTreeMap.put("micro_phone", AUDIO_CATEGORY);

        sTaskTreeMap.put("finger_touch", FINGERPRINT_CATEGORY);
        sTaskTreeMap.put("flash_light", NULL_CATEGORY);
        sTaskTreeMap.put("vibrator", NULL_CATEGORY);
        sTaskTreeMap.put("front_camera", CAMERA_CATEGORY);
        sTaskTreeMap.put("rear_camera", CAMERA_CATEGORY);
        sTaskTreeMap.put("finger_print", TP_CATEGORY);
        sTaskTreeMap.put("proximity_mmi", SENSOR_CATEGORY);
        sTaskTreeMap.put("light_mmi", SENSOR_CATEGORY);
        sTaskTreeMap.put("hall", NULL_CATEGORY);
        sTaskTreeMap.put("keyboard", NULL_CATEGORY);
        sTaskTreeMap.put("lcd_display", LCD_CATEGORY);
        sTaskTreeMap.put("nfc", NULL_CATEGORY);
        sTaskTreeMap.put("indicator_led", NULL_CATEGORY);
        sTaskTreeMap.put("gps_mmi", NULL_CATEGORY);

        //异地登录
        sTaskTreeMap.put("AbroadDetection", APPLICATION_CATEGORY);
        //TP凹陷类
        sTaskTreeMap.put("LcdDropDetection", LCD_CATEGORY);
        sTaskTreeMap.put("SingleAppDetection", APPLICATION_CATEGORY);
        //自动播放铃声
        sTaskTreeMap.put("AutoPlayRingtones", APPLICATION_CATEGORY);
        //耳机
        sTaskTreeMap.put("earphone", AUDIO_CATEGORY);
        //图库
        sTaskTreeMap.put("GalleryStart", APPLICATION_CATEGORY);

        //图片丢失
        sTaskTreeMap.put(PICTURE_LOST, APPLICATION_CATEGORY);
    }

    protected int mDetectFlag;
    protected Context mContext;
    private String mTaskId;
    private String mExtraInfo;
    /**
     * Zero-length array used only as the monitor that guards mIsRunning.
     */
    private final byte[] mLocks = new byte[0];
    /**
     * Read and written only inside synchronized (mLocks).
     */
    private boolean mIsRunning = false;
    /**
     * Stays null when taskId is null or not in sTaskTreeMap. The constructor and performDetection
     * treat that the same as an empty category.
     */
    private String mTreeTag = null;
    /**
     * Non-null only when mTreeTag is non-empty. Subclasses that pass it on, such as the gallery
     * task, can hand out null for unmapped ids.
     */
    protected FaultTreeInstance mFaultTreeInstance;

    /**
     * Constructor
     *
     * @param context    context
     * @param taskId     taskId
     * @param detectFlag detectFlag
     */
    public DetectionTask(Context context, String taskId, int detectFlag) {
        this.mContext = context;
        this.mTaskId = taskId;
        this.mDetectFlag = detectFlag;
        // Skipping the lookup for a null id leaves mTreeTag null, so no fault tree is built.
        if (taskId != null) {
            mTreeTag = sTaskTreeMap.get(taskId);
        }
        if (!TextUtils.isEmpty(mTreeTag)) {
            mFaultTreeInstance = new FaultTreeInstance(mContext);
        }
    }

    /**
     * set execute information
     *
     * @param extraInfo extraInfo
     */
    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    /**
     * get execute information
     *
     * @return String
     */
    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * Precondition: mFaultTreeInstance is non-null. That holds only when mTreeTag is non-empty, so
     * the caller must check the tag first.
     */
    private void parseFaultTreeConfig() {
        if (mDetectFlag == 3) {
            mFaultTreeInstance.parseFaultTreeConfig(mTreeTag, FaultTreeInstance.FaultTreeType.NOTIFY);
        } else {
            mFaultTreeInstance.parseFaultTreeConfig(mTreeTag, FaultTreeInstance.FaultTreeType.DEFAULT);
        }
    }

    /**
     * perform detection
     *
     * @return result
     */
    public Optional<ResultRecord> performDetection() {
        // The config is parsed on every call and before the running check, so a call that is then
        // rejected as already running still parses it.
        if (!TextUtils.isEmpty(mTreeTag)) {
            parseFaultTreeConfig();
        }
        // The check and the set happen in one synchronized block, so two threads cannot both see
        // false and both run. The loser gets Optional.empty().
        synchronized (mLocks) {
            if (mIsRunning) {
                Log.i(TAG, getClass().getSimpleName() + " has already been scheduled");
                return Optional.empty();
            }
            mIsRunning = true;
        }
        // Runs outside the lock, so isRunning() stays answerable during a long detection.
        // mIsRunning is reset only after a normal return.
        ResultRecord resultRecord = performDetectionInner();
        synchronized (mLocks) {
            mIsRunning = false;
        }
        // A null record from the subclass also gives Optional.empty(), the same result as the
        // already-running case.
        return Optional.ofNullable(resultRecord);
    }

    /**
     * check task is run
     *
     * @return result
     */
    public boolean isRunning() {
        synchronized (mLocks) {
            return mIsRunning;
        }
    }

    /**
     * get taskId
     *
     * @return String
     */
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * set detect result status
     *
     * @param detectFlag     detect result status
     * @param mResultRecord resultRecord
     */
    protected void setDetectResultStatus(boolean detectFlag, ResultRecord mResultRecord) {
        // true gives status 2 and false gives status 3.
        if (detectFlag) { //检测结果ok
            mResultRecord.setStatus(2);
        } else { //检测结果askuser
            mResultRecord.setStatus(3);
        }
    }

    /**
     * set detect result status
     *
     * @param detectFlag     detect result status
     * @param mResultRecord resultRecord
     */
    protected void setDetectResultStatus(int detectFlag, ResultRecord mResultRecord) {
        // 1 gives status 3 and -1 gives status -1. Any other value gives status 2: for example, 0
        // or 5 both give 2.
        switch (detectFlag) {
            case 1:
                mResultRecord.setStatus(3);
                break;
            case -1:
                mResultRecord.setStatus(-1);
                break;
            default:
                mResultRecord.setStatus(2);
                break;
        }
    }

    /**
     * perform detection inner
     *
     * @return result
     */
    protected abstract ResultRecord performDetectionInner();
}
