/*
 * Collects one module's detection record and appends it as labelled text lines to
 * ddt_module_info.txt in the log directory. Each constructor passes date time, module name, error
 * number, occurrence count and description to init, which stores the present ones in mBasicInfoMap
 * under label keys such as [Date]:. Separately, addUniqInfo stores extra label and value pairs in
 * mSpecialInfoMap. The static save reads both maps, writes seven fixed lines and then the extra
 * pairs, and ends with a blank line. The list overload calls save once per element, and the writer
 * and file handles live in static fields shared by all calls.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ModuleInfo
 *
 */
public class ModuleInfo {
    private static final String TAG = "ModuleInfoWriter";
    /**
     * NUMBER_DATE_LENGTH: length of the whole date time string.
     * NUMBER_TIME_LENGTH: length of the date part.
     */
    public static final int NUMBER_DATE_LENGTH = "yyyy-MM-dd HH:mm:ss".length();
    /**
     * With the pattern yyyy-MM-dd HH:mm:ss this is 10, against 19 for NUMBER_DATE_LENGTH. So init
     * takes characters 0 to 9 as the date and 11 to 18 as the time, skipping the separator at
     * index 10.
     */
    public static final int NUMBER_TIME_LENGTH = "yyyy-MM-dd".length();
    // The default size of Map
    private static final int DEFAULT_SIZE = 128;

    // mBasicInfoMap
    public static final String BASIC_DATE = "[Date]:";
    /**
     * Each label is both the key in mBasicInfoMap and the line prefix in save, so changing a label
     * changes the stored key and the written text together.
     */
    public static final String BASIC_TIME = "[Time]:";
    public static final String BASIC_MODULE = "[Module]:";
    public static final String BASIC_ERROR_NO = "[Error no]:";
    public static final String BASIC_TIMES = "[Occurred Times]:";
    public static final String BASIC_DESCRIPTION = "[Description]:";
    /**
     * No method of this class stores this key in mBasicInfoMap, so getBasicInfo returns an empty
     * value and save writes the bare label.
     */
    public static final String BASIC_REPAIR_ADVICE = "[Repair Advice]:";

    // battery test
    public static final String BATTERY = "BATTERY";
    /**
     * Like the basic labels, these end with a colon. When one is passed as a key to addUniqInfo,
     * save writes it directly in front of its value with no extra separator.
     */
    public static final String BATTERY_CHARGE_COUNT = "[Charge Count]:";
    public static final String BATTERY_DESIGN_CAPACITY = "[Design Capacity]:";
    public static final String BATTERY_FULL_CHARGE_CAPACITY = "[Full Charge Capacity]:";

    // file items.
    public static final String MODULE_INFO_FILE_NAME = "ddt_module_info.txt";

    /**
     * Further labels in the same colon-ended form, written by save only if added through
     * addUniqInfo. A key that lacks the colon would run straight into its value.
     */
    public static final String LCD_RESOLUTION = "[LCD Resolution]:";
    public static final String CONSUMPTION_USE_TIME = "[Used Time]:";
    public static final String CONSUMPTION_SCREEN_ON_BATIO = "[Screen On Battery Ratio]:";
    public static final String CONSUMPTION_SCREEN_OFF_BATIO = "[Screen Off Battery Ratio]:";
    public static final String CONSUMPTION_SCREEN_OFF_TIME = "[Screen Off Time]:";

    public static final String TEMPERATURE_MAX_TEMP = "[Max Temp]:";
    public static final String TEMPERATURE_STAND_TEMP = "[Standard Temp]:";
    public static final String SENSOR_VALUES = "[Values]:";
    public static final String TP_BLOCK_COUNTS = "[TP Block Counts]:";
    public static final String EMMC_CAPACITY = "[Capacity]:";
    public static final String EMMC_FREE_CAPACITY = "[Free Capacity]:";
    public static final String EMMC_AVAILABLE_CAPACITY = "[Available Capacity]:";

    /**
     * TIME_OUT
     */
    public static final String TIME_OUT = "TIME_OUT";
    /**
     * CAPTURE_FAIL
     */
    public static final String CAPTURE_FAIL = "CAPTURE_FAIL";
    /**
     * REG_FAIL
     */
    public static final String REG_FAIL = "REG_FAIL";
    /**
     * INFO
     */
    public static final String INFO = "INFO";
    /**
     * CAPACITY_FAIL
     */
    public static final String CAPACITY_FAIL = "CAPACITY_FAIL";
    /**
     * CAPCITY_RANGE_FAIL
     */
    public static final String CAPCITY_RANGE_FAIL = "CAPCITY_RANGE_FAIL";

    public static final String OUT_OF_RANGE = "OUT_OF_RANGE";

