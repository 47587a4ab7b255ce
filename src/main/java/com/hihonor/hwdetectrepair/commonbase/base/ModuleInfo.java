/*
 * Builds one diagnostic record per module and appends it as plain text to a log file. A
 * constructor parses a "yyyy-MM-dd HH:mm:ss" timestamp into separate date and time entries and
 * stores the module name, error number, occurrence count and description under the bracketed
 * BASIC_ labels. addUniqInfo then adds free-form label/value pairs. save(ModuleInfo) writes the
 * seven basic labels in a fixed order, then the extra pairs, then a blank separator line. The list
 * overload calls it once per element. The writer and file references are static fields that every
 * save call replaces.
 */
package com.hihonor.hwdetectrepair.commonbase.base;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ModuleInfoWriter
 *
 */
public class ModuleInfo {
    /**
     * Used as the log tag when writing or closing the file fails.
     */
    private static final String TAG = "ModuleInfoWriter";
    /**
     * Initial capacity for both per-record maps.
     */
    private static final int DEFAULT_SIZE = 128;

    public static final String BATTERY = "BATTERY";
    public static final String LEAK_CURRENT = "LEAK_CURRENT";

    public static final String HW_FAIL = "HW_FAIL";
    public static final String USE_SHORT = "USE_SHORT";
    public static final String NOT_EXISTS = "NOT_EXISTS";
    public static final String HISEE_FAIL = "HISEE_FAIL";

    public static final String CAPACITY_FAIL = "CAPACITY_FAIL";
    public static final String CAPCITY_RANGE_FAIL = "CAPCITY_RANGE_FAIL";

    public static final String CAPTURE_FAIL = "CAPTURE_FAIL";
    public static final String OPEN_FAIL = "OPEN_FAIL";
    public static final String PREVIEW_FAIL = "PREVIEW_FAIL";
    public static final String REG_FAIL = "REG_FAIL";
    public static final String OUT_OF_RANGE = "OUT_OF_RANGE";
    public static final String CALL_MO_FAIL = "CALL_MO_FAIL";
    public static final String TIME_OUT = "TIME_OUT";
    public static final String DATA_SERVICE_INVALID = "DATA_SERVICE_INVALID";
    /**
     * This code is the empty string. Because the constructor does not store an empty error number,
     * a record built with it has no "[Error no]:" entry, and save prints that label with nothing
     * after it.
     */
    public static final String HW_NOERROR = "";
    public static final String HW_NO_VOICE = "HW_NO_VOICE";
    public static final String HW_LOW_VOICE = "HW_LOW_VOICE";
    public static final String HW_NOISE = "HW_NOISE";
    public static final String VIB_ALWAYS_ON = "VIB_ALWAYS_ON";
    public static final String VIB_WEAK = "VIB_WEAK";
    public static final String VIB_NOISE = "VIB_NOISE";
    public static final String EXCEPTION_ONEDAY = "EXCEPTION_ONEDAY";
    public static final String EXCEPION_WHIN24 = "EXCEPION_WHIN24";
    public static final String MANUAL_TEST_NFF = "MANUAL_TEST_NFF";
    public static final String PICTURE_DAMAGED = "PictureDamaged";
    public static final String NET_PROBLEM = "NET_PROBLEM";
    public static final String PHONE_PROBLEM = "PHONE_PROBLEM";
    public static final String LONG_SCREENON = "LONG_SCREENON";

    public static final String INFO = "INFO";

    /**
     * These static fields are overwritten on each call to save(ModuleInfo) and are shared by every
     * instance.
     */
    private static File sLogFile;
    private static FileWriter sFileWriter;
    private static BufferedWriter sBufferWriter;
    private static File sFileDirectory;
    /**
     * Keyed by the BASIC_ labels themselves, so a label is both the map key and the prefix of its
     * output line. Only the constructors fill this map.
     */
    private Map<String, String> mBasicInfoMap = new HashMap<>(DEFAULT_SIZE);
    /**
     * Filled only through addUniqInfo. Each entry is written as key followed directly by value, so
     * keys are expected to carry their own "[...]:" label.
     */
    private Map<String, String> mSpecialInfoMap = new HashMap<>(DEFAULT_SIZE);
    /**
     * The record file lives inside DetectionParameters.LOG_FILE_DIR and is opened in append mode,
     * so it keeps growing across saves.
     */
    public static final String MODULE_INFO_FILE_NAME = "ddt_module_info.txt";

