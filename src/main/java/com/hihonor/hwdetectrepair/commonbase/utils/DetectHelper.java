/*
 * Holds process-wide static state for one detection run and prepares the test queue and the device
 * around it. initHwdetectrepairItemQueue rebuilds the static list of test action strings from
 * TestParameters switches, and getLastTestIndex reports its last index. The builders run in a
 * fixed order because later ones look for items that earlier ones added. Mode fields (test flag,
 * detect mode, side connection) are plain statics that other code sets and reads. The brightness
 * helpers share the recorded previous mode and value, so setFullBrightness is meant to come before
 * resetAutoBrightness. The window helpers edit a platform hwFlags field through reflection.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.huawei.android.app.StatusBarManagerEx;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectHelper {
    public static final int TEST_FINISH_FLAG = 1;
    /**
     * isFinalTest treats both 1 and 3 as final tests; FLAG_NFF_TEST and FLAG_FREE_MODE share the
     * value 0, so getTestFlag cannot tell them apart.
     */
    public static final int FLAG_NFF_TEST = 0;
    public static final int FLAG_FINAL_TEST = 1;
    public static final int FLAG_FREE_MODE = 0;
    public static final int FLAG_BOX_FREE_MODE = 2;
    public static final int FLAG_BOX_FINAL_TEST = 3;
    public static final int INIT_INDEX_TEST_ITEM = 0;
    /**
     * Bit that addHwWindowFlag sets in the reflected hwFlags field; clearHwWindowFlag leaves it
     * set.
     */
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x00000200;

    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;
    /**
     * As an int this literal is the sign bit, so the constant is negative; the bitwise steps in
     * the window helpers still treat it as a single bit.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;
    public static final int DETECT_MODE_DEFAULT = 0;
    public static final int DETECT_MODE_QUICK_DETECTION = 1;
    public static final int SIDE_CONNECT_DEFAULT = 0;
    public static final int SIDE_CONNECT_LAN = 1;
    private static final String TAG = "DetectHelper";
    /**
     * Only the initial capacity of sTestItems; the list grows past 64 entries when needed.
     */
    private static final int TEST_ITEMS_HASHMAP_SIZE = 64;
    private static final int TEMP_RESULT_HASHMAP_SIZE = 10;
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * Ordered queue of test action strings; once initHwdetectrepairItemQueue has run, index 0
     * holds the APK check.
     */
    private static List<String> sTestItems = new ArrayList<String>(TEST_ITEMS_HASHMAP_SIZE);
    private static boolean sIsSystemNormal = true;
    private static boolean sIsTestResultPass = true;
    // wifi ap info
    private static String sWifiApInfo = "";
    private static Map<String, String> sTempResultMap = new HashMap<>(TEMP_RESULT_HASHMAP_SIZE);
    private static int sTestFlag = FLAG_NFF_TEST;
    // home key test detect mode 0-default ,1-quick intelligent detection
    private static int sDetectMode = DETECT_MODE_DEFAULT;
    private static int sSideConnectMode = SIDE_CONNECT_DEFAULT;
    // brightness mode and value before detection changed them
    private static boolean sIsPrevAutoBrightness = false;
    /**
     * -1 means no value is recorded: setFullBrightness records only while this is negative, and
     * resetAutoBrightness restores only when it is zero or more and then sets it back to -1.
     */
    private static int sPrevBrightness = -1;

    private DetectHelper() {
    }

    public static void setDetectMode(int detectMode) {
        sDetectMode = detectMode;
    }

    public static boolean isQuickIntelligentDetection() {
        // Only the value 1 counts; any other value passed to setDetectMode reads as default.
        return (sDetectMode == DETECT_MODE_QUICK_DETECTION);
    }

    public static int getTestFlag() {
        return sTestFlag;
    }

    public static void setTestFlag(int testFlag) {
        sTestFlag = testFlag;
        // Mirrors the flag into both Utils copies so they stay in sync; set the flag only through
        // this method.
        Utils.setFinalTestFlag(sTestFlag);
        com.hihonor.hwdetectrepair.commonlibrary.Utils.setFinalTestFlag(sTestFlag);
    }

    public static boolean isFinalTest() {
        // True for FLAG_FINAL_TEST and FLAG_BOX_FINAL_TEST; the free, box free and NFF values all
        // read false.
        return (sTestFlag == FLAG_FINAL_TEST) || (sTestFlag == FLAG_BOX_FINAL_TEST);
    }

    public static void resetTestMode() {
        // Goes through setTestFlag so the two Utils copies are reset to 0 as well.
        setTestFlag(FLAG_FREE_MODE);
    }

    public static void setSideConnectMode(int mode) {
        sSideConnectMode = mode;
    }

    public static void setSideConnectDefault() {
        setSideConnectMode(SIDE_CONNECT_DEFAULT);
    }

    public static void setSideConnectLan() {
        setSideConnectMode(SIDE_CONNECT_LAN);
    }

    public static boolean isSideConnectLan() {
        // Any mode value other than 1 reads as not LAN.
        return (sSideConnectMode == SIDE_CONNECT_LAN);
    }

    /**
     * Appends the item only when its switch is on; it does not check whether the item is already
     * queued.
     */
    public static void initEveryItem(boolean isTestItemOn, String testItem) {
        if (isTestItemOn) {
            sTestItems.add(testItem);
        }
    }

    /**
     * When itemConditional holds, adds needRemovedItem if itemIsExist is true and then adds
     * testItemLabel; nothing is added when itemConditional is false.
     */
    private static void initEveryItem(boolean itemConditional, boolean itemIsExist, String testItemLabel,
                                      String needRemovedItem) {
        if (itemConditional) {
            initEveryItem(itemIsExist, needRemovedItem);
            sTestItems.add(testItemLabel);
        }
    }

    @SuppressLint("AvoidMethodInForLoops")
    public static void initHwdetectrepairItemQueue() {
        // Clearing first makes repeated calls rebuild the queue instead of appending to the
        // previous one.
        sTestItems.clear();
        // The APK check comes first, and the builders then run in this order because
        // initItemListLcd and initItemListOthers look for items that earlier steps queued, such as
        // LCD_TP_TEST or TURN_OFF_FLIGHTMODE.
        sTestItems.add("com.hihonor.hwdetectrepair.FILL_APK_CHECK");
        initItemList();
        initItemListLcd();
        initItemListCamera();
        initItemListOthers();
        Log.i(TAG, "size of test items list is : " + sTestItems.size());
        for (int i = 0; i < sTestItems.size(); i++) {
            Log.i(TAG, "hwdetectrepairQueue item " + i + " : " + sTestItems.get(i));
        }
    }

    public static int getLastTestIndex() {
        // Returns size minus one, for example 3 when the queue holds the APK check and three
        // tests; an empty queue gives -1, the same as the error value.
        int result = -1;
        if (sTestItems != null) {
            result = sTestItems.size() - 1;
            Log.i(TAG, "--> The final index of test_item list : " + result);
        } else {
            Log.e(TAG, "ERROR CODE : DDT_TEST_LIST_NULL");
        }
        return result;
    }

    /**
     * Returns the stored flag, which starts true; it is logged on every call.
     */
    protected static boolean getTotalSystemState() {
        Log.i(TAG, "total system's state : " + sIsSystemNormal);
        return sIsSystemNormal;
    }

    public static boolean gethwdetectrepairResult() {
        Log.i(TAG, "total test result : " + sIsTestResultPass);
        return sIsTestResultPass;
    }

    /* init phone's system state: save the current states and set brightness to maximum */
    public static void initSystemState(Context context) {
        Log.i(TAG, "be about to init system's state");
        // delete shared_preference files
        Utils.deleteFiles(new File(Constants.SHARGED_PREFS_FILES_PATH));
        // Runs before the brightness changes below, so whatever it saves reflects the device
        // before this method alters it.
        Utils.saveSystemStates(context);
        // Auto brightness is stopped only when it is on; brightness is then forced to 255 in
        // either case.
        if (Utils.isAutoBrightness(context.getContentResolver())) {
            Utils.stopAutoBrightness(context.getContentResolver());
        }
        Utils.setAppBrightness(context.getContentResolver(), MAX_BRIGHTNESS);
    }

    /* restore system's original state. */
    public static void restoreOriginalState(Context context) {
        Log.i(TAG, "be about to restore system's state");
        // Resets the stored index_test_item preference to 0, the same value as
        // INIT_INDEX_TEST_ITEM.
        Utils.setPreferenceValue(context, "current_preferences",
                "index_test_item", 0);
        Utils.restoreSystemStates(context);
    }

    /**
     * Whether automatic brightness was on when recordPreBrightness last ran.
     *
     * @return true if automatic brightness was on before detection
     */
    public static boolean isPrevAutoBrightness() {
        return sIsPrevAutoBrightness;
    }

    /**
     * Record the brightness mode and value before detection changes them.
     *
     * @param context - context
     */
    public static void recordPreBrightness(Context context) {
        // With a null context nothing is read, and the previously recorded values stay.
        if (context == null) {
            return;
        }
        sIsPrevAutoBrightness = com.hihonor.hwdetectrepair.commonlibrary.Utils
                .isAutoBrightness(context.getContentResolver());
        sPrevBrightness = com.hihonor.hwdetectrepair.commonlibrary.Utils
                .getScreenBrightness(context.getContentResolver());
    }

    /**
     * Record the brightness unless it is already recorded, stop automatic brightness and set the
     * screen to full brightness.
     *
     * @param context - context
     */
    public static void setFullBrightness(Context context) {
        if (context == null) {
            return;
        }
        // Records only once: a second call before resetAutoBrightness keeps the pre-detection
        // values instead of recording the 255 set by the first call.
        if (sPrevBrightness < 0) {
            recordPreBrightness(context);
        }
        if (com.hihonor.hwdetectrepair.commonlibrary.Utils.isAutoBrightness(context.getContentResolver())) {
            com.hihonor.hwdetectrepair.commonlibrary.Utils.stopAutoBrightness(context.getContentResolver());
        }
        // Goes through the commonlibrary Utils, unlike initSystemState, which uses the commonbase
        // Utils.
        com.hihonor.hwdetectrepair.commonlibrary.Utils.setAppBrightness(context.getContentResolver(), MAX_BRIGHTNESS);
    }

    /**
     * Give back the brightness value and automatic mode recorded before detection.
     *
     * @param context - context
     */
    public static void resetAutoBrightness(Context context) {
        if (context == null) {
            return;
        }
        // The value is restored before auto mode is switched back on, and the marker returns to -1
        // so a later setFullBrightness records again; sIsPrevAutoBrightness is left as it is.
        if (sPrevBrightness >= 0) {
            com.hihonor.hwdetectrepair.commonlibrary.Utils.setAppBrightness(context.getContentResolver(),
                    sPrevBrightness);
            sPrevBrightness = -1;
        }
        if (sIsPrevAutoBrightness) {
            com.hihonor.hwdetectrepair.commonlibrary.Utils.setAutoBrightness(context.getContentResolver());
        }
    }

    /**
     * Set disable status bar
     *
     * @param context - context
     * @param state   - state
     */
    public static void setStatusBarStatus(Context context, int state) {
        StatusBarManagerEx statusBarManagerEx = new StatusBarManagerEx();
        statusBarManagerEx.disable(context, state);
    }

    /**
     * Add hwflags properly
     *
     * @param window - window
     */
    public static void addHwWindowFlag(Window window) {
        // Defaults to also setting the pass-to-user-home key flag.
        addHwWindowFlag(window, true);
    }

    /**
     * Add hwflags properly
     *
     * @param window            - window
     * @param needPassToUserHome - need pass to user home
     */
    public static void addHwWindowFlag(Window window, boolean needPassToUserHome) {

        // Edits the window's attribute object and writes it back at the end, so the changes reach
        // the window only through setAttributes below.
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        Class clz;
        try {
            Log.i(TAG, "Class.forName");
            clz = windowManagerParams.getClass();
            Log.i(TAG, "clz.getField");
            // If hwFlags is absent, getField throws, and the flag and cutout steps are all
            // skipped.
            Field field = clz.getField("hwFlags");
            int curFlags = (int) field.get(windowManagerParams);
            // Clearing and then setting each bit leaves it set whatever its previous state, and
            // keeps the other bits; for example 0x1 becomes 0x201, then 0x80000201 when
            // needPassToUserHome is true.
            curFlags = curFlags & (~SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED);
            curFlags = curFlags | SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED;
            if (needPassToUserHome) {
                curFlags = curFlags & (~FLAG_KEYEVENT_PASS_TO_USER_HOME);
                curFlags = curFlags | FLAG_KEYEVENT_PASS_TO_USER_HOME;
            }
            // The cutout constant is looked up by name; when it is not found, the cutout mode is
            // left unchanged, and getInt(null) reads it as a static field.
            Field param =
                CompatUtils.getField(WindowManager.LayoutParams.class, "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS").orElse(null);
            if (param != null) {
                windowManagerParams.layoutInDisplayCutoutMode = param.getInt(null);
            }
            // The new flags are stored only after the cutout step; an exception thrown earlier
            // leaves hwFlags as it was.
            field.set(windowManagerParams, curFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "IllegalAccessException");
        }
        // Runs even after a caught exception, applying whatever was changed before it.
        window.setAttributes(windowManagerParams);
    }

    /**
     * Clear hwflags properly
     *
     * @param window - window
     */
    public static void clearHwWindowFlag(Window window) {

        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        Class clz;
        try {
            Log.i(TAG, "Class.forName");
            clz = windowManagerParams.getClass();
            Log.i(TAG, "clz.getField");
            Field field = clz.getField("hwFlags");
            // A value that is not an Integer is treated as 0, and 0 is then written back. Only the
            // pass-to-user-home bit is cleared, so 0x80000201 becomes 0x201.
            int curFlags = field.get(windowManagerParams) instanceof Integer
                ? (int) field.get(windowManagerParams) : 0;
            curFlags = curFlags & (~FLAG_KEYEVENT_PASS_TO_USER_HOME);
            field.set(windowManagerParams, curFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "IllegalAccessException");
        }
        window.setAttributes(windowManagerParams);
    }

    /**
     * Get wifi ap info
     *
     * @return - wifi ap info
     */
    public static String getWifiApInfo() {
        return sWifiApInfo;
    }

    /**
     * Set wifi ap info
     *
     * @param wifiApInfo - wifi ap info
     */
    public static void setWifiApInfo(String wifiApInfo) {
        // Shared static string that starts empty and is replaced on each call.
        DetectHelper.sWifiApInfo = wifiApInfo;
    }

    private static void initItemList() {
        // Each switch queues its own check item in this order; the switches are read from
        // TestParameters on every call.
        initEveryItem(TestParameters.getItemValueBool("consumptionCheckSwitch"), "com.hihonor.hwdetectrepair.CONSUMPTION_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("temperatureCheckSwitch"), "com.hihonor.hwdetectrepair.TEMPERATURE_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("stabilityCheckSwitch"), "com.hihonor.hwdetectrepair.STABILITY_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("jankCheckSwitch"),
                "com.hihonor.hwdetectrepair.JANK_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("bsdCheckSwitch"),
                "com.hihonor.hwdetectrepair.BSD_CHECK_TEST");
        // Any of the six current-related switches queues one INSTRUMENTS_CURRENT_TEST, preceded by
        // TURN_ON_FLIGHTMODE unless that is already queued.
        boolean emCurrentConditional = TestParameters.getItemValueBool("coulombTestSwitch")
                || TestParameters.getItemValueBool("pmuTestSwitch")
                || TestParameters.getItemValueBool("lcdBacklightTestSwitch");
        boolean emCurrentConditionalExt = TestParameters.getItemValueBool("vibratorTestSwitch")
                || TestParameters.getItemValueBool("flashLightTestSwitch")
                || TestParameters.getItemValueBool("chargingTestSwitch");
        initEveryItem(emCurrentConditional || emCurrentConditionalExt,
                !sTestItems.contains("com.hihonor.hwdetectrepair.TURN_ON_FLIGHTMODE"),
                "com.hihonor.hwdetectrepair.INSTRUMENTS_CURRENT_TEST",
                "com.hihonor.hwdetectrepair.TURN_ON_FLIGHTMODE");
        // The battery and charge-monitor switches reuse INSTRUMENTS_CURRENT_TEST, adding it here
        // only when the step above did not, and without adding flight mode.
        initEveryItem((TestParameters.getItemValueBool("batteryTestSwitch")
                || TestParameters.getItemValueBool("chargeMonitorSwitch"))
                && !sTestItems.contains("com.hihonor.hwdetectrepair.INSTRUMENTS_CURRENT_TEST"),
                "com.hihonor.hwdetectrepair.INSTRUMENTS_CURRENT_TEST");
        // Any of the three touch switches queues a single LCD_TP_TEST.
        initEveryItem(TestParameters.getItemValueBool("tpTestSwitch")
                || TestParameters.getItemValueBool("MMITPTestSwitch")
                || TestParameters.getItemValueBool("faketpTestSwitch"), "com.hihonor.hwdetectrepair.LCD_TP_TEST");
    }

    private static void initItemListLcd() {
        boolean timeSensorConditional = TestParameters.getItemValueBool("rtcTestSwitch")
                || TestParameters.getItemValueBool("gravitySensorTestSwitch")
                || TestParameters.getItemValueBool("compassSensorTestSwitch");
        boolean lightSensorConditional = TestParameters.getItemValueBool("environmentLightSensorTestSwitch")
                || TestParameters.getItemValueBool("approachSensorTestSwitch");
        boolean otherSensorConditional = TestParameters.getItemValueBool("gyroscopeSensorTestSwitch")
                || TestParameters.getItemValueBool("hallSensorTestSwitch");
        boolean lcdHbmTestSwitch = TestParameters.getItemValueBool("lcdVspTestSwitch")
                || TestParameters.getItemValueBool("lcdGramTestSwitch");
        // The LCD branch takes precedence: with a VSP or GRAM switch on, the sensor switches add
        // nothing. The sensor item is added only when LCD_TP_TEST is absent, so tpTestSwitch
        // together with rtcTestSwitch gives LCD_TP_TEST alone.
        if (lcdHbmTestSwitch) {
            if (!sTestItems.contains("com.hihonor.hwdetectrepair.LCD_TP_TEST")) {
                sTestItems.add("com.hihonor.hwdetectrepair.LCD_TP_TEST");
            }
        } else if (timeSensorConditional || lightSensorConditional || otherSensorConditional) {
            if (!sTestItems.contains("com.hihonor.hwdetectrepair.LCD_TP_TEST")) {
                sTestItems.add("com.hihonor.hwdetectrepair.RTC_I2C_XSENSOR_TEST");
            }
        }
    }

    private static void initItemListCamera() {
        boolean cameraConditional = TestParameters.getItemValueBool("rearCameraTestSwitch")
                || TestParameters.getItemValueBool("frontCameraTestSwitch");
        boolean cameraHbmTestSwitch = TestParameters.getItemValueBool("rearCameraAWBTestSwitch")
                || TestParameters.getItemValueBool("rearCameraOisTestSwitch");
        boolean btWifiConditional = TestParameters.getItemValueBool("btTestSwitch")
                || TestParameters.getItemValueBool("wifiTestSwitch")
                || TestParameters.getItemValueBool("gpsTestSwitch");
        boolean nfcFmAntennaConditional = TestParameters.getItemValueBool("nfcTestSwitch")
                || TestParameters.getItemValueBool("fmTestSwitch")
                || TestParameters.getItemValueBool("cpuTestSwitch");
        boolean ddrEmmcConditional = TestParameters.getItemValueBool("ddrTestSwitch")
                || TestParameters.getItemValueBool("emmcTestSwitch")
                || TestParameters.getItemValueBool("otgTestSwitch");
        boolean audioConditional = TestParameters.getItemValueBool("hdmiTestSwitch")
                || TestParameters.getItemValueBool("headsetTestSwitch");
        // At most one item is added: any camera switch queues CAMERA_TEST, and the radio, CPU,
        // memory, OTG, HDMI and headset switches are then ignored.
        if (cameraConditional || cameraHbmTestSwitch) {
            sTestItems.add("com.hihonor.hwdetectrepair.CAMERA_TEST");
        } else if (btWifiConditional || nfcFmAntennaConditional
                || (ddrEmmcConditional || audioConditional)) {
            sTestItems.add("com.hihonor.hwdetectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST");
        }
    }

    private static void initItemListOthers() {
        boolean callSmsConditional = TestParameters.getItemValueBool("callTestSwitch")
                || TestParameters.getItemValueBool("signalTestSwitch")
                || TestParameters.getItemValueBool("packetTestSwitch");
        boolean SdSimConditional = TestParameters.getItemValueBool("simTestSwitch")
                || TestParameters.getItemValueBool("subSimTestSwitch")
                || TestParameters.getItemValueBool("sdTestSwitch");
        // TURN_OFF_FLIGHTMODE is queued once, ahead of SD_SIM_TEST.
        if (callSmsConditional || SdSimConditional) {
            if (!sTestItems.contains("com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE")) {
                sTestItems.add("com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE");
            }
            sTestItems.add("com.hihonor.hwdetectrepair.SD_SIM_TEST");
        }
        if (TestParameters.getItemValueBool("modemPaTestSwitch")
                || TestParameters.getItemValueBool("wifiFemTestSwitch")) {
            // When isHisi is false, both switches are turned off in TestParameters, which changes
            // them for later readers too, and nothing is queued.
            if (!CommonUtils.isHisi()) {
                TestParameters.setItemValueBool("modemPaTestSwitch", false);
                TestParameters.setItemValueBool("wifiFemTestSwitch", false);
            } else {
                // The check keeps a single TURN_OFF_FLIGHTMODE even when the branch above added
                // it; for example callTestSwitch with modemPaTestSwitch gives TURN_OFF_FLIGHTMODE,
                // SD_SIM_TEST, PA_WIFIFEM_FUNCTION_TEST.
                if (!sTestItems.contains("com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE")) {
                    sTestItems.add("com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE");
                }
                sTestItems.add("com.hihonor.hwdetectrepair.PA_WIFIFEM_FUNCTION_TEST");
            }
        }
    }
}