    /**
     * HW_LOW_VOICE.
     */
    public static final String HW_LOW_VOICE = "HW_LOW_VOICE";

    /**
     * HW_NO_VOICE.
     */
    public static final String HW_NO_VOICE = "HW_NO_VOICE";

    /**
     * HW_FAIL.
     */
    public static final String HW_FAIL = "HW_FAIL";

    /**
     * HISEE_FAIL.
     */
    public static final String HISEE_FAIL = "HISEE_FAIL";

    /**
     * HW_NOISE.
     */
    public static final String HW_NOISE = "HW_NOISE";
    /**
     * VIB_WEAK.
     */
    public static final String VIB_WEAK = "VIB_WEAK";
    /**
     * VIB_ALWAYS_ON.
     */
    public static final String VIB_ALWAYS_ON = "VIB_ALWAYS_ON";
    /**
     * VIB_NOISE.
     */
    public static final String VIB_NOISE = "VIB_NOISE";
    /**
     * HW_NOERROR
     */
    public static final String HW_NOERROR = "";
    /**
     * PHONE_PROBLEM
     */
    public static final String PHONE_PROBLEM = "PHONE_PROBLEM";
    /**
     * NET_PROBLEM
     */
    public static final String NET_PROBLEM = "NET_PROBLEM";
    /**
     * USE_SHORT
     */
    public static final String USE_SHORT = "USE_SHORT";
    /**
     * LONG_SCREENON
     */
    public static final String LONG_SCREENON = "LONG_SCREENON";
    /**
     * LEAK_CURRENT
     */
    public static final String LEAK_CURRENT = "LEAK_CURRENT";
    /**
     * NOT_EXISTS
     */
    public static final String NOT_EXISTS = "NOT_EXISTS";
    /**
     * OPEN_FAIL
     */
    public static final String OPEN_FAIL = "OPEN_FAIL";
    /**
     * PREVIEW_FAIL
     */
    public static final String PREVIEW_FAIL = "PREVIEW_FAIL";
    /**
     * CALL_MO_FAIL
     */
    public static final String CALL_MO_FAIL = "CALL_MO_FAIL";
    /**
     * EXCEPION_WHIN24
     */
    public static final String EXCEPION_WHIN24 = "EXCEPION_WHIN24";
    /**
     * EXCEPTION_ONEDAY
     */
    public static final String EXCEPTION_ONEDAY = "EXCEPTION_ONEDAY";

    /**
     * MANUAL_TEST_NFF
     */
    public static final String MANUAL_TEST_NFF = "MANUAL_TEST_NFF";

    /**
     * DATA_SERVICE_INVALID
     */
    public static final String DATA_SERVICE_INVALID = "DATA_SERVICE_INVALID";

    // moduleName
    public static final String REAR_CAMERA_MODULE_NAME = "rear_camera";
    /**
     * Module names. Most equal the matching DetectionParameters keys, for example rear_camera and
     * RootStatus, so each pair must change together to stay equal.
     */
    public static final String FRONT_CAMERA_MODULE_NAME = "front_camera";
    public static final String FINGERPRINT_MODULE_NAME = "finger_print";
    public static final String KEYPAD_MODULE_NAME = "keypad";
    public static final String LCD_DISPLAY_MODULE_NAME = "lcd_display";
    public static final String TP_MODULE_NAME = "tp";
    public static final String GPS_MODULE_NAME = "gps";
    public static final String SUB_SIM_MODULE_NAME = "sub_sim";
    public static final String MAIN_SIM_MODULE_NAME = "main_sim";
    public static final String NFC_MODULE_NAME = "nfc";
    /**
     * This value has no equal key in DetectionParameters. There, PREF_FLASH_LIGHT is documented as
     * LED but holds flashlight, the value of FLASH_LIGHT_MODULE_NAME below.
     */
    public static final String LED_MODULE_NAME = "led";
    public static final String FLASH_LIGHT_MODULE_NAME = "flashlight";
    public static final String SD_MODULE_NAME = "sd";
    public static final String EMMC_MODULE_NAME = "emmc";
    public static final String VIBRATOR_MODULE_NAME = "vibrator";
    public static final String SPEAKER_MODULE_NAME = "speaker";
    public static final String CHARGE_MODULE_NAME = "charging_exception";
    public static final String WIFI_MODULE_NAME = "wifi";
    public static final String MICROPHONE_MODULE_NAME = "micro_phone";
    public static final String MAIN_MIC_MODULE_NAME = "main_mic";
    public static final String SUB_MIC_MODULE_NAME = "sub_mic";
    public static final String MAIN_MIC2_MODULE_NAME = "main_mic_2";
    public static final String SUB_MIC2_MODULE_NAME = "sub_mic_2";
    public static final String RECEIVER_MODULE_NAME = "receiver";
    public static final String HEADSET_MIC_MODULE_NAME = "headset_mic";