    // basic parameters
    public static final String BASIC_DATE = "[Date]:";
    public static final String BASIC_TIME = "[Time]:";
    public static final String BASIC_MODULE = "[Module]:";
    public static final String BASIC_ERROR_NO = "[Error no]:";
    public static final String BASIC_TIMES = "[Occurred Times]:";
    public static final String BASIC_DESCRIPTION = "[Description]:";
    public static final String BASIC_REPAIR_ADVICE = "[Repair Advice]:";

    public static final int NUMBER_DATE_LENGTH = 19; // NUMBER_DATE_LENGTH = "2019-02-20 12:22:22".length();
    public static final int NUMBER_TIME_LENGTH = 10; // NUMBER_TIME_LENGTH = "2019-02-20".length();

    // for specific parameters

    //light sensor
    public static final String SENSOR_VALUES = "[Values]:";

    // sd card
    // Capacity
    public static final String EMMC_CAPACITY = "[Capacity]:";
    /**
     * Like every bracketed label in this class, the text is written immediately before its value
     * with no separator added.
     */
    public static final String EMMC_FREE_CAPACITY = "[Free Capacity]:";
    public static final String EMMC_AVAILABLE_CAPACITY = "[Available Capacity]:";

    // TP
    public static final String TP_BLOCK_COUNTS = "[TP Block Counts]:";

    // LCD resolution
    public static final String LCD_RESOLUTION = "[LCD Resolution]:";
    // battery

    // Charge count
    public static final String BATTERY_CHARGE_COUNT = "[Charge Count]:";

    // Design capacity
    public static final String BATTERY_DESIGN_CAPACITY = "[Design Capacity]:";

    // FULL Charge capacity
    public static final String BATTERY_FULL_CHARGE_CAPACITY = "[Full Charge Capacity]:";

    // Consumption
    public static final String CONSUMPTION_SCREEN_ON_BATIO = "[Screen On Battery Ratio]:";
    public static final String CONSUMPTION_SCREEN_OFF_BATIO = "[Screen Off Battery Ratio]:";
    public static final String CONSUMPTION_SCREEN_OFF_TIME = "[Screen Off Time]:";
    public static final String CONSUMPTION_USE_TIME = "[Used Time]:";

    // Temperature
    public static final String TEMPERATURE_MAX_TEMP = "[Max Temp]:";
    public static final String TEMPERATURE_STAND_TEMP = "[Standard Temp]:";