    public static final String TEMPERATURE_MODULE_NAME = "temperature";
    public static final String JANK_MODULE_NAME = "performance";
    public static final String BT_MODULE_NAME = "bt";
    public static final String GRAVITY_MODULE_NAME = "gravity_sensor";
    public static final String LIGHT_MODULE_NAME = "light_sensor";
    public static final String APPROACH_MODULE_NAME = "proximity_sensor";
    public static final String CONTACT_MODULE_NAME = "ContactDetection";
    public static final String MEMORANDUM_NAME = "MemorandumDetection";

    public static final String INCOMING_NOT_SHOW_MODULE_NAME = "INCOMING_NOT_SHOWING";

    public static final String PICTURE_DAMAGED = "PictureDamaged";
    public static final String BATTERY_MODULE_NAME = "battery_health_status";
    public static final String CONSUMPTION_MODULE_NAME = "consumption";
    public static final String STABILITY_MODULE_NAME = "LogDiagnostic";
    public static final String AUDIO_SETTING_MODULE_NAME = "AudioSetting";
    public static final String UPGRADE_MODULE_NAME = "upgrade";
    public static final String ROOT_MODULE_NAME = "RootStatus";
    public static final String CALL_TEST_MODULE_NAME = "CallTest";
    public static final String HALL_MODULE_NAME = "hall";
    public static final String DISPLAY_SETTINGS_MODULE_NAME = "ColorSettings";
    public static final String MISSEDCALL_MODULE_NAME = "MISSEDCALL_NOTIFICATION";

    public static final String APP_MODULE_NAME = "ThirdPartyApp";
    public static final String VIDEO_PLAY = "VideoPlay";
    public static final String CLOUD_CONTACTS_ERROR_MODULE_NAME = "CLOUD_CONTACTS_ERROR";

    /**
     * Filled once by init and read through getBasicInfo. Keys are the BASIC_ labels, and values
     * are never null because init skips null arguments.
     */
    private Map<String, String> mBasicInfoMap = new HashMap<String, String>(DEFAULT_SIZE);
    /**
     * Filled by addUniqInfo. As a HashMap it keeps no order, so save writes the extra lines in an
     * order unrelated to insertion.
     */
    private Map<String, String> mSpecialInfoMap = new HashMap<String, String>(DEFAULT_SIZE);

    /**
     * Shared by every save call and reassigned at each one. After a call they refer to the last
     * file and its closed writers; they carry nothing from one record to the next.
     */
    private static BufferedWriter sBufferWriter;
    private static File sLogFile;
    private static File sFileDirectory;
    private static FileWriter sFileWriter;

    /**
     * Leaves both maps empty, so save writes every basic label with an empty value unless
     * addUniqInfo adds lines.
     */
    public ModuleInfo() {
    }

    /**
     * ModuleInfo
     *
     * @param dateTime     dateTime of  module
     * @param moduleName   moduleName
     * @param errorNo      errorNo of moduleName
     * @param occurredTime occurredTime of moduleName
     */
    public ModuleInfo(String dateTime, String moduleName, String errorNo, String occurredTime) {
        // The occurrence count and description reach init as null and are not stored, so save
        // writes their labels with empty values.
        init(dateTime, moduleName, errorNo, occurredTime, null);
    }

    /**
     * ModuleInfo
     *
     * @param dateTime     dateTime of  module
     * @param moduleName   moduleName
     * @param errorNo      errorNo of moduleName
     * @param occurredTime occurredTime of moduleName
     * @param description  description
     */
    public ModuleInfo(String dateTime, String moduleName, String errorNo, String occurredTime, String description) {
        init(dateTime, moduleName, errorNo, occurredTime, description);
    }

    /**
     * ModuleInfo
     *
     * @param dateTime   dateTime
     * @param moduleName moduleName
     * @param errorNo    errorNo
     */
    public ModuleInfo(String dateTime, String moduleName, String errorNo) {
        // Only date time, module and error number are stored; the other labels that save writes
        // stay empty.
        init(dateTime, moduleName, errorNo, null, null);
    }