    //  module name
    public static final String STABILITY_MODULE_NAME = "LogDiagnostic";
    /**
     * These module names are stored under BASIC_MODULE and written after "[Module]:". Many are the
     * same strings as DetectionParameters item keys.
     */
    public static final String FINGERPRINT_MODULE_NAME = "finger_print";
    public static final String EMMC_MODULE_NAME = "emmc";
    public static final String JANK_MODULE_NAME = "performance";
    public static final String LIGHT_MODULE_NAME = "light_sensor";
    public static final String APPROACH_MODULE_NAME = "proximity_sensor";
    public static final String CONSUMPTION_MODULE_NAME = "consumption";
    public static final String TEMPERATURE_MODULE_NAME = "temperature";
    public static final String CALL_TEST_MODULE_NAME = "CallTest";
    public static final String ROOT_MODULE_NAME = "RootStatus";
    public static final String APP_MODULE_NAME = "ThirdPartyApp";
    public static final String MEMORANDUM_NAME = "MemorandumDetection";
    public static final String LCD_DISPLAY_MODULE_NAME = "lcd_display";
    public static final String MISSEDCALL_MODULE_NAME = "MISSEDCALL_NOTIFICATION";
    public static final String CONTACT_MODULE_NAME = "ContactDetection";
    public static final String SD_MODULE_NAME = "sd";
    public static final String WIFI_MODULE_NAME = "wifi";
    public static final String BT_MODULE_NAME = "bt";
    public static final String TP_MODULE_NAME = "tp";
    public static final String KEYPAD_MODULE_NAME = "keypad";
    public static final String SPEAKER_MODULE_NAME = "speaker";
    public static final String MICROPHONE_MODULE_NAME = "micro_phone";
    public static final String RECEIVER_MODULE_NAME = "receiver";
    public static final String FRONT_CAMERA_MODULE_NAME = "front_camera";
    public static final String REAR_CAMERA_MODULE_NAME = "rear_camera";
    public static final String FLASH_LIGHT_MODULE_NAME = "flashlight";
    public static final String HALL_MODULE_NAME = "hall";
    public static final String GPS_MODULE_NAME = "gps";
    public static final String GRAVITY_MODULE_NAME = "gravity_sensor";
    public static final String VIBRATOR_MODULE_NAME = "vibrator";
    public static final String HEADSET_MIC_MODULE_NAME = "headset_mic";
    public static final String CHARGE_MODULE_NAME = "charging_exception";
    public static final String MAIN_MIC_MODULE_NAME = "main_mic";
    public static final String SUB_MIC_MODULE_NAME = "sub_mic";
    public static final String MAIN_MIC2_MODULE_NAME = "main_mic_2";
    public static final String SUB_MIC2_MODULE_NAME = "sub_mic_2";
    public static final String AUDIO_SETTING_MODULE_NAME = "AudioSetting";
    public static final String DISPLAY_SETTINGS_MODULE_NAME = "ColorSettings";
    public static final String NFC_MODULE_NAME = "nfc";
    public static final String LED_MODULE_NAME = "led";
    public static final String MAIN_SIM_MODULE_NAME = "main_sim";
    public static final String SUB_SIM_MODULE_NAME = "sub_sim";
    public static final String BATTERY_MODULE_NAME = "battery_health_status";
    public static final String UPGRADE_MODULE_NAME = "upgrade";
    public static final String INCOMING_NOT_SHOW_MODULE_NAME = "INCOMING_NOT_SHOWING";

    /**
     *  construction method for default
     */
    public ModuleInfo() {
    }

    /**
     * save module info.
     */
    public static void save(ModuleInfo moduleInfoWriter) {
        // A null record writes nothing and creates no directory.
        if (null == moduleInfoWriter) {
            return;
        }
        // mkdir creates only the final directory level. If a parent directory is missing, mkdir
        // fails and the method returns without writing.
        sFileDirectory = new File(DetectionParameters.LOG_FILE_DIR);
        if (!sFileDirectory.exists()) {
            if (!sFileDirectory.mkdir()) {
                return;
            }
        }
        sLogFile = new File(sFileDirectory, MODULE_INFO_FILE_NAME);
        try {
            // The second argument true opens the file for appending, so earlier records stay in
            // place.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);
            // getBasicInfo returns "" for any label not set. For example, a record built with the
            // three-argument constructor still writes "[Occurred Times]:" and "[Description]:"
            // lines, just empty. "[Repair Advice]:" is written the same way.
            sBufferWriter.write(BASIC_DATE + moduleInfoWriter.getBasicInfo(BASIC_DATE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIME + moduleInfoWriter.getBasicInfo(BASIC_TIME));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_MODULE + moduleInfoWriter.getBasicInfo(BASIC_MODULE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_ERROR_NO + moduleInfoWriter.getBasicInfo(BASIC_ERROR_NO));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIMES + moduleInfoWriter.getBasicInfo(BASIC_TIMES));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_DESCRIPTION + moduleInfoWriter.getBasicInfo(BASIC_DESCRIPTION));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_REPAIR_ADVICE + moduleInfoWriter.getBasicInfo(BASIC_REPAIR_ADVICE));
            sBufferWriter.newLine();