    private void init(String dateTime, String moduleName, String errorNo, String occurredTime, String description) {
        String dateTimeTemp = dateTime;
        // A null or empty dateTime falls back to the current timestamp.
        if ((dateTime == null) || dateTime.isEmpty()) {
            // DateUtil.getCurrentDateString supplies the replacement. The length check below still
            // guards its result, so a null or short string leaves date and time unset.
            dateTimeTemp = DateUtil.getCurrentDateString();
        }
        // A string shorter than 19 characters stores neither date nor time, and characters past
        // index 18, such as milliseconds, are dropped. The time substring assumes one separator
        // character at index 10.
        if ((dateTimeTemp != null) && (dateTimeTemp.length() >= NUMBER_DATE_LENGTH)) {
            mBasicInfoMap.put(BASIC_DATE, dateTimeTemp.substring(0, NUMBER_TIME_LENGTH));
            mBasicInfoMap.put(BASIC_TIME,
                    dateTimeTemp.substring(NUMBER_TIME_LENGTH + 1, NUMBER_DATE_LENGTH));
        }
        if (moduleName != null) {
            mBasicInfoMap.put(BASIC_MODULE, moduleName);
        }
        // An empty error number is treated like null and is not stored.
        if ((errorNo != null) && !errorNo.equals("")) {
            mBasicInfoMap.put(BASIC_ERROR_NO, errorNo);
        }
        if (occurredTime != null) {
            mBasicInfoMap.put(BASIC_TIMES, occurredTime);
        }
        if (description != null) {
            mBasicInfoMap.put(BASIC_DESCRIPTION, description);
        }
    }

    /**
     * getBasicInfo
     *
     * @param name name
     * @return String
     */
    public String getBasicInfo(String name) {
        // A missing key gives an empty value rather than null, so save never writes the word null
        // after a basic label.
        if (mBasicInfoMap.containsKey(name)) {
            return mBasicInfoMap.get(name);
        } else {
            return "";
        }
    }

    /**
     * add Uniq Info
     *
     * @param key   key
     * @param value value
     */
    public void addUniqInfo(String key, String value) {
        // A repeated key replaces its earlier value, so each extra label appears at most once in
        // the saved record.
        mSpecialInfoMap.put(key, value);
    }

    /**
     * save
     *
     * @param moduleInfo moduleInfo
     */
    public static void save(ModuleInfo moduleInfo) {
        // A null record is ignored without creating the directory or the file.
        if (moduleInfo == null) {
            return;
        }
        sFileDirectory = new File(DetectionParameters.LOG_FILE_DIR);
        // File.mkdir creates only the last path element. If a parent of LOG_FILE_DIR is missing,
        // nothing is written and no error is logged.
        if (!sFileDirectory.exists() && !sFileDirectory.mkdir()) {
            return;
        }
        sLogFile = new File(sFileDirectory, MODULE_INFO_FILE_NAME);
        try {
            // Append mode: each save adds a record to the end of the existing file instead of
            // replacing it.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);

            // The seven basic lines are written in this fixed order whether or not a value was
            // stored, so every record has the same leading layout.
            sBufferWriter.write(BASIC_DATE + moduleInfo.getBasicInfo(BASIC_DATE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIME + moduleInfo.getBasicInfo(BASIC_TIME));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_MODULE + moduleInfo.getBasicInfo(BASIC_MODULE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_ERROR_NO + moduleInfo.getBasicInfo(BASIC_ERROR_NO));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIMES + moduleInfo.getBasicInfo(BASIC_TIMES));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_DESCRIPTION + moduleInfo.getBasicInfo(BASIC_DESCRIPTION));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_REPAIR_ADVICE + moduleInfo.getBasicInfo(BASIC_REPAIR_ADVICE));
            sBufferWriter.newLine();
            // Key and value are joined with no separator, relying on the key's trailing colon. A
            // null value is appended as the text null.
            for (Map.Entry<String, String> entry : moduleInfo.mSpecialInfoMap.entrySet()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(entry.getKey());
                stringBuilder.append(entry.getValue());
                sBufferWriter.write(stringBuilder.toString());
                sBufferWriter.newLine();
            }

            // The blank line separates this record from the next one appended to the file.
            sBufferWriter.newLine();
        } catch (IOException e) {
            // Write errors are only logged. The record may be left half written, and the caller is
            // not told.
            Log.e(TAG, "FileWriter BufferWriter has IOException");
        } finally {
            try {
                // Closing the BufferedWriter flushes it and closes the FileWriter it wraps, so the
                // second close on the FileWriter has no further effect.
                if (sBufferWriter != null) {
                    sBufferWriter.close();
                }
                if (sFileWriter != null) {
                    sFileWriter.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "FileWriter BufferWriter close IOException");
            }
        }
    }

    /**
     * save
     *
     * @param moduleInfoList moduleInfoList
     */
    public static void save(List<ModuleInfo> moduleInfoList) {
        if (moduleInfoList == null) {
            return;
        }
        // Each element reuses the single-record save, so the file is opened and closed once per
        // element, and that method's null check skips null elements.
        int moduleSize = moduleInfoList.size();
        for (int i = 0; i < moduleSize; i++) {
            save(moduleInfoList.get(i));
        }
    }
}