            // HashMap iteration order is not insertion order, so extra lines may appear in a
            // different order from the addUniqInfo calls.
            for (Map.Entry<String, String> entry : moduleInfoWriter.mSpecialInfoMap.entrySet()) {
                sBufferWriter.write(entry.getKey() + entry.getValue());
                sBufferWriter.newLine();
            }
            // The empty line separates this record from the next one appended.
            sBufferWriter.newLine();
        } catch (IOException e) {
            // The exception is logged and not rethrown. Lines already buffered may or may not
            // reach the file, depending on the close below.
            Log.e(TAG, "FileWriter BufferWriter has IOException");
        } finally {
            try {
                // Closing the BufferedWriter flushes it and closes the FileWriter underneath it.
                // Closing an already closed Writer has no effect, so the second close is harmless.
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
     * @param moduleInfoWriterList module info writer list
     */
    public static void save(List<ModuleInfo> moduleInfoWriterList) {
        // A null list is ignored. A null element inside the list is skipped by the single-record
        // overload's own null check.
        if (null == moduleInfoWriterList) {
            return;
        }
        // Each element becomes its own appended record, and the file is opened and closed once per
        // element.
        final int size = moduleInfoWriterList.size();
        for (int index = 0; index < size; ++index) {
            save(moduleInfoWriterList.get(index));
        }
    }

    /**
     * @param key module info key
     * @return get basic info
     */
    public String getBasicInfo(String key) {
        // An absent key yields "" rather than null. save relies on this so that an unset label
        // prints as the label alone, never as "null".
        if (mBasicInfoMap.containsKey(key)) {
            return mBasicInfoMap.get(key);
        } else {
            return "";
        }
    }

    /**
     * @param rBasicDate module basic date
     * @param rBasicModule module name
     * @param rBasicErrorNo module error number
     * construction method
     */
    public ModuleInfo(String rBasicDate, String rBasicModule, String rBasicErrorNo) {
        // Occurrence count and description are passed as null, so those keys are never stored and
        // save prints them empty.
        this(rBasicDate, rBasicModule, rBasicErrorNo, null, null);
    }

    /**
     * construction method
     * @param rBasicDate module basic date
     * @param rBasicModule module name
     * @param rBasicErrorNo module error number
     * @param rBasicTimes test result times
     */
    public ModuleInfo(String rBasicDate, String rBasicModule, String rBasicErrorNo,
                      String rBasicTimes) {
        this(rBasicDate, rBasicModule, rBasicErrorNo, rBasicTimes, null);
    }
    /**
     * construction method
     * @param rBasicDate module basic date
     * @param rBasicModule module name
     * @param rBasicErrorNo module error number
     * @param rBasicTimes test result times
     * @param rBasicDescription module basic description
     */
    public ModuleInfo(String rBasicDate, String rBasicModule, String rBasicErrorNo,
                      String rBasicTimes, String rBasicDescription) {
        // The fallback pattern always produces 19 characters, so a generated date always passes
        // the length check below.
        if (rBasicDate == null || rBasicDate.isEmpty()) {
            // A null or empty date falls back to the current timestamp.
            rBasicDate = DateUtil.dateLng2Str(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        // A date shorter than NUMBER_DATE_LENGTH leaves both the date and time entries unset. For
        // example, "2019-02-20" (10 characters) is dropped entirely.
        if (rBasicDate != null && rBasicDate.length() >= NUMBER_DATE_LENGTH) {
            // Trace with "2019-02-20 12:22:22": substring(0, 10) gives "2019-02-20". The next
            // line's substring(11, 19) skips the space at index 10 and gives "12:22:22".
            // Characters past index 18 are discarded.
            mBasicInfoMap.put(BASIC_DATE, rBasicDate.substring(0, NUMBER_TIME_LENGTH));
            mBasicInfoMap.put(BASIC_TIME, rBasicDate.substring(NUMBER_TIME_LENGTH + 1, NUMBER_DATE_LENGTH));
        }
        if (rBasicModule != null) {
            mBasicInfoMap.put(BASIC_MODULE, rBasicModule);
        }
        // An empty error number is treated like null and not stored.
        if (rBasicErrorNo != null && !rBasicErrorNo.equals("")) {
            mBasicInfoMap.put(BASIC_ERROR_NO, rBasicErrorNo);
        }
        if (rBasicTimes != null) {
            mBasicInfoMap.put(BASIC_TIMES, rBasicTimes);
        }
        if (rBasicDescription != null) {
            mBasicInfoMap.put(BASIC_DESCRIPTION, rBasicDescription);
        }
    }

    /**
     * @param rKey module info key
     * @param rValue module info value
     */
    public void addUniqInfo(String rKey, String rValue) {
        // Putting the same key again replaces its earlier value. A null value is kept and later
        // printed as "null" by the string concatenation in save.
        mSpecialInfoMap.put(rKey, rValue);
    }

}
